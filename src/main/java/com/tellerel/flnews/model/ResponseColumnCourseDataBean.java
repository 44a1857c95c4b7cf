package com.tellerel.flnews.model;

import java.util.List;

/** Reply with a page of courses. */
public class ResponseColumnCourseDataBean extends ResponseDataBean {
    /**
     * Stays null unless set, so readers must allow for a missing list.
     */
    private List<CourseBean> data;

    public List<CourseBean> getData() { return data; }
    public void setData(List<CourseBean> data) { this.data = data; }
}
