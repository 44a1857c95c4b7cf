/*
 * Wraps the course-column reply, whose data field is the list of columns.
 */
package com.tellerel.flnews.model;

import java.util.List;

/** Reply with the course columns. */
public class CourseColumnList {
    /**
     * Stays null when the reply has no data field.
     */
    private List<CourseColumnBean> data;

    public List<CourseColumnBean> getData() { return data; }
    public void setData(List<CourseColumnBean> data) { this.data = data; }
}
