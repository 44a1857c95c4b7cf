/*
 * Holds a course's detail as parsed from JSON. CourseIntroFragment binds the title, lecturer, HTML
 * body and like and collect state from it.
 */
package com.tellerel.flnews.model;

/** Detail of a course, with the reader's collect and like state. */
public class CourseDetailBean {
    private String id;
    private String title;
    /**
     * This is an HTML fragment; the intro wraps it in an html/body document before loading it into
     * a WebView.
     */
    private String contentHtml;
    private ContentVdoUrlBean bannerImg;
    private ClLecturerDtoBean clLecturerDto;
    /**
     * collect and like default to false and likeAmount to 0 when the JSON leaves them out, because
     * they are primitive fields.
     */
    private boolean collect;
    private boolean like;
    private int likeAmount;
    private int viewTimes;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getContentHtml() { return contentHtml; }
    public void setContentHtml(String contentHtml) { this.contentHtml = contentHtml; }
    public ContentVdoUrlBean getBannerImg() { return bannerImg; }
    public void setBannerImg(ContentVdoUrlBean bannerImg) { this.bannerImg = bannerImg; }
    public ClLecturerDtoBean getClLecturerDto() { return clLecturerDto; }
    public void setClLecturerDto(ClLecturerDtoBean clLecturerDto) { this.clLecturerDto = clLecturerDto; }
    public boolean getCollect() { return collect; }
    public void setCollect(boolean collect) { this.collect = collect; }
    public boolean getLike() { return like; }
    public void setLike(boolean like) { this.like = like; }
    public int getLikeAmount() { return likeAmount; }
    public void setLikeAmount(int likeAmount) { this.likeAmount = likeAmount; }
    public int getViewTimes() { return viewTimes; }
    public void setViewTimes(int viewTimes) { this.viewTimes = viewTimes; }
}
