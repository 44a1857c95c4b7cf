/*
 * Same shape as the news detail reply: the ok/msg envelope plus one DetailNews.
 */
package com.tellerel.flnews.model;

/** Reply with a video detail. */
public class ResponseVideoDetailBean extends ResponseDataBean {
    private DetailNews data;

    public DetailNews getData() { return data; }
    public void setData(DetailNews data) { this.data = data; }
}
