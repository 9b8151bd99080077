package rex.ibaselibrary.curr_pro_unique.bean;

import android.text.TextUtils;

/**
 * A common truck's driver as the 指定司机 list shows him (user/contact/list, truck/query): who he is,
 * his first truck's plate and his record.
 */
public class ContactCar {
    private String userId;
    private String targetUserId;
    private String nickname;
    private String remarkName;
    private String head;
    private String truckName;
    private int transitCount;
    private double praiseRate;
    private int driverLicenceYear;

    public String getUserId() {
        return userId;
    }

    public String getTargetUserId() {
        return targetUserId;
    }

    /**
     * Nickname followed by the bracketed remark, e.g. "王师傅(老王)".
     */
    public String getFullNameDes() {
        if (TextUtils.isEmpty(remarkName)) {
            return nickname;
        }
        return nickname + "(" + remarkName + ")";
    }

    public String getHead() {
        return head;
    }

    public String getTruckName() {
        return truckName;
    }

    public int getTransitCount() {
        return transitCount;
    }

    /**
     * 0..1.
     */
    public double getPraiseRate() {
        return praiseRate;
    }

    /**
     * The year he got his licence, 0 when unknown.
     */
    public int getDriverLicenceYear() {
        return driverLicenceYear;
    }
}
