/*
 * Holds one row of a goods list: route, cargo type, size and weight ranges, counts, and the
 * owner's names. Text helpers build what the screen shows. getStatusDes and getOfferStatusDes map
 * status codes to fixed Chinese labels, getFullNameDes joins the nickname and remark, and
 * getWeightStr and getSizeStr pass the min and max fields to UtilsUI. Several fields, such as
 * status, offerStatus and offerCount, are public and also have getters and setters, so both paths
 * change the same value.
 */
package rex.ibaselibrary.curr_pro_unique.bean;

import android.text.TextUtils;

import java.io.Serializable;

import rex.ibaselibrary.utils.UtilsUI;

/**
 * Every field is a primitive or a String, so Java's default serialization covers the whole object.
 */
public class GoodsAllListBean implements Serializable{
    private int id;
    private String fromCity;
    private String fromCounty;
    private String toCity;
    private String toCounty;
    private String boxType;
    private String categoryName;
    private long createTime;
    private String head;
    private String remarkName;
    private String name;
    private String nickname;
    private int post;
    private int cargoCount;
    private double praiseRate;
    public int offerCount;
    private int joint;
    private double sizeMin;
    private double weightMin;
    public int status;
    /**
     * Selection flag read through isSelect() and written through setSelect; it starts false.
     */
    private boolean isSelect;
    public int offerStatus;
    public double sizeMax;
    public double weightMax;
    public int recruitType;
    public int cargoId;

    /**
     * Puts the nickname first, then the bracketed remark: nickname A with remark B gives "A(B)",
     * and with no remark just "A". A null nickname is joined as the text "null" by string
     * concatenation.
     */
    public String getFullNameDes() {
        return nickname + getRemarkNameDes();
    }
    /**
     * Returns "" for a null or empty remark, so the full name never shows empty brackets.
     */
    public String getRemarkNameDes()
    {
        if(TextUtils.isEmpty(remarkName))
        {
            return "" ;
        }
        return  "(" + remarkName + ")" ;
    }

    /**
     * The starting value 待确认 is also the result for 0 and for any code not listed, such as 4, 6 or
     * 7, so all of those display as 待确认.
     */
    public String getStatusDes() {
        String statusStr = "待确认";
        switch (status) {
            case -1:
                statusStr = "已放弃";
                break;
            case 0:
                statusStr = "待确认";
                break;
            case 1:
                statusStr = "已报价";
                break;
            case 2:
                statusStr = "待发货";
                break;
            case 3:
                statusStr = "运输中";
                break;
            case 5:
                statusStr = "待收款";
                break;
            case 8:
                statusStr = "待评价";
                break;
            case 9:
                statusStr = "已评价";
                break;
            default:
                break;
        }
        return statusStr;
    }

    /**
     * Only -1, 1 and 2 have their own labels; 0 and every other code keep the starting 未报价.
     */
    public String getOfferStatusDes() {
        String statusStr = "未报价";
        switch (offerStatus) {
            case -1:
                statusStr = "失败";
                break;
            case 1:
                statusStr = "货主确认";
                break;
            case 2:
                statusStr = "双方确认";
                break;
            default:
                break;
        }
        return statusStr;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public int getOfferStatus() {
        return offerStatus;
    }

    public void setOfferStatus(int offerStatus) {
        this.offerStatus = offerStatus;
    }

    public int getOfferCount() {
        return offerCount;
    }

    public void setOfferCount(int offerCount) {
        this.offerCount = offerCount;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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

    public int getJoint() {
        return joint;
    }

    public void setJoint(int joint) {
        this.joint = joint;
    }

    public double getSizeMin() {
        return sizeMin;
    }

    public void setSizeMin(double sizeMin) {
        this.sizeMin = sizeMin;
    }

    public double getWeightMin() {
        return weightMin;
    }

    /**
     * Formatting is left to UtilsUI.getWeightInfo with the minimum and the maximum. weightMax has
     * no setter here and is written only through its public field.
     */
    public String getWeightStr() {
        return UtilsUI.INSTANCE.getWeightInfo(weightMin, weightMax);
    }
    /**
     * Works like getWeightStr, with sizeMin and the public sizeMax handed to UtilsUI.getSizeInfo.
     */
    public String getSizeStr() {
        return UtilsUI.INSTANCE.getSizeInfo(sizeMin, sizeMax);
    }

    public void setWeightMin(double weightMin) {
        this.weightMin = weightMin;
    }

    public String getBoxType() {
        return boxType;
    }

    public void setBoxType(String boxType) {
        this.boxType = boxType;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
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

    public int getPost() {
        return post;
    }

    public void setPost(int post) {
        this.post = post;
    }

    public int getCargoCount() {
        return cargoCount;
    }

    public void setCargoCount(int cargoCount) {
        this.cargoCount = cargoCount;
    }

    public double getPraiseRate() {
        return praiseRate;
    }

    public void setPraiseRate(double praiseRate) {
        this.praiseRate = praiseRate;
    }

    /**
     * Debug text for most fields; remarkName, sizeMax, weightMax, recruitType and cargoId are not
     * included.
     */
    @Override
    public String toString() {
        return "GoodsAllListBean{" +
                "id=" + id +
                ", fromCity='" + fromCity + '\'' +
                ", fromCounty='" + fromCounty + '\'' +
                ", toCity='" + toCity + '\'' +
                ", toCounty='" + toCounty + '\'' +
                ", joint='" + joint + '\'' +
                ", sizeMin=" + sizeMin +
                ", weightMin=" + weightMin +
                ", boxType='" + boxType + '\'' +
                ", categoryName='" + categoryName + '\'' +
                ", createTime=" + createTime +
                ", head='" + head + '\'' +
                ", name='" + name + '\'' +
                ", nickname='" + nickname + '\'' +
                ", post=" + post +
                ", cargoCount=" + cargoCount +
                ", praiseRate=" + praiseRate +
                ", offerCount=" + offerCount +
                ", status=" + status +
                ", isSelect=" + isSelect +
                ", offerStatus=" + offerStatus +
                '}';
    }
}
