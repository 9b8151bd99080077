package rex.ibaselibrary.curr_pro_unique.bean;

/**
 * Response bean of APIService; the app reads none of its fields.
 */
public class SearchGuest {
}
