package com.tellerel.flnews.model;

import java.util.List;

/** Reply with the chapters of a course. */
public class ResponseCourseVideoListBean extends ResponseDataBean {
    /**
     * Null unless set, so check it before reading the chapters.
     */
    private List<CourseVideoBean> data;

    public List<CourseVideoBean> getData() { return data; }
    public void setData(List<CourseVideoBean> data) { this.data = data; }
}
