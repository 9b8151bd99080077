package rex.ibaselibrary.curr_pro_unique.bean;

import java.util.List;

/**
 * Another user's profile (user/detail): a driver with their trucks, route and current cargo, and
 * whether they are one of my contacts.
 */
public class OtherPerson {
    private int isContact;
    private String head;
    private String nickname;
    private String remarkName;
    private String truckName;
    private String phone;
    private int transitCount;
    private int driverLicenceYear;
    private double praiseRate;
    private String signature;
    private String location;
    private String lnglat;
    private String route;
    private List<TruckListBean> truckList;
    private List<CargoList> dongTransitList;

    /**
     * 1 when the user is one of my contacts.
     */
    public int getIsContact() {
        return isContact;
    }

    public String getHead() {
        return head;
    }

    /**
     * Nickname followed by the bracketed remark when there is one, e.g. "王师傅(老王)".
     */
    public String getFullNameDes() {
        if (remarkName == null || remarkName.isEmpty()) {
            return nickname;
        }
        return nickname + "(" + remarkName + ")";
    }

    /**
     * The plate of the first truck, or null when there is none.
     */
    public String getTruckName() {
        return truckName;
    }

    public String getPhone() {
        return phone;
    }

    public int getTransitCount() {
        return transitCount;
    }

    /**
     * The year the driving licence was issued; 0 when unknown.
     */
    public int getDriverLicenceYear() {
        return driverLicenceYear;
    }

    /**
     * 0..1.
     */
    public double getPraiseRate() {
        return praiseRate;
    }

    public String getSignature() {
        return signature;
    }

    public String getLocation() {
        return location;
    }

    /**
     * "longitude,latitude", or null when the position is unknown.
     */
    public String getLnglat() {
        return lnglat;
    }

    /**
     * The route's cities, comma-separated.
     */
    public String getRoute() {
        return route;
    }

    public List<TruckListBean> getTruckList() {
        return truckList;
    }

    /**
     * The cargo the driver is carrying now.
     */
    public List<CargoList> getDongTransitList() {
        return dongTransitList;
    }

    /**
     * One truck: plate, photo, box, load in tons and length in metres.
     */
    public static class TruckListBean {
        private String name;
        private String image;
        private String boxType;
        private int capacity;
        private double length;

        public String getName() {
            return name;
        }

        public String getImage() {
            return image;
        }

        public String getBoxType() {
            return boxType;
        }

        public int getCapacity() {
            return capacity;
        }

        public double getLength() {
            return length;
        }
    }

    /**
     * One cargo on its way: where from, where to.
     */
    public static class CargoList {
        private String fromCity;
        private String toCity;

        public String getFromCity() {
            return fromCity;
        }

        public String getToCity() {
            return toCity;
        }
    }
}
