// Stand-in for the app's backend server, which cannot be had here.
// One payment asked for through trade/order. Nothing pays it here (there is no WeChat), so its
// status stays NOTPAY; trade/status answers it.
package standin.server;

public class TradeRecord {
    public String tradeNo;
    public int userId;
    public int bizType;               // 1 an offer's deposit
    public int bizId;                 // the offer id
    public int amount;                // fen
    public String status = "NOTPAY";
    public long createTime;           // ms
}
