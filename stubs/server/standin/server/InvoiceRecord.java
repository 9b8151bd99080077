// Stand-in for the app's backend server, which cannot be had here.
// A user's invoice title and its review: checkStatus 0 in review, 1 passed, -1 refused (checkMsg says why).
package standin.server;

public class InvoiceRecord {
    public int id;                    // numbered by the server when saved
    public String name, taxCode, address, phone, bankName, bankCardNo;
    public int checkStatus;
    public String checkMsg;
}
