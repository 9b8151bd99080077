/*
 * Describes one truck offered as a match: truck data, the driver's names and phone, the offer with
 * its price unit, location text, and status fields. getFullNameDes joins the nickname and the
 * bracketed remark the same way the goods beans do, and getName turns a missing name into "". The
 * public fields uiType, truckConfirmStatus, cargoConfirmStatus and isChoose have no accessors and
 * are read and written directly.
 */
package rex.ibaselibrary.curr_pro_unique.bean;

import android.text.TextUtils;

public class MactchCar {
    private long truckId;
    private long truckUserId;
    private String truckName;
    private String boxType;
    private double length;
    private double capacity;

    private String head;
    private String remarkName;
    public String nickname;
    private String name;
    private String phone;

    private int contactStatus;
    private long offer;       //报价
    private String priceUnit;
    private String lnglat;
    private String location;

    private int status;
    /**
     * Here createTime is a String, unlike the long createTime of the goods beans.
     */
    private String createTime;

    public int uiType;
    public int truckConfirmStatus;
    public int cargoConfirmStatus;
    public boolean isChoose;

    /**
     * Nickname A with remark B gives "A(B)"; an empty remark leaves just "A".
     */
    public String getFullNameDes() {
        return nickname + getRemarkNameDes();
    }
    public String getRemarkNameDes()
    {
        if(TextUtils.isEmpty(remarkName))
        {
            return "" ;
        }
        return  "(" + remarkName + ")" ;
    }

    public long getTruckId() {
        return truckId;
    }

    public void setTruckId(long truckId) {
        this.truckId = truckId;
    }

    public long getTruckUserId() {
        return truckUserId;
    }

    public void setTruckUserId(long truckUserId) {
        this.truckUserId = truckUserId;
    }

    public String getTruckName() {
        return truckName;
    }

    public void setTruckName(String truckName) {
        this.truckName = truckName;
    }

    public String getBoxType() {
        return boxType;
    }

    public void setBoxType(String boxType) {
        this.boxType = boxType;
    }

    public double getLength() {
        return length;
    }

    /**
     * Takes a long and stores it in the double field, so values set through this method are whole
     * numbers.
     */
    public void setLength(long length) {
        this.length = length;
    }

    public double getCapacity() {
        return capacity;
    }

    /**
     * Works like setLength: a whole number widened to double.
     */
    public void setCapacity(long capacity) {
        this.capacity = capacity;
    }

    public String getHead() {
        return head;
    }

    public void setHead(String head) {
        this.head = head;
    }

    /**
     * A null or empty name becomes "", so callers can show or join it without a null check.
     */
    public String getName() {
        if(TextUtils.isEmpty(name))
        {
            return "";
        }
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getContactStatus() {
        return contactStatus;
    }

    public void setContactStatus(int contactStatus) {
        this.contactStatus = contactStatus;
    }

    public long getOffer() {
        return offer;
    }

    public void setOffer(long offer) {
        this.offer = offer;
    }

    public String getPriceUnit() {
        return priceUnit;
    }

    public void setPriceUnit(String priceUnit) {
        this.priceUnit = priceUnit;
    }

    public String getLnglat() {
        return lnglat;
    }

    public void setLnglat(String lnglat) {
        this.lnglat = lnglat;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
