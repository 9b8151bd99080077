// Stand-in for AMap location SDK's AMapLocationClient (the real one needs a device fix): like the
// real client in its default, continuous mode, startLocation() delivers a fix to the listener on
// the main Looper at once and again every INTERVAL_MS until stopLocation() or onDestroy(). Each
// fix is read at its delivery from the system properties amap.lng, amap.lat and amap.address; when
// they are not set (or not numbers) errorCode 12 is delivered instead.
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
    /** The real client's default interval between fixes. */
    static final long INTERVAL_MS = 2000;
    /** Bumped by each start, stopLocation() and onDestroy(), so that only the latest start delivers. */
    private int generation;

    /** The context is not needed: the fix comes from system properties. */
    public AMapLocationClient(Context context) {
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    /** Delivers the current fix on the main thread now and at each interval while started. */
    public void startLocation() {
        if (destroyed) {
            return;
        }
        final int startedIn = ++generation;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (startedIn != generation) {
                    return;
                }
                AMapLocationListener l = listener;
                if (l != null) {
                    l.onLocationChanged(readFix());
                }
                if (startedIn == generation) {
                    mainHandler.postDelayed(this, INTERVAL_MS);
                }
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
