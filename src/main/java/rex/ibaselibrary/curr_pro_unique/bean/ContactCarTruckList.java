package rex.ibaselibrary.curr_pro_unique.bean;

import android.text.TextUtils;

import java.util.List;

/**
 * A driver as a row of a list (truck/query, user/contact/list, user/query): who they are, their
 * trucks, the cities of their route, and the remark I gave them.
 */
public class ContactCarTruckList {
    private String userId;
    private String targetUserId;
    private String remarkName;
    private String nickname;
    private String head;
    private String phone;
    private int idCardStatus;
    private String route;
    private List<TruckListBean> truckList;

    public String getUserId() {
        return userId;
    }

    public String getTargetUserId() {
        return targetUserId;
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

    /**
     * Nickname followed by the bracketed remark, e.g. "王师傅(老王)".
     */
    public String getFullNameDes() {
        return nickname + getRemarkNameDes();
    }

    public String getHead() {
        return head;
    }

    public String getPhone() {
        return phone;
    }

    /**
     * 1 when the driver's identity is verified.
     */
    public int getIdCardStatus() {
        return idCardStatus;
    }

    /**
     * The route's cities, comma-separated.
     */
    public String getRoute() {
        return route;
    }

    public List<TruckListBean> getTruckList() {
        return truckList;
    }

    /**
     * One of the driver's trucks: its plate and its box.
     */
    public static class TruckListBean {
        private String name;
        private String boxType;

        public String getName() {
            return name;
        }

        public String getBoxType() {
            return boxType;
        }
    }
}
