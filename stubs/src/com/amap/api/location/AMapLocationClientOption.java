// Stand-in for the AMap location SDK (not served): the settings of a location request (the stand-in client gives one result per start, with the address, whatever they say).
package com.amap.api.location;

public class AMapLocationClientOption {
    public enum AMapLocationMode { Battery_Saving, Device_Sensors, Hight_Accuracy }

    private boolean onceLocation;
    private boolean needAddress = true;

    /**
     * Ignored by this stub.
     */
    public void setLocationMode(AMapLocationMode mode) { }
    public boolean isOnceLocation() { return onceLocation; }
    public void setOnceLocation(boolean once) { onceLocation = once; }
    public boolean isNeedAddress() { return needAddress; }
    public void setNeedAddress(boolean need) { needAddress = need; }
}
