// Stand-in for AMap location SDK's AMapLocationClient (the real one needs a device fix): each
// startLocation() posts one fix to the listener on the main Looper, read from the system
// properties amap.lng, amap.lat and amap.address; when they are not set (or not numbers) it
// delivers errorCode 12 instead. After stopLocation() or onDestroy() nothing pending is delivered.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class AMapLocationClient {

    private static final String TAG = "AMapLocationClient";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private boolean destroyed;
    /** Bumped by stopLocation()/onDestroy() so fixes posted before then are dropped. */
    private int generation;

    /** The context is not needed: the fix comes from system properties. */
    public AMapLocationClient(Context context) {
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    /** Reads the current fix and posts it to the listener on the main thread. */
    public void startLocation() {
        if (destroyed) {
            return;
        }
        final int startedIn = generation;
        final AMapLocation location = readFix();
        mainHandler.post(() -> {
            AMapLocationListener l = listener;
            if (!destroyed && startedIn == generation && l != null) {
                l.onLocationChanged(location);
            }
        });
    }

    public void stopLocation() {
        generation++;
    }

    public void onDestroy() {
        generation++;
        destroyed = true;
        listener = null;
    }

    private static AMapLocation readFix() {
        AMapLocation location = new AMapLocation("lbs");
        String lng = System.getProperty("amap.lng");
        String lat = System.getProperty("amap.lat");
        try {
            if (lng == null || lat == null) {
                throw new NumberFormatException("amap.lng / amap.lat not set");
            }
            double longitude = Double.parseDouble(lng.trim());
            double latitude = Double.parseDouble(lat.trim());
            if (longitude < -180 || longitude > 180 || latitude < -90 || latitude > 90) {
                throw new NumberFormatException("out of range: " + lng + "," + lat);
            }
            location.setLongitude(longitude);
            location.setLatitude(latitude);
            location.setAddress(System.getProperty("amap.address", ""));
            location.setErrorCode(0);
            location.setErrorInfo("success");
            location.setTime(System.currentTimeMillis());
        } catch (NumberFormatException e) {
            Log.w(TAG, "no location: " + e.getMessage());
            location.setErrorCode(AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION);
            location.setErrorInfo("缺少定位权限或无定位：无法获取有效定位依据");
        }
        return location;
    }
}
