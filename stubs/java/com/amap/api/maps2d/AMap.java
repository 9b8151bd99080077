// Stand-in for AMap 2D map's AMap: the markers on a MapView, which the placeholder view lists.
package com.amap.api.maps2d;

import com.amap.api.maps2d.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {
    private final MapView view;
    private final List<MarkerOptions> markers = new ArrayList<>();

    AMap(MapView view) {
        this.view = view;
    }

    public void addMarker(MarkerOptions options) {
        markers.add(options);
        view.show(markers);
    }
}
