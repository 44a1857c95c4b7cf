// Stand-in for AMap search (served, but its server can't be had): a place found by PoiSearch.
package com.amap.api.services.core;

public class PoiItem {
    private final String title, snippet, provinceName, cityName, adName;
    private final LatLonPoint latLonPoint;

    /**
     * AMap's constructor takes (id, point, title, snippet); this one takes the address parts.
     */
    public PoiItem(String title, String provinceName, String cityName, String adName, String snippet, LatLonPoint point) {
        this.title = title;
        this.provinceName = provinceName;
        this.cityName = cityName;
        this.adName = adName;
        this.snippet = snippet;
        this.latLonPoint = point;
    }

    public String getTitle() { return title; }
    /** The street address. */
    public String getSnippet() { return snippet; }
    public String getProvinceName() { return provinceName; }
    public String getCityName() { return cityName; }
    /** The district. */
    public String getAdName() { return adName; }
    public LatLonPoint getLatLonPoint() { return latLonPoint; }
}
