package com.tellerel.flnews.model;

/** Reply with the play URLs of a chapter. */
public class ResponseColumnVDODataBean extends ResponseDataBean {
    /**
     * Null unless set, which may happen on a failed reply.
     */
    private ContentVdoUrlBean data;

    public ContentVdoUrlBean getData() { return data; }
    public void setData(ContentVdoUrlBean data) { this.data = data; }
}
