package rex.ibaselibrary.curr_pro_unique.bean;

/**
 * Invoice fields plus the check outcome: the checkStatus code and the checkMsg text.
 */
public class InvoiceResult extends Invoice{

    public String checkMsg ;
    public int checkStatus ;

    /**
     * The review state as text: -1 审核不通过, 0 待审核, 1 审核通过, any other value 未录入.
     */
    public String getStatusDes() {
        switch (checkStatus) {
            case -1:
                return "审核不通过";
            case 0:
                return "待审核";
            case 1:
                return "审核通过";
            default:
                return "未录入";
        }
    }
}
