package rex.ibaselibrary.curr_pro_unique.bean;

/**
 * Response bean of APIService; its fields join with the screens that read them.
 */
public class BillDetail {
}
