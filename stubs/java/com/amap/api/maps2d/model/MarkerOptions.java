// Stand-in for AMap 2D map's MarkerOptions: where a marker goes and its label.
package com.amap.api.maps2d.model;

public class MarkerOptions {
    private LatLng position;
    private String title = "";

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title == null ? "" : title;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }
}
