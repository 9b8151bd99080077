// Stand-in for the app's backend server, which cannot be had here.
// A published cargo, as cargo/save takes it from the app's GoodsPub body: fields named as the JSON
// keys of the goods lists (GoodsAllListBean) where they correspond, and as GoodsPub sends the rest;
// cargo/list answers the records as they are. The server's own: userId the owner, truckUserId the
// driver carrying it (0 none).
package standin.server;

import java.util.ArrayList;
import java.util.List;

public class CargoRecord {
    /** One stop, as the app's Address sends it. */
    public static class Stop {
        public String country = "";
        public String province = "";
        public String city = "";
        public String county = "";
        public String address = "";
        public String name = "";
        public String phone = "";
        public String lng = "";
        public String lat = "";
    }

    public int id;
    public int cargoId;
    public int userId;
    public int truckUserId;
    /**
     * -1 abandoned, 0 awaiting confirmation, 1 quoted (these two are open, "offering"), 2 awaiting
     * departure, 3 in transit, 5 awaiting payment, 8 awaiting review, 9 reviewed.
     */
    public int status;
    public int offerStatus;
    public long createTime;

    /** The first load stop's city and county, and the first unload stop's. */
    public String fromCity = "";
    public String fromCounty = "";
    public String toCity = "";
    public String toCounty = "";
    public List<Stop> loadAddressList = new ArrayList<>();
    public List<Stop> unloadAddressList = new ArrayList<>();

    public String categoryName = "";
    public String packType = "";
    public String boxType = "";
    public double weightMin;
    public double weightMax;
    public double sizeMin;
    public double sizeMax;
    public String loadTime = "";
    public long loadTimestamp;
    public String unloadTime = "";
    public long unloadTimestamp;
    /** In fen, per priceUnit (趟, 吨, 方); 0 for 电议. */
    public int expectPrice;
    public String priceUnit = "";
    public int payType;
    /** The chosen tags, comma-separated. */
    public String serviceTag = "";
    public int truckCount;
    /** 0 whole truck, 1 joint, 2 either. */
    public int joint;
    /** 0 public, 1 private (only the drivers invited). */
    public int recruitType;
    public int phoneAllow;

    /** The owner as the goods lists show it. */
    public String head = "";
    public String name = "";
    public String nickname = "";
    public int post;
    public int cargoCount;
    public double praiseRate;
    public int offerCount;

    /** Open: drivers may still be invited and offer. */
    public boolean isOffering() {
        return status == 0 || status == 1;
    }
}
