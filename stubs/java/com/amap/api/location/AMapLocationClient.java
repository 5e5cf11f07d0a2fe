// Stand-in for the AMap location client (a device service): a plain stand-in; only the members this app calls.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Reports, once per startLocation and on the main looper, the place the host has set with
 * setLocation, or error code 12 (no location available) when none is set.
 */
public class AMapLocationClient {

    /** Error code of a start while the host has set no place. */
    private static final int ERROR_NO_LOCATION = 12;

    private static volatile AMapLocation hostLocation;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                AMapLocation location = hostLocation;
                listener.onLocationChanged(location != null ? location : new AMapLocation(ERROR_NO_LOCATION, "", "", ""));
            }
        }
    };

    public AMapLocationClient(Context context) {
    }

    /** Where the device is, as the host (launcher or test) says; null clears it. */
    public static void setLocation(String province, String city, String district) {
        hostLocation = province == null ? null : new AMapLocation(0, province, city, district);
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
    }

    public void startLocation() {
        handler.removeCallbacks(report);
        handler.post(report);
    }

    public void stopLocation() {
        handler.removeCallbacks(report);
    }
}
