/*
 * Adds one CourseDetailBean as data to the ok/msg envelope of ResponseDataBean.
 */
package com.tellerel.flnews.model;

/** Reply with a course detail. */
public class ResponseCourseDetailBean extends ResponseDataBean {
    private CourseDetailBean data;

    public CourseDetailBean getData() { return data; }
    public void setData(CourseDetailBean data) { this.data = data; }
}
