package com.tellerel.flnews.model;

import java.util.List;

/** Reply with a page of live programmes and their total count. */
public class ResponseColumnLiveDataBean extends ResponseDataBean {
    private List<LiveBean> data;
    /**
     * The total over all pages, whereas data holds one page. It is 0 until set.
     */
    private int count;

    public List<LiveBean> getData() { return data; }
    public void setData(List<LiveBean> data) { this.data = data; }
    public int getCount() { return count; }
    public void setCount(int count) { this.count = count; }
}
