/*
 * Turns a province list, in which each province holds cities and each city holds an area list,
 * into label lists for cascading pickers. The constructor keeps the list it is given, and every
 * lookup walks that list from the top. Provinces and cities are matched by exact label through
 * equals, and a null list makes each lookup return an empty list.
 */
package rex.ibaselibrary.curr_pro_unique.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 省市区的解析类
 */
public class AddressHelper {

    public List<Province> provinces ;


    public AddressHelper(List<Province> result) {
        this.provinces = result;
    }

    /**
     * Labels come out in the order of the province list.
     */
    public List<String>  getProvinceListStr()
    {
        List<String>  list = new ArrayList<>() ;
        if(provinces == null)
        {
            return list ;
        }
        for(Province province : provinces)
        {
            list.add(province.getLabel()) ;
        }
        return list ;
    }

    /**
     * Collects the city labels of every province whose label equals the argument, so two provinces
     * with the same label give their cities one after the other. An unknown label gives an empty
     * list.
     */
    public List<String> getCityListStr(String province){
        List<String> list = new ArrayList<>() ;
        if(provinces == null)
        {
            return list ;
        }
        for(Province provinceItem : provinces)
        {
            if(province.equals(provinceItem.getLabel())) {
                List<Province.CityList> cityLists = provinceItem.getCityList() ;
                if(cityLists != null && cityLists.size() > 0)
                {
                    for(Province.CityList cityItem : cityLists)
                    {
                        list.add(cityItem.getLabel()) ;
                    }
                }
            }
        }
        return list ;
    }
    public List<String> getAreaListStr(String province,String city,String area){
        return new ArrayList<>() ;
    }

    /**
     * Returns the area list of the first city labeled city inside a province labeled province, as
     * getAreaList hands it back. For example, ("A","B") finds province A, scans its cities and
     * stops at B. With no such pair, the new empty list is returned.
     */
    public List<String> getAreaListStr(String province,String city)
    {
        ArrayList<String> list = new ArrayList<>() ;
        if(provinces == null)
        {
            return list ;
        }
        for(Province provinceItem : provinces)
        {
            if(province.equals(provinceItem.getLabel())) {
                List<Province.CityList> cityLists = provinceItem.getCityList() ;
                if(cityLists != null && cityLists.size() > 0)
                {
                    for(Province.CityList cityItem : cityLists)
                    {
                        if(city.equals(cityItem.getLabel())) {
                            return cityItem.getAreaList() ;
                        }
                    }
                }
            }
        }
        return list ;
    }

}
