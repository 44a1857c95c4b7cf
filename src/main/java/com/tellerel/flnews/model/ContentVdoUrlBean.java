package com.tellerel.flnews.model;

import java.io.Serializable;
import java.util.List;

/** Media holder used for images and videos: { content: [ { url, duration, size } ] }. */
public class ContentVdoUrlBean implements Serializable {
    /**
     * This may be null or empty, so callers read it with firstOrNull after a null check.
     */
    private List<PlayBackUrl> content;

    public List<PlayBackUrl> getContent() { return content; }
    public void setContent(List<PlayBackUrl> content) { this.content = content; }
}
