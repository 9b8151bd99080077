package rex.ibaselibrary.curr_pro_unique.bean;

import rex.ibaselibrary.utils.MoneyUtils;

/**
 * One bill of the wallet: its type, time (ms), number and amount in fen.
 */
public class BillDetail {

    private String typeName;

    private long createTime;

    private String billNo;

    private int fee;

    public String getTypeName() {
        return typeName;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getBillNo() {
        return billNo;
    }

    public String getFeeYuan() {
        return MoneyUtils.to2fYuan(fee);
    }
}
