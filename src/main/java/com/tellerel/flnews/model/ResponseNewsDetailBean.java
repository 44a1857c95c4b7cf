package com.tellerel.flnews.model;

/** Reply with a news detail. */
public class ResponseNewsDetailBean extends ResponseDataBean {
    /**
     * Null unless set, so check it before reading the detail.
     */
    private DetailNews data;

    public DetailNews getData() { return data; }
    public void setData(DetailNews data) { this.data = data; }
}
