package rex.ibaselibrary.activity.chat;

/**
 * The JSON card sent as an IM custom message. type names the card: "cargo_share_im" a cargo
 * (from, to, des, targetId = the cargo id), "type_cargo_action_send_loacion" a location (title,
 * des, lng, lat), "cargo_go_web_url" a link (webUrl); the other types are action cards with
 * title, des, action_title and targetId.
 */
public class CustomMessageCargo {
    public String type;
    public String from;
    public String to;
    public String des;
    public String targetId;
    public String title;
    public String action_title;
    public String lng;
    public String lat;
    public String webUrl;

    private CustomMessageCargo() {
    }

    /** A cargo card: "from → to" over des; tapping it chooses a driver for targetId. */
    public CustomMessageCargo(String from, String to, String des, String targetId) {
        this.type = "cargo_share_im";
        this.from = from;
        this.to = to;
        this.des = des;
        this.targetId = targetId;
    }

    /** A location card: title over des; tapping it shows lng, lat on the map. */
    public static CustomMessageCargo buildLocationMsg(String title, String des, String lng, String lat) {
        CustomMessageCargo msg = new CustomMessageCargo();
        msg.type = "type_cargo_action_send_loacion";
        msg.title = title;
        msg.des = des;
        msg.lng = lng;
        msg.lat = lat;
        return msg;
    }
}
