// Stand-in for the app's backend server, which cannot be had here.
// One bill of a user's wallet, as bill/list answers it. fee is in fen (negative for money out).
package standin.server;

public class BillRecord {
    public String typeName;
    public long createTime;   // ms
    public String billNo;
    public int fee;
}
