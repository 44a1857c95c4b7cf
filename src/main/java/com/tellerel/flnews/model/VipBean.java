package com.tellerel.flnews.model;

/** Reply to a VIP order: data is the order string for the payment app. */
public class VipBean extends ResponseDataBean {
    /**
     * The order text is handed to the payment app as is. It is null unless set.
     */
    private String data;

    public String getData() { return data; }
    public void setData(String data) { this.data = data; }
}
