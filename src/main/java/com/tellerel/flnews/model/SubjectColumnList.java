package com.tellerel.flnews.model;

import java.util.List;

/** Reply with the list of columns. */
public class SubjectColumnList {
    /**
     * Stays null unless set, so check it before iterating the columns.
     */
    private List<SubjectColumnBean> data;

    public List<SubjectColumnBean> getData() { return data; }
    public void setData(List<SubjectColumnBean> data) { this.data = data; }
}
