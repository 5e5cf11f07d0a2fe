// Stand-in for the AMap location client (a device service): a plain stand-in; only the members this app calls.
package com.amap.api.location;

/**
 * Location settings. The stand-in has no positioning hardware to tune, so they change nothing.
 */
public class AMapLocationClientOption {

    public enum AMapLocationMode {
        Hight_Accuracy
    }

    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        return this;
    }

    public AMapLocationClientOption setInterval(long interval) {
        return this;
    }

    /** Called by the app with true; which setting of the real client it is is not known. */
    public AMapLocationClientOption b(boolean value) {
        return this;
    }

    /** Called by the app with true; which setting of the real client it is is not known. */
    public AMapLocationClientOption d(boolean value) {
        return this;
    }
}
