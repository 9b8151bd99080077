package rex.ibaselibrary.curr_pro_unique.bean;

/**
 * A preset chat phrase (im/preset/all).
 */
public class ChatTip {
    private String text;

    public String getText() {
        return text;
    }
}
