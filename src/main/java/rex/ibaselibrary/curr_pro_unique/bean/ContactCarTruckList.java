package rex.ibaselibrary.curr_pro_unique.bean;

import android.text.TextUtils;

/**
 * One of my contacts (user/contact/list): a driver and the remark I gave them.
 */
public class ContactCarTruckList {
    private String userId;
    private String remarkName;

    public String getUserId() {
        return userId;
    }

    /**
     * "(remark)", or "" when there is no remark, so callers can append it unconditionally.
     */
    public String getRemarkNameDes() {
        if (TextUtils.isEmpty(remarkName)) {
            return "";
        }
        return "(" + remarkName + ")";
    }
}
