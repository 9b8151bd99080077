/*
 * Collects the form data for publishing goods: cargo type, weight and size ranges, price, truck
 * needs, times, and the loading and unloading address lists. Each address list starts empty and is
 * keyed by the viewId that each Address carries. setOneLoad and setOneUnLoad replace a list with
 * one entry, addLoad and addUnLoad update the entry with a matching viewId or append, and
 * removeLoad and removeUnLoad drop the first match. An address must be added and later removed
 * under the same viewId.
 */
package rex.ibaselibrary.curr_pro_unique.bean;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import rex.ibaselibrary.utils.LogUtils;
import rex.ibaselibrary.utils.MoneyUtils;

public class GoodsPub {

    public String token ;
    public String categoryName;
    public String packType;
    public String boxType;
    public float weightMin;
    public float weightMax;
    public float sizeMin;
    public float sizeMax;
    public int expectPrice;
    public String priceUnit ;
    /**
     * payType starts at 0 and serviceTag at "", so getServiceTagDes gives only the truck label
     * until a tag is set.
     */
    public int  payType = 0 ;
    public String  serviceTag = "" ;
    public int joint;
    public int phoneAllow;
    public int recruitType;
    public int truckCount;
    public String loadTime;
    public long loadTimestamp;
    public String unloadTime;
    public long unloadTimestamp;
    /**
     * Both lists start non-null, so the set, add and remove methods can run before any address
     * exists.
     */
    public List<Address> loadAddressList = new ArrayList<>() ;
    public List<Address> unloadAddressList = new ArrayList<>() ;


    private String getTruckCountDes() {
        if(truckCount == 1)
        {
            return "单车" ;
        }
        else if(truckCount == 3)
        {
            return "多车" ;
        }
        else
        {
            return "不限车数" ;
        }
    }

    public String getServiceTagDes() {
        if(TextUtils.isEmpty(serviceTag)) {
            return getTruckCountDes() ;
        }
        return getTruckCountDes() + "," + serviceTag;
    }

    public String getExpectPriceYuan() {
        return MoneyUtils.to2fYuan(expectPrice);
    }

    /**
     * 装货点
     * @param address
     */
    public void setOneLoad(Address address)
    {
        // Clearing first leaves exactly one load address, whatever the list held before.
        loadAddressList.clear();
        loadAddressList.add(address) ;
    }

    /**
     * 卸货货点
     * @param address
     */
    public void setOneUnLoad(Address address)
    {
        unloadAddressList.clear();
        unloadAddressList.add(address) ;
    }

    public void addLoad(int viewId, Address address) {
        // The viewId is stamped on the passed address before the search, so an appended address
        // already carries the key that later updates and removals look for.
        address.setViewId(viewId);

        for (int i = 0; i < loadAddressList.size(); i++) {
            Address loadAddress = loadAddressList.get(i);
            // On a match, only province, city, county and address are copied into the stored
            // object, which keeps its place. Other fields of the passed address are dropped, and
            // only the first match is changed.
            if (loadAddress.getViewId() == viewId) {
                LogUtils.i("ibase",address.toString() + "-->viewId更新");
                loadAddress.setProvince(address.getProvince());
                loadAddress.setCity(address.getCity());
                loadAddress.setCounty(address.getCounty());
                loadAddress.setAddress(address.getAddress());
                LogUtils.i("ibase","viewId更新" + loadAddressList.toString());
                return;
            }
        }
        // When no entry has this viewId, the passed object itself is appended.
        loadAddressList.add(address);
    }

    public void removeLoad(int viewId){
        // For example, with entries of viewId 5 and 7, removeLoad(7) removes the second; an
        // unknown viewId leaves the list unchanged.
        for(Address loadAddressItem : loadAddressList)
        {
            if(loadAddressItem.getViewId() == viewId)
            {
                loadAddressList.remove(loadAddressItem) ;
                // The break ends the for-each right after the removal, because going on over a
                // list changed inside the loop can throw ConcurrentModificationException.
                break;
            }
        }
    }

    /**
     * Update-or-append like addLoad: the address takes the viewId, and an entry already stored with
     * it is updated.
     */
    public void addUnLoad(int viewId, Address address) {
        address.setViewId(viewId);
        for (int i = 0; i < unloadAddressList.size(); i++) {
            Address unLoadAddress = unloadAddressList.get(i);
            if (unLoadAddress.getViewId() == viewId) {
                LogUtils.i("ibase",viewId + "-->viewId更新");
                unLoadAddress.setProvince(address.getProvince());
                unLoadAddress.setCity(address.getCity());
                unLoadAddress.setCounty(address.getCounty());
                unLoadAddress.setAddress(address.getAddress());
                return;
            }
        }
        unloadAddressList.add(address);
    }

    public void removeUnLoad(int viewId){
        for(Address unLoadAddressItem : unloadAddressList)
        {
            if(unLoadAddressItem.getViewId() == viewId)
            {
                unloadAddressList.remove(unLoadAddressItem) ;
                // Stops iterating after the removal, for the same reason as in removeLoad.
                break;
            }
        }
    }

    @Override
    public String toString() {
        return "GoodsPub{" +
                "token='" + token + '\'' +
                ", categoryName='" + categoryName + '\'' +
                ", packType='" + packType + '\'' +
                ", boxType='" + boxType + '\'' +
                ", weightMin=" + weightMin +
                ", weightMax=" + weightMax +
                ", sizeMin=" + sizeMin +
                ", sizeMax=" + sizeMax +
                ", expectPrice=" + expectPrice +
                ", priceUnit='" + priceUnit + '\'' +
                ", payType=" + payType +
                ", serviceTag='" + serviceTag + '\'' +
                ", joint=" + joint +
                ", phoneAllow=" + phoneAllow +
                ", recruitType=" + recruitType +
                ", truckCount=" + truckCount +
                ", loadTime='" + loadTime + '\'' +
                ", loadTimestamp=" + loadTimestamp +
                ", unloadTime='" + unloadTime + '\'' +
                ", unloadTimestamp=" + unloadTimestamp +
                ", loadAddressList=" + loadAddressList +
                ", unloadAddressList=" + unloadAddressList +
                '}';
    }
}
