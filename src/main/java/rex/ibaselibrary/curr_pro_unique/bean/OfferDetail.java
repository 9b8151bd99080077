/*
 * Holds the fields of one offer record, with nested types for loading and unloading addresses and
 * for a user, and turns a few fields into display text. Most methods only read or write one field.
 * The derived getters read the current field values on every call, so their text follows whatever
 * setters or direct field writes ran before. getServiceTagDes builds on getTruckCountDes, money
 * text goes through MoneyUtils.to2fYuan, and weight and size ranges are handed to UtilsUI. No call
 * order is needed, and setters store values as given without range checks.
 */
package rex.ibaselibrary.curr_pro_unique.bean;

import android.text.TextUtils;

import java.util.List;

import rex.ibaselibrary.utils.MoneyUtils;
import rex.ibaselibrary.utils.UtilsUI;

public class OfferDetail {

    /**
     * Optional text added after the truck-count label by getServiceTagDes; null or empty leaves
     * the label alone.
     */
    public String serviceTag;
    public int fee;

    /**
     * Set to 1 at construction, so it reads 1 until something overwrites it.
     */
    public int phoneAllow = 1;

    private String afterUnloadImage;

    private String beforeUnloadImage;

    private String boxType;

    public int status;

    private int cargoConfirmStatus;
    private int truckConfirmStatus;

    /**
     * Public flags, one with a cargo prefix and one with a truck prefix for each step; no method
     * here reads them or gives their codes a meaning.
     */
    public int cargoDepartConfirmStatus;
    public int truckDepartConfirmStatus;
    public int truckArriveConfirmStatus;
    public int cargoArriveConfirmStatus;

    public int truckPayConfirmStatus;
    public int cargoPayConfirmStatus;

    public int cargoPriceConfirmStatus;
    public int truckPriceConfirmStatus;

    public int cargoCommentStatus;
    public int truckCommentStatus;

    public String categoryName;

    private int cargoDepositStatus;

    private int truckDepositStatus;

    public String id;

    public String cargoId;

    private String joint;

    private String msg;

    private String no;

    private int deposit;

    private int payType;

    /**
     * Unit text placed after "元/" in getFeeYuan; when it is null or empty, the fixed "元/趟" suffix
     * is used instead.
     */
    private String priceUnit;

    /**
     * Amount formatted by getFeeYuan, and that method's only money input.
     */
    public int price;

    /**
     * Raw int returned by getExpectPrice; getExpectPriceYuan returns the formatted form.
     */
    private int expectPrice;

    private String receiptImage;

    private UserBean user;

    public int offer;

    private long createTime;

    /**
     * Matched exactly in getTruckCountDes: only 1 and 3 have their own labels, so 0, 2 and every
     * other value share the unlimited label.
     */
    public int truckCount;

    private long loadDate;
    private String loadTime;
    private String unloadTime;
    private int unloadDate;
    /**
     * Only the value 1 makes getDepositYuan format a non-zero amount; any other value, 0 included,
     * gives the zero amount.
     */
    private int needDeposit;
    /**
     * Public, while weightMin is private, so getWeightStr reads a value written directly here and
     * one written through setWeightMin.
     */
    public double weightMax;
    private double weightMin;

    /**
     * Same split as the weight pair: the max is public, the min is private, and getSizeStr reads
     * both.
     */
    public double sizeMax;
    private double sizeMin;

    /**
     * Both lists may be null if never set. The getters and setters pass the same list reference,
     * so edits made through a returned list show up in this object.
     */
    private List<UnloadAddressListBean> unloadAddressList;
    private List<LoadAddressListBean> loadAddressList;

    /**
     * Always starts with the truck-count label and joins a non-empty serviceTag after a comma.
     * Example: truckCount 1 with serviceTag "abc" gives "单车,abc", and with serviceTag null or
     * empty it gives just "单车".
     */
    public String getServiceTagDes() {
        if (TextUtils.isEmpty(serviceTag)) {
            return getTruckCountDes();
        } else {
            return getTruckCountDes() + "," + serviceTag;
        }
    }


    /**
     * Picks one of three fixed labels by exact match, not by range: 1 gives "单车", 3 gives "多车",
     * and 2, 0, negatives or larger counts give "不限车数".
     */
    private String getTruckCountDes() {
        if (truckCount == 1) {
            return "单车";
        } else if (truckCount == 3) {
            return "多车";
        } else {
            return "不限车数";
        }
    }


