// Stand-in for AMap search's Inputtips (AMap search needs AMap's servers): the suggestions for typed
// words are the names of the places that PoiSearch's place list finds for them (within the query's
// city when it is limited), delivered on the main thread with code 1000, as AMap's are.
package com.amap.api.services.help;

import android.content.Context;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiSearch;

import java.util.ArrayList;
import java.util.List;

public class Inputtips {
    public interface InputtipsListener {
        void onGetInputtips(List<Tip> tipList, int rCode);
    }

    private final Context context;
    private final InputtipsQuery query;
    private InputtipsListener listener;

    public Inputtips(Context context, InputtipsQuery query) {
        this.context = context;
        this.query = query;
    }

    public void setInputtipsListener(InputtipsListener listener) {
        this.listener = listener;
    }

    public void requestInputtipsAsyn() {
        PoiSearch search = new PoiSearch(context, new PoiSearch.Query(query.getKeyword(), "", query.getLimitCity()));
        search.setOnPoiSearchListener((result, rCode) -> {
            List<Tip> tips = new ArrayList<>();
            for (PoiItem poi : result.getPois()) tips.add(new Tip(poi.getTitle()));
            if (listener != null) listener.onGetInputtips(tips, rCode);
        });
        search.searchPOIAsyn();
    }
}
