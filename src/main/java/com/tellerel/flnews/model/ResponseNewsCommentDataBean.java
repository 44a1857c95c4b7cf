package com.tellerel.flnews.model;

import java.util.List;

/** Reply with a page of comments and their total count. */
public class ResponseNewsCommentDataBean extends ResponseDataBean {
    private List<NewsCommentDataBean> data;
    /**
     * The total over all pages, not data's size. It stays 0 until set, so a missing count looks
     * like no comments.
     */
    private int count;

    public List<NewsCommentDataBean> getData() { return data; }
    public void setData(List<NewsCommentDataBean> data) { this.data = data; }
    public int getCount() { return count; }
    public void setCount(int count) { this.count = count; }
}
