// Stand-in for the app's backend server, which cannot be had here.
// A refusal: the server answers HTTP 200 with {"code":code,"msg":msg,"data":null}.
package standin.server;

public class Refusal extends Exception {
    private static final long serialVersionUID = 1L;
    public static final int NOT_LOGGED_IN = -1001;

    public final int code;
    public final String msg;

    public Refusal(int code, String msg) {
        super(code + ": " + msg);
        this.code = code;
        this.msg = msg;
    }

    /** 400 with the given Chinese message. */
    public static Refusal bad(String msg) {
        return new Refusal(400, msg);
    }

    public static Refusal notLoggedIn() {
        return new Refusal(NOT_LOGGED_IN, "登录失效，请重新登录");
    }
}
