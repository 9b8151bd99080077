package rex.ibaselibrary.curr_pro_unique.bean;

/**
 * The logged-in user as user/login and user/phone/rebind answer it.
 */
public class User {
    public String token;
    public String userId;
    public String nickname;
    public String phone;
    public String head;
}
