// Stand-in for the AMap location SDK (not served): a location result; error code 0 means success, with the address parts filled in.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    int errorCode;
    String errorInfo = "success";
    String province = "";
    String city = "";
    String district = "";
    String cityCode = "";

    public AMapLocation(String provider) {
        super(provider);
    }

    public int getErrorCode() { return errorCode; }
    public String getErrorInfo() { return errorInfo; }
    public String getProvince() { return province; }
    public String getCity() { return city; }
    public String getDistrict() { return district; }
    /**
     * Always empty in this stub; AMap gives the city's code.
     */
    public String getCityCode() { return cityCode; }
}
