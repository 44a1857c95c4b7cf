package com.tellerel.flnews.model;

import java.util.List;

/** Reply with a page of news. */
public class ResponseColumnDataBean extends ResponseDataBean {
    /**
     * Null unless set, so check it before iterating.
     */
    private List<NewsBean> data;

    public List<NewsBean> getData() { return data; }
    public void setData(List<NewsBean> data) { this.data = data; }
}
