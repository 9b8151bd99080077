package rex.ibaselibrary.curr_pro_unique.bean;

/**
 * Invoice title information, as user/invoice/save takes it.
 */
public class Invoice {
    /** The title's id on the server; null for a title not yet saved. */
    public String id;
    public String name;
    public String taxCode;
    public String address;
    public String phone;
    public String bankName;
    public String bankCardNo;
    /** Ticked in a list on screen; never sent. */
    public transient boolean isChoose;
}
