/*
 * Holds a lecturer's name, remark and head image as parsed from JSON. The course intro shows the
 * name and remark and takes the avatar from the first entry of headImg's content.
 */
package com.tellerel.flnews.model;

/** The lecturer of a course. */
public class ClLecturerDtoBean {
    private String name;
    private String remark;
    private ContentVdoUrlBean headImg;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getRemark() { return remark; }
    public void setRemark(String remark) { this.remark = remark; }
    public ContentVdoUrlBean getHeadImg() { return headImg; }
    public void setHeadImg(ContentVdoUrlBean headImg) { this.headImg = headImg; }
}
