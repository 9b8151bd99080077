package rex.ibaselibrary.curr_pro_unique.bean;

/**
 * Invoice title information, as user/invoice/save takes it.
 */
public class Invoice {
    public String name;
    public String taxCode;
    public String address;
    public String phone;
    public String bankName;
    public String bankCardNo;
}
