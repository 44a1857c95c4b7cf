package com.tellerel.flnews.model;

import java.io.Serializable;

/** One file of a media holder: its URL, and for videos the duration and size. */
public class PlayBackUrl implements Serializable {
    private String url;
    /**
     * Kept as text. DurationFormatter.formatDuration reads seconds text such as "95" and returns
     * other text unchanged.
     */
    private String duration;
    private String size;

    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getDuration() { return duration; }
    public void setDuration(String duration) { this.duration = duration; }
    public String getSize() { return size; }
    public void setSize(String size) { this.size = size; }
}
