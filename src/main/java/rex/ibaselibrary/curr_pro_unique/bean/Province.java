package rex.ibaselibrary.curr_pro_unique.bean;

import java.util.List;

/**
 * A province of the region data (assets/address.json): its name and cities, each city with its
 * counties.
 */
public class Province {

    private String label;

    private List<CityList> cityList;

    public String getLabel() {
        return label;
    }

    public List<CityList> getCityList() {
        return cityList;
    }

    public static class CityList {

        private String label;

        private List<String> areaList;

        public String getLabel() {
            return label;
        }

        public List<String> getAreaList() {
            return areaList;
        }
    }
}
