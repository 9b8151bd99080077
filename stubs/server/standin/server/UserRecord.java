// Stand-in for the app's backend server, which cannot be had here.
// One user as the server keeps it. Money is in fen; rates are 0..1; statuses 0 none, 1 passed, 2 in review.
package standin.server;

public class UserRecord {
    public int userId;
    public String phone;
    public String nickname;
    public String name = "";          // real name, set by identity verification
    public String head = "";
    public String token;
    public int role = 1;              // 1 = consignor
    public int sex;                   // 0 male, 1 female
    public String signature = "";
    public int post;                  // 1-based index into the app's role list, 0 none
    public double lng, lat;
    public String location = "";
    public String city = "";
    public int balance, deposit, point;
    public int transitCount;
    public double successRate, praiseRate;
    public int idCardStatus, corpStatus, driverStatus;
    public int driverLicenceYear;
    public int receiveCargoPush = 1;
    public String route = "";         // comma-separated cities
    public int phoneViewLimit;

    @Override
    public String toString() {
        return "UserRecord{" + userId + ", " + phone + ", " + nickname + "}";
    }
}
