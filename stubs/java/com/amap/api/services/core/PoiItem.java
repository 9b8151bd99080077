// Stand-in for AMap search's PoiItem (AMap search needs AMap's servers): one place a search found,
// Parcelable so a screen can return it in an Intent.
package com.amap.api.services.core;

import android.os.Parcel;
import android.os.Parcelable;

public class PoiItem implements Parcelable {
    private final String title;
    private final String snippet;
    private final String provinceName;
    private final String cityName;
    private final String adName;
    private final LatLonPoint latLonPoint;

    public PoiItem(String title, String snippet, String provinceName, String cityName, String adName, LatLonPoint point) {
        this.title = title;
        this.snippet = snippet;
        this.provinceName = provinceName;
        this.cityName = cityName;
        this.adName = adName;
        this.latLonPoint = point;
    }

    /** The place's name. */
    public String getTitle() {
        return title;
    }

    /** The street address. */
    public String getSnippet() {
        return snippet;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public String getCityName() {
        return cityName;
    }

    /** The district. */
    public String getAdName() {
        return adName;
    }

    public LatLonPoint getLatLonPoint() {
        return latLonPoint;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Only these six values are parcelled, latitude before longitude, unlike AMap's PoiItem,
        // which also carries and parcels more, such as its id.
        out.writeString(title);
        out.writeString(snippet);
        out.writeString(provinceName);
        out.writeString(cityName);
        out.writeString(adName);
        out.writeDouble(latLonPoint.getLatitude());
        out.writeDouble(latLonPoint.getLongitude());
    }

    public static final Creator<PoiItem> CREATOR = new Creator<PoiItem>() {
        @Override
        public PoiItem createFromParcel(Parcel in) {
            return new PoiItem(in.readString(), in.readString(), in.readString(), in.readString(), in.readString(),
                    new LatLonPoint(in.readDouble(), in.readDouble()));
        }

        @Override
        public PoiItem[] newArray(int size) {
            return new PoiItem[size];
        }
    };
}
