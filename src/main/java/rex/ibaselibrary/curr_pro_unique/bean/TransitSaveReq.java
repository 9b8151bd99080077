/*
 * Carries a transit id and four confirm statuses as strings, set by direct field access, with
 * toString giving a one-line text of all five fields.
 */
package rex.ibaselibrary.curr_pro_unique.bean;

public class TransitSaveReq {

    /**
     * All fields are public and start as null, and toString prints a null field as the text null.
     */
    public String transitId;

    public String departConfirmStatus;

    public String arriveConfirmStatus;

    public String payConfirmStatus;

    public String priceConfirmStatus;


    @Override
    public String toString() {
        return "TransitSaveReq{" +
                "transitId='" + transitId + '\'' +
                ", departConfirmStatus='" + departConfirmStatus + '\'' +
                ", arriveConfirmStatus='" + arriveConfirmStatus + '\'' +
                ", payConfirmStatus='" + payConfirmStatus + '\'' +
                ", priceConfirmStatus='" + priceConfirmStatus + '\'' +
                '}';
    }
}
