/*
 * Holds one row of an offer list: cargo and offer ids, from and to address parts, the contact's
 * details, cargo and truck step flags, and weight and size ranges. Three derived getters read
 * fields on each call. The full name joins the nickname with a bracketed remark name, and the
 * weight and size strings are built by UtilsUI from the min and max fields. toString gives a
 * one-line dump of a subset of the fields. Public and private fields sit side by side, so some
 * values are set directly and others through setters.
 */
package rex.ibaselibrary.curr_pro_unique.bean;

import android.text.TextUtils;

import rex.ibaselibrary.utils.UtilsUI;

public class OfferListCargo {

    /**
     * Starts at 1 when constructed, the same default as the field of this name in OfferDetail.
     */
    public int phoneAllow = 1;
    /**
     * Public min and max pairs read by getWeightStr and getSizeStr; writing them directly changes
     * those strings on the next call.
     */
    public double weightMin;
    public double weightMax;

    public double sizeMin;

    public double sizeMax;

    private String offerId;
    public String cargoUserId;

    private String cargoId;

    private String fromCity;

    private String fromCounty;

    private String fromAddress;


    public String categoryName;

    public String boxType;

    public int cargoCount;

    public String fromProvince;

    private String toCity;

    private String toCounty;

    private String toAddress;

    private int status;

    private int cargoConfirmStatus;

    private int truckConfirmStatus;

    private String head;

    private String name;
    public String nickname;

    private String company;

    private String phone;

    private String rongId;

    public String toProvince;

    public String userId;

    public int post;

    /**
     * Step flags in cargo and truck pairs. This class stores them and prints some of them in
     * toString, but gives their codes no meaning.
     */
    public int cargoDepartConfirmStatus;
    public int truckDepartConfirmStatus;

    public int cargoArriveConfirmStatus;
    public int truckArriveConfirmStatus;

    public int cargoPriceConfirmStatus;
    public int truckPriceConfirmStatus;

    public int cargoPayConfirmStatus;
    public int truckPayConfirmStatus;

    public int cargoCommentStatus;
    public int truckCommentStatus;

    /**
     * Has no accessor here. When it is null or empty, the full name is shown without brackets.
     */
    private String remarkName;

    public double praiseRate;

    /** When the order was made, in milliseconds. */
    public long createTime;


    /**
     * Example: nickname "abc" and remarkName "x" give "abc(x)". With no remark name, the nickname
     * is returned alone, and a null nickname becomes the text "null".
     */
    public String getFullNameDes() {
        return nickname + getRemarkNameDes();
    }

    /**
     * Returns "" rather than null for a null or empty remark name, which lets getFullNameDes
     * concatenate it without a check.
     */
    public String getRemarkNameDes() {
        if (TextUtils.isEmpty(remarkName)) {
            return "";
        } else {
            return "(" + remarkName + ")";
        }
    }


    /**
     * Passes the min before the max to UtilsUI, which builds the text; nothing here checks that
     * the min is not above the max.
     */
    public String getWeightStr() {
        return UtilsUI.INSTANCE.getWeightInfo(weightMin, weightMax);
    }

    public String getSizeStr() {
        return UtilsUI.INSTANCE.getSizeInfo(sizeMin, sizeMax);
    }

    public String getOfferId() {
        return offerId;
    }

    public void setOfferId(String offerId) {
        this.offerId = offerId;
    }

    public String getCargoId() {
        return cargoId;
    }

    public void setCargoId(String cargoId) {
        this.cargoId = cargoId;
    }

    public String getFromCity() {
        return fromCity;
    }

    public void setFromCity(String fromCity) {
        this.fromCity = fromCity;
    }

    public String getFromCounty() {
        return fromCounty;
    }

    public void setFromCounty(String fromCounty) {
        this.fromCounty = fromCounty;
    }

    public String getFromAddress() {
        return fromAddress;
    }

    public void setFromAddress(String fromAddress) {
        this.fromAddress = fromAddress;
    }

    public String getToCity() {
        return toCity;
    }

    public void setToCity(String toCity) {
        this.toCity = toCity;
    }

    public String getToCounty() {
        return toCounty;
    }

    public void setToCounty(String toCounty) {
        this.toCounty = toCounty;
    }

    public String getToAddress() {
        return toAddress;
    }

    public void setToAddress(String toAddress) {
        this.toAddress = toAddress;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getCargoConfirmStatus() {
        return cargoConfirmStatus;
    }

    public void setCargoConfirmStatus(int cargoConfirmStatus) {
        this.cargoConfirmStatus = cargoConfirmStatus;
    }

    public int getTruckConfirmStatus() {
        return truckConfirmStatus;
    }

    public void setTruckConfirmStatus(int truckConfirmStatus) {
        this.truckConfirmStatus = truckConfirmStatus;
    }

    public String getHead() {
        return head;
    }

    public void setHead(String head) {
        this.head = head;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getRongId() {
        return rongId;
    }

    public void setRongId(String rongId) {
        this.rongId = rongId;
    }

    /**
     * Debug text for the ids, route, contact and status fields. Weight, size, praiseRate,
     * createTime and the price-confirm flags are not included, and values are concatenated as-is,
     * so null fields appear as null.
     */
    @Override
    public String toString() {
        return "OfferListCargo{" +
                "offerId=" + offerId +
                ", cargoId=" + cargoId +
                ", fromCity='" + fromCity + '\'' +
                ", fromCounty='" + fromCounty + '\'' +
                ", fromAddress='" + fromAddress + '\'' +
                ", toCity='" + toCity + '\'' +
                ", toCounty='" + toCounty + '\'' +
                ", toAddress='" + toAddress + '\'' +
                ", status=" + status +
                ", head='" + head + '\'' +
                ", name='" + name + '\'' +
                ", nickname='" + nickname + '\'' +
                ", company='" + company + '\'' +
                ", phone='" + phone + '\'' +
                ", rongId='" + rongId + '\'' +
                ", toProvince='" + toProvince + '\'' +
                ", fromProvince='" + fromProvince + '\'' +
                ", userId='" + userId + '\'' +
                ", cargoDepartConfirmStatus=" + cargoDepartConfirmStatus +
                ", truckDepartConfirmStatus=" + truckDepartConfirmStatus +
                ", cargoConfirmStatus=" + cargoConfirmStatus +
                ", truckConfirmStatus=" + truckConfirmStatus +
                ", cargoArriveConfirmStatus=" + cargoArriveConfirmStatus +
                ", truckArriveConfirmStatus=" + truckArriveConfirmStatus +
                ", cargoPayConfrimStatus=" + cargoPayConfirmStatus +
                ", truckCommentStatus=" + truckCommentStatus +
                ", truckPayConfirmStatus=" + truckPayConfirmStatus +
                ", id=" + id +
                '}';
    }

    /**
     * Declared after toString but still an ordinary instance field; its int value is printed last
     * in toString.
     */
    public int id;
}
