// Stand-in for AMap search's PoiSearch (the real one asks AMap's servers): a keyword search over the
// small place list below, shipped with the stand-ins. A place matches when its name, address,
// district, city or province holds the keyword, within the query's city when one is given. The
// result reaches the listener on the main thread with code 1000, as AMap's does.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;

public class PoiSearch {
    /** Name, address, province, city, district, longitude, latitude. */
    private static final String[][] PLACES = {
            {"人民广场", "人民大道120号", "上海市", "上海市", "黄浦区", "121.4737", "31.2304"},
            {"上海虹桥站", "申贵路1500号", "上海市", "上海市", "闵行区", "121.3205", "31.1942"},
            {"外高桥物流园", "港城路", "上海市", "上海市", "浦东新区", "121.5980", "31.3400"},
            {"天安门广场", "东长安街", "北京市", "北京市", "东城区", "116.3975", "39.9087"},
            {"北京南站", "永外大街车站路12号", "北京市", "北京市", "丰台区", "116.3785", "39.8652"},
            {"广州南站", "南站北路", "广东省", "广州市", "番禺区", "113.2691", "22.9886"},
            {"体育西路地铁站", "体育西路", "广东省", "广州市", "天河区", "113.3217", "23.1342"},
            {"深圳北站", "致远中路28号", "广东省", "深圳市", "龙华区", "114.0294", "22.6094"},
            {"杭州东站", "天城路1号", "浙江省", "杭州市", "上城区", "120.2126", "30.2906"},
            {"义乌国际商贸城", "福田路105号", "浙江省", "金华市", "义乌市", "120.0890", "29.3320"},
            {"成都东站", "邛崃山路333号", "四川省", "成都市", "成华区", "104.1412", "30.6297"},
            {"武汉站", "白云路", "湖北省", "武汉市", "洪山区", "114.4243", "30.6071"},
    };

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);
    }

    public static class Query {
        private final String queryString;
        private final String city;

        /** keyword, category (not used here), city ("" for the whole country). */
        public Query(String query, String ctgr, String city) {
            this.queryString = query == null ? "" : query.trim();
            this.city = city == null ? "" : city;
        }

        public String getQueryString() {
            return queryString;
        }

        public String getCity() {
            return city;
        }
    }

    private final Query query;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    /** Searches on another thread; an empty keyword finds nothing. */
    public void searchPOIAsyn() {
        new Thread(() -> {
            ArrayList<PoiItem> found = new ArrayList<>();
            String key = query.getQueryString();
            for (String[] p : PLACES) {
                boolean inCity = query.getCity().isEmpty() || p[3].startsWith(query.getCity()) || query.getCity().startsWith(p[3]);
                boolean named = false;
                for (int i = 0; i < 5; i++) named |= p[i].contains(key);
                if (!key.isEmpty() && inCity && named) {
                    found.add(new PoiItem(p[0], p[1], p[2], p[3], p[4],
                            new LatLonPoint(Double.parseDouble(p[6]), Double.parseDouble(p[5]))));
                }
            }
            PoiResult result = new PoiResult(query, found);
            new Handler(Looper.getMainLooper()).post(() -> {
                if (listener != null) listener.onPoiSearched(result, 1000);
            });
        }).start();
    }
}
