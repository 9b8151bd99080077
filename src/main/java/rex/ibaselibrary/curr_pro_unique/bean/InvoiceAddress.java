package rex.ibaselibrary.curr_pro_unique.bean;

/**
 * An address invoices are mailed to: the receiver's name, the address and a phone.
 */
public class InvoiceAddress {
    /** The address's id on the server; null for a new one. */
    public String id;
    public String name;
    public String address;
    public String phone;
    /** Ticked in a list on screen; never sent. */
    public transient boolean isChoose;
}
