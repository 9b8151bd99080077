package rex.ibaselibrary.curr_pro_unique.bean;

/**
 * The body of truck/query: loading and unloading city, the chosen car type and length options
 * (comma-separated), and the sort; empty ones do not filter.
 */
public class FilterCarParams {
    private String startCity;
    private String endCity;
    private String sortS;
    private String sortCar;

    public FilterCarParams(String startCity, String endCity, String sortS, String sortCar) {
        this.startCity = startCity;
        this.endCity = endCity;
        this.sortS = sortS;
        this.sortCar = sortCar;
    }
}
