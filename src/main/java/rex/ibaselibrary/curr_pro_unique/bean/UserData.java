package rex.ibaselibrary.curr_pro_unique.bean;

/**
 * The current user's profile as user/info answers it: sex 0 male, 1 female; post the 1-based
 * index into Constants.roleList, 0 none.
 */
public class UserData {
    public String userId;
    public String phone;
    public String nickname;
    public String head;
    public int sex;
    public String signature;
    public int post;
    public Auth auth;

    /**
     * Verification statuses: "1" passed, "0" in review, "-1" failed, null or "" not verified.
     */
    public static class Auth {
        public String idCardStatus;
        public String corpStatus;
    }
}
