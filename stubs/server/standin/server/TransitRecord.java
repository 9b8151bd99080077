// Stand-in for the app's backend server, which cannot be had here.
// One transit (an order) between a consignor and a driver, as the server keeps it. The fields are
// named as the JSON keys of the app's OfferListCargo and OfferDetail beans; money is in fen.
// status: -1 an offer (待确认: the consignor and the driver each confirm it; its price is the
// offer's), 0 待发车 (price, then departure to confirm), 3 运输中, 5 待付款, 8 待评价, 10 已完成.
// Each cargo*Status is the consignor's side and each truck*Status the driver's: 0 not yet, 1 done.
package standin.server;

import java.util.ArrayList;
import java.util.List;

public class TransitRecord {
    public static final int OFFER = -1, WAIT_DEPART = 0, IN_TRANSIT = 3, TO_PAY = 5, TO_COMMENT = 8, DONE = 10;

    public int id;                    // the transit id
    public String no;                 // the transit number users see
    public String offerId;
    public String cargoId;
    public int cargoUserId;           // the consignor
    public int userId;                // the driver (OfferListCargo.userId: the consignor's other side)
    public long createTime;           // ms

    public String fromProvince, fromCity, fromCounty, fromAddress;
    public String toProvince, toCity, toCounty, toAddress;
    /** Every stop, when the transit has more than its from and to (these are then the first ones). */
    public List<CargoRecord.Stop> loadAddressList = new ArrayList<>(), unloadAddressList = new ArrayList<>();
    public String loadTime, unloadTime;
    public String categoryName, boxType, serviceTag, truckName;
    public double weightMin, weightMax, sizeMin, sizeMax;
    public int truckCount;
    public int joint;                 // 0 whole truck, 1 joint, 2 either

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

    public String beforeUnloadImage, afterUnloadImage, receiptImage;   // the driver's photos

    public int score;                 // the consignor's rating of the driver, 1-5; 0 none yet
    public String comment;            // the tags ticked with it, joined by ","
    public int invoiceStatus;         // 0 not applied for, 1 applied for, 2 invoiced

    @Override
    public String toString() {
        return "TransitRecord{" + id + ", " + no + ", status " + status + "}";
    }
}