    public int getCargoCommentStatus() {
        return cargoCommentStatus;
    }

    public void setCargoCommentStatus(int cargoCommentStatus) {
        this.cargoCommentStatus = cargoCommentStatus;
    }

    public int getTruckCommentStatus() {
        return truckCommentStatus;
    }

    public void setTruckCommentStatus(int truckCommentStatus) {
        this.truckCommentStatus = truckCommentStatus;
    }

    public String getBeforeUnloadImage() {
        return beforeUnloadImage;
    }

    public void setBeforeUnloadImage(String beforeUnloadImage) {
        this.beforeUnloadImage = beforeUnloadImage;
    }

    public String getAfterUnloadImage() {
        return afterUnloadImage;
    }

    public void setAfterUnloadImage(String afterUnloadImage) {
        this.afterUnloadImage = afterUnloadImage;
    }

    public String getReceiptImage() {
        return receiptImage;
    }

    public void setReceiptImage(String receiptImage) {
        this.receiptImage = receiptImage;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getNo() {
        return no;
    }

    public void setNo(String no) {
        this.no = no;
    }

    public String getPriceUnit() {
        return priceUnit;
    }

    public void setPriceUnit(String priceUnit) {
        this.priceUnit = priceUnit;
    }

    public int getCargoDepositStatus() {
        return cargoDepositStatus;
    }

    public void setCargoDepositStatus(int cargoDepositStatus) {
        this.cargoDepositStatus = cargoDepositStatus;
    }

    public String getJoint() {
        return joint;
    }

    public void setJoint(String joint) {
        this.joint = joint;
    }


    /**
     * Formats price, not fee, through MoneyUtils.to2fYuan, then appends "元/" and priceUnit.
     * Example: priceUnit "kg" gives the money text followed by "元/kg", while a null or empty
     * priceUnit gives the money text followed by "元/趟".
     */
    public String getFeeYuan() {
        if (TextUtils.isEmpty(priceUnit)) {
            return MoneyUtils.to2fYuan(price) + "元/趟";
        } else {
            return MoneyUtils.to2fYuan(price) + "元/" + priceUnit;
        }
    }



    public void setFee(int fee) {
        this.fee = fee;
    }


    public String getBoxType() {
        return boxType;
    }

    public void setBoxType(String boxType) {
        this.boxType = boxType;
    }

    public double getSizeMin() {
        return sizeMin;
    }

    public void setSizeMin(double sizeMin) {
        this.sizeMin = sizeMin;
    }


    public long getLoadDate() {
        return loadDate;
    }

    public void setLoadDate(long loadDate) {
        this.loadDate = loadDate;
    }

    public int getCargoConfirmStatus() {
        return cargoConfirmStatus;
    }

    public void setCargoConfirmStatus(int cargoConfirmStatus) {
        this.cargoConfirmStatus = cargoConfirmStatus;
    }


    public int getTruckDepositStatus() {
        return truckDepositStatus;
    }

    public void setTruckDepositStatus(int truckDepositStatus) {
        this.truckDepositStatus = truckDepositStatus;
    }


    public int getTruckConfirmStatus() {
        return truckConfirmStatus;
    }

    public void setTruckConfirmStatus(int truckConfirmStatus) {
        this.truckConfirmStatus = truckConfirmStatus;
    }

    public String getLoadTime() {
        return loadTime;
    }

    public void setLoadTime(String loadTime) {
        this.loadTime = loadTime;
    }


    public int getPayType() {
        return payType;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getExpectPrice() {
        return expectPrice;
    }

    /**
     * Same money formatting as getFeeYuan, but from expectPrice and with no unit suffix.
     */
    public String getExpectPriceYuan() {
        return MoneyUtils.to2fYuan(expectPrice);
    }

    public void setExpectPrice(int expectPrice) {
        this.expectPrice = expectPrice;
    }

    public String getUnloadTime() {
        return unloadTime;
    }

    public void setUnloadTime(String unloadTime) {
        this.unloadTime = unloadTime;
    }

    public int getDeposit() {
        return deposit;
    }


    /**
     * Depends only on needDeposit: 1 formats the constant 10000 and any other value formats 0. The
     * deposit field is not read, so setDeposit changes what getDeposit returns but not this text.
     */
    public String getDepositYuan() {
        if (needDeposit == 1) {
            return MoneyUtils.to2fYuan(10000);
        } else {
            return MoneyUtils.to2fYuan(0);
        }
    }


    public void setDeposit(int deposit) {
        this.deposit = deposit;
    }

    public int getNeedDeposit() {
        return needDeposit;
    }

    public void setNeedDeposit(int needDeposit) {
        this.needDeposit = needDeposit;
    }

    public double getWeightMin() {
        return weightMin;
    }

    /**
     * Passes weightMin then weightMax to UtilsUI, which builds the text; nothing here checks that
     * the minimum is not above the maximum.
     */
    public String getWeightStr() {
        return UtilsUI.INSTANCE.getWeightInfo(weightMin, weightMax);
    }

    public String getSizeStr() {
        return UtilsUI.INSTANCE.getSizeInfo(sizeMin, sizeMax);
    }

    /**
     * Five text parts of one loading address. It has the same fields as UnloadAddressListBean, but
     * the two are distinct types, so a list of one cannot be assigned to a list of the other.
     */
    public static class LoadAddressListBean {

        private String country;
        private String province;
        private String city;
        private String county;
        private String address;

        public String getCountry() {
            return country;
        }

        public void setCountry(String country) {
            this.country = country;
        }

        public String getProvince() {
            return province;
        }

        public void setProvince(String province) {
            this.province = province;
        }

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public String getCounty() {
            return county;
        }

        public void setCounty(String county) {
            this.county = county;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }
    }


    public static class UnloadAddressListBean {

        private String country;
        private String province;
        private String city;
        private String county;
        private String address;

        public String getCountry() {
            return country;
        }

        public void setCountry(String country) {
            this.country = country;
        }

        public String getProvince() {
            return province;
        }

        public void setProvince(String province) {
            this.province = province;
        }

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public String getCounty() {
            return county;
        }

        public void setCounty(String county) {
            this.county = county;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }
    }


    public void setWeightMin(double weightMin) {
        this.weightMin = weightMin;
    }

    /**
     * Returns null if no user has been set; none of OfferDetail's derived getters read it.
     */
    public UserBean getUser() {
        return user;
    }

    public void setUser(UserBean user) {
        this.user = user;
    }

    /**
     * User data carried inside an offer. lnglat, truckName and location are public fields, the
     * rest use accessors, and remarkName has none.
     */
    public static class UserBean {

        private String head;
        private String phone;
        private String nickname;
        private String name;
        private String rongId;
        private String company;
        private long id;
        public String lnglat;
        public String truckName;

        public String location;
        private String remarkName;

        /**
         * Nickname followed by the bracketed remark name, if any. Example: nickname "abc" with
         * remarkName "x" gives "abc(x)"; a null nickname is written as the text "null" by string
         * concatenation.
         */
        public String getFullNameDes() {
            return nickname + getRemarkNameDes();
        }

        /**
         * Returns "" rather than null when remarkName is null or empty, so getFullNameDes can
         * concatenate it without a check.
         */
        public String getRemarkNameDes() {
            if (TextUtils.isEmpty(remarkName)) {
                return "";
            } else {
                return "(" + remarkName + ")";
            }
        }

        public String getHead() {
            return head;
        }

        public void setHead(String head) {
            this.head = head;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getRongId() {
            return rongId;
        }

        public void setRongId(String rongId) {
            this.rongId = rongId;
        }

        public String getCompany() {
            return company;
        }

        public void setCompany(String company) {
            this.company = company;
        }

        public long getId() {
            return id;
        }

        /**
         * Takes an int and widens it into the long field, so this setter cannot store a value
         * outside the int range even though getId returns a long.
         */
        public void setId(int id) {
            this.id = id;
        }
    }

    public int getUnloadDate() {
        return unloadDate;
    }

    public void setUnloadDate(int unloadDate) {
        this.unloadDate = unloadDate;
    }

    public List<UnloadAddressListBean> getUnloadAddressList() {
        return unloadAddressList;
    }

    public void setUnloadAddressList(List<UnloadAddressListBean> unloadAddressList) {
        this.unloadAddressList = unloadAddressList;
    }

    public List<LoadAddressListBean> getLoadAddressList() {
        return loadAddressList;
    }

    public void setLoadAddressList(List<LoadAddressListBean> loadAddressList) {
        this.loadAddressList = loadAddressList;
    }

}
