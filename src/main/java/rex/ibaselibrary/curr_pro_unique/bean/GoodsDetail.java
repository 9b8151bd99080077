/*
 * Carries the detail of one goods posting: cargo, price, deposit, loading and unloading address
 * lists, truck needs, and the poster as a nested UserBean. Display helpers build text from the raw
 * fields. getServiceTagDes joins a truck-count label with the service tag, getExpectPriceYuan
 * hands the int price to MoneyUtils, and getWeightStr and getSizeStr pass min and max values to
 * UtilsUI. isSecret turns the 0/1 flag into a boolean. Some fields are private with accessors,
 * while others are public and read or written directly.
 */
package rex.ibaselibrary.curr_pro_unique.bean;

import android.text.TextUtils;

import java.util.List;

import rex.ibaselibrary.utils.MoneyUtils;
import rex.ibaselibrary.utils.UtilsUI;

public class GoodsDetail {
    private String boxType;
    private String categoryName;
    private long createTime;
    private int deposit;
    private int expectPrice;
    private int id;
    private String joint;
    private long loadDate;
    private String loadTime;
    private String msg;
    private int payType;
    private double sizeMin;
    private double weightMin;
    public double weightMax;
    public double sizeMax;
    private UserBean user;
    private int isSecret; // 0非保密1保密

    public String serviceTag;
    public int recruitType;
    public int truckCount;
    /**
     * phoneAllow starts at 1, so an instance whose field is never assigned keeps 1 rather than the
     * int default of 0.
     */
    public int phoneAllow = 1;
    public List<Address> loadAddressList;
    public List<Address> unloadAddressList;
    public String unloadTime;

    public int publishStatus;

    public int status;
    public String packType;
    public String truckName;
    private String priceUnit;

    /**
     * The truck label always comes first, and a comma and the tag are added only when the tag is
     * non-empty. For example, truckCount 3 with tag "T" gives "多车,T", and with a null tag just
     * "多车".
     */
    public String getServiceTagDes() {
        if(TextUtils.isEmpty(serviceTag)) {
            return getTruckCountDes() ;
        }
        return getTruckCountDes() + "," + serviceTag;
    }

    /**
     * Only 1 and 3 have their own labels; 0, 2 and any other count give 不限车数, the same mapping
     * GoodsPub uses.
     */
    private String getTruckCountDes() {
        if(truckCount == 1)
        {
            return "单车" ;
        }
        else if(truckCount == 3)
        {
            return "多车" ;
        }
        else
        {
            return "不限车数" ;
        }
    }

    /**
     * Never returns null: a null or empty unit becomes "", so it can be shown or joined as it is.
     */
    public String getPriceUnit() {
        if(TextUtils.isEmpty(priceUnit))
        {
            return "" ;
        }
        return priceUnit;
    }

    public int getIsSecret() {
        return isSecret;
    }

    /**
     * True only for exactly 1; 0 and any other value count as not secret.
     */
    public boolean isSecret() {
        return isSecret == 1;
    }


    public void setIsSecret(int isSecret) {
        this.isSecret = isSecret;
    }

    public void setPriceUnit(String priceUnit) {
        this.priceUnit = priceUnit;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getJoint() {
        return joint;
    }

    public void setJoint(String joint) {
        this.joint = joint;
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
     * The stored int price goes through MoneyUtils.to2fYuan for display, while getExpectPrice
     * still returns the raw int.
     */
    public String getExpectPriceYuan() {
        return MoneyUtils.to2fYuan(expectPrice);
    }

    public void setExpectPrice(int expectPrice) {
        this.expectPrice = expectPrice;
    }

    /**
     * Returns the int deposit widened to double, while setDeposit takes an int.
     */
    public double getDeposit() {
        return deposit;
    }

    public void setDeposit(int deposit) {
        this.deposit = deposit;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public double getWeightMin() {
        return weightMin;
    }
    /**
     * Weight text is built from weightMin and the public weightMax, which has no setter and is set
     * through the field.
     */
    public String getWeightStr() {
        return UtilsUI.INSTANCE.getWeightInfo(weightMin, weightMax);
    }
    public String getSizeStr() {
        return UtilsUI.INSTANCE.getSizeInfo(sizeMin, sizeMax);
    }

    public void setWeightMin(double weightMin) {
        this.weightMin = weightMin;
    }

    public UserBean getUser() {
        return user;
    }

    public void setUser(UserBean user) {
        this.user = user;
    }

    /**
     * Describes the poster of the goods. It has the same name helpers as GoodsAllListBean: the
     * nickname followed by the remark in brackets, with the brackets left out when the remark is
     * null or empty.
     */
    public static class UserBean {
        private String head;
        private double praiseRate;
        private int post;
        private String phone;
        private double successRate;
        private String nickname;
        private String remarkName;
        private String name;
        private int cargoCount;
        private String rongId;
        private int id;
        public int idCardStatus;

        /**
         * Nickname A with remark B gives "A(B)", and with no remark just "A".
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

        public String getHead() {
            return head;
        }

        public void setHead(String head) {
            this.head = head;
        }

        public double getPraiseRate() {
            return praiseRate;
        }

        public void setPraiseRate(double praiseRate) {
            this.praiseRate = praiseRate;
        }

        public int getPost() {
            return post;
        }

        public void setPost(int post) {
            this.post = post;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public double getSuccessRate() {
            return successRate;
        }

        public void setSuccessRate(double successRate) {
            this.successRate = successRate;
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

        public int getCargoCount() {
            return cargoCount;
        }

        public void setCargoCount(int cargoCount) {
            this.cargoCount = cargoCount;
        }

        public String getRongId() {
            return rongId;
        }

        public void setRongId(String rongId) {
            this.rongId = rongId;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }
    }
}
