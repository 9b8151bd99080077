// Stand-in for the app's backend server, which cannot be had here.
// One published cargo, its fields named as the app's GoodsAllListBean reads them (cargo/list answers
// the records as they are), plus the server's own: userId the owner, truckUserId the driver carrying it
// (0 none). status: -1 abandoned, 0 awaiting confirmation, 1 quoted (these two are open, "offering"),
// 2 awaiting departure, 3 in transit, 5 awaiting payment, 8 awaiting review, 9 reviewed.
package standin.server;

public class CargoRecord {
    public int id;
    public int cargoId;
    public int userId;
    public int truckUserId;
    public String fromCity = "";
    public String fromCounty = "";
    public String toCity = "";
    public String toCounty = "";
    public String boxType = "";
    public String categoryName = "";
    public long createTime;
    public String head = "";
    public String name = "";
    public String nickname = "";
    public int post;
    public int cargoCount;
    public double praiseRate;
    public int offerCount;
    public int joint;
    public double sizeMin;
    public double sizeMax;
    public double weightMin;
    public double weightMax;
    public int status;
    public int offerStatus;
    public int recruitType;

    /** Open: drivers may still be invited and offer. */
    public boolean isOffering() {
        return status == 0 || status == 1;
    }
}
