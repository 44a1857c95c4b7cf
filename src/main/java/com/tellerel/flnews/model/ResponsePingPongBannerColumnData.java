/*
 * Adds a list of CourseBeanBanner as data to the inherited ok and msg envelope; data stays null
 * until it is set.
 */
package com.tellerel.flnews.model;

import java.util.List;

/** Reply with the ping-pong banners. */
public class ResponsePingPongBannerColumnData extends ResponseDataBean {
    private List<CourseBeanBanner> data;

    public List<CourseBeanBanner> getData() { return data; }
    public void setData(List<CourseBeanBanner> data) { this.data = data; }
}
