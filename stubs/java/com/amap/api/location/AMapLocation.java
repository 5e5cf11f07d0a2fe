// Stand-in for the AMap location client (a device service): a plain stand-in; only the members this app calls.
package com.amap.api.location;

/**
 * One fix: error code 0 with province, city and district, or another error code and no place.
 */
public class AMapLocation {

    private final int errorCode;
    private final String province;
    private final String city;
    private final String district;

    public AMapLocation(int errorCode, String province, String city, String district) {
        this.errorCode = errorCode;
        this.province = province;
        this.city = city;
        this.district = district;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }
}
