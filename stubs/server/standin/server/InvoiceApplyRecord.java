// Stand-in for the app's backend server, which cannot be had here.
// An invoice application: the title and mailing address chosen, and the transits it covers.
package standin.server;

import java.util.List;

public class InvoiceApplyRecord {
    public int id;
    public int userId;
    public int invoiceTitleId;
    public int invoiceAddressId;
    public List<Integer> transitIdList;
    public long createTime;           // ms
}
