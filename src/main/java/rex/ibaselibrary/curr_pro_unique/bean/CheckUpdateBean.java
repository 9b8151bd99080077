package rex.ibaselibrary.curr_pro_unique.bean;

/**
 * The newest version the server holds: its code, name, what changed, and where to download it.
 */
public class CheckUpdateBean {
    public int versionCode;
    public String versionName;
    public String content;
    public String url;
}
