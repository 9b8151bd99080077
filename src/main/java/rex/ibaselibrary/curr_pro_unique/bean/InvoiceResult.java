package rex.ibaselibrary.curr_pro_unique.bean;

/**
 * Invoice fields plus the check outcome: the checkStatus code and the checkMsg text.
 */
public class InvoiceResult extends Invoice{

    public String checkMsg ;
    public int checkStatus ;
}
