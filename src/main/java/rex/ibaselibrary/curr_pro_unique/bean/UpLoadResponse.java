package rex.ibaselibrary.curr_pro_unique.bean;

/**
 * An uploaded file: the URL it can be loaded from.
 */
public class UpLoadResponse {
    public String imageUrl;
}
