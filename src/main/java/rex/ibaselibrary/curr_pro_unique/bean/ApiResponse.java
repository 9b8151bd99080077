package rex.ibaselibrary.curr_pro_unique.bean;

/**
 * The server's envelope: code 200 is success, -1001 an expired login, anything else a refusal
 * whose text is msg.
 */
public class ApiResponse<T> {
    private int code;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
