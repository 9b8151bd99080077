package rex.ibaselibrary.curr_pro_unique.bean;

/**
 * A consignment department (托运部): who it is, where, how to call it, how many have called, and
 * its route as comma-separated cities.
 */
public class ConsignorDetail {

    private int id;

    private String name;

    private String intro;

    private int dialTotal;

    private String address;

    private String head;

    private String phone;

    private String route;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIntro() {
        return intro;
    }

    public int getDialTotal() {
        return dialTotal;
    }

    public String getAddress() {
        return address;
    }

    public String getHead() {
        return head;
    }

    public String getPhone() {
        return phone;
    }

    public String getRoute() {
        return route;
    }
}
