// Stand-in for the app's backend server, which cannot be had here.
// One transit (an order) between a consignor and a driver, as the server keeps it. The fields are
// named as the JSON keys of the app's OfferListCargo and OfferDetail beans; money is in fen.
// status: 0 待发车 (price, then departure to confirm), 3 运输中, 5 待付款, 8 待评价, 10 已完成.
// Each cargo*Status is the consignor's side and each truck*Status the driver's: 0 not yet, 1 done.
package standin.server;

public class TransitRecord {
    public static final int WAIT_DEPART = 0, IN_TRANSIT = 3, TO_PAY = 5, TO_COMMENT = 8, DONE = 10;

    public int id;                    // the transit id
    public String no;                 // the transit number users see
    public String offerId;
    public String cargoId;
    public int cargoUserId;           // the consignor
    public int userId;                // the driver (OfferListCargo.userId: the consignor's other side)
    public long createTime;           // ms

    public String fromProvince, fromCity, fromCounty, fromAddress;
    public String toProvince, toCity, toCounty, toAddress;
    public String loadTime, unloadTime;
    public String categoryName, boxType, serviceTag, truckName;
    public double weightMin, weightMax, sizeMin, sizeMax;
    public int truckCount;

    public int price;                 // fen per priceUnit
    public String priceUnit = "趟";
    public int needDeposit;           // 1 the consignor pays a deposit

    public int status = WAIT_DEPART;
    public int cargoConfirmStatus, truckConfirmStatus;
    public int cargoPriceConfirmStatus, truckPriceConfirmStatus;
    public int cargoDepartConfirmStatus, truckDepartConfirmStatus;
    public int cargoArriveConfirmStatus, truckArriveConfirmStatus;
    public int cargoPayConfirmStatus, truckPayConfirmStatus;
    public int cargoCommentStatus, truckCommentStatus;

    public int score;                 // the consignor's rating of the driver, 1-5; 0 none yet
    public String comment;            // the tags ticked with it, joined by ","
    public int invoiceStatus;         // 0 not applied for, 1 applied for, 2 invoiced

    @Override
    public String toString() {
        return "TransitRecord{" + id + ", " + no + ", status " + status + "}";
    }
}
