package rex.ibaselibrary.curr_pro_unique.bean;

/**
 * A finished transit as the invoicing list shows it: its route, truck, freight in fen and where
 * its invoice stands (invoiceStatus 0 not applied for, 1 applied for, 2 invoiced).
 */
public class ToInvoice {

    /** A sample row, for looking at the list without a server. */
    public static ToInvoice testData = new ToInvoice();

    static {
        testData.transitId = 1;
        testData.createTime = 1577836800000L;
        testData.fromCity = "广州市";
        testData.fromCounty = "天河区";
        testData.fromAddress = "天河路1号";
        testData.toCity = "深圳市";
        testData.toCounty = "南山区";
        testData.toAddress = "科技园2号";
        testData.truckName = "4.2米 厢式";
        testData.transitFee = 1250;
    }

    public int transitId;
    /** When the transit was made, ms. */
    public long createTime;
    public String fromCity;
    public String fromCounty;
    public String fromAddress;
    public String toCity;
    public String toCounty;
    public String toAddress;
    public String truckName;
    public int transitFee;
    public int invoiceStatus;
    /** Ticked on screen; never sent. */
    public transient boolean isChoose;

    public String getStatusDes() {
        switch (invoiceStatus) {
            case 0:
                return "可开票";
            case 1:
                return "开票中";
            default:
                return "已开票";
        }
    }
}
