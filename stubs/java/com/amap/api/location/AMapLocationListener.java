// Stand-in for the AMap location client (a device service): a plain stand-in; only the members this app calls.
package com.amap.api.location;

public interface AMapLocationListener {

    void onLocationChanged(AMapLocation location);
}
