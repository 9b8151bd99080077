// Stand-in for the app's backend server, which cannot be had here.
// A consignment department (托运部): where it is (city), where it sends to (route, comma-separated
// cities) and what it carries (bizType, comma-separated), as consignor/query and consignor/detail answer it.
package standin.server;

public class ConsignorRecord {
    public int id;
    public String name;
    public String intro;
    public String city;
    public String address;
    public String head = "";
    public String phone;
    public String route;
    public String bizType;
    public int dialTotal;
}
