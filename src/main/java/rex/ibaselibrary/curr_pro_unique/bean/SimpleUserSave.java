package rex.ibaselibrary.curr_pro_unique.bean;

/**
 * The profile as user/info/save takes it: sex 0 male, 1 female; head an uploaded image's URL;
 * post the 1-based index into Constants.roleList, 0 none.
 */
public class SimpleUserSave {
    public String token;
    public int sex;
    public String nickname;
    public String head;
    public String signature;
    public int post;
}
