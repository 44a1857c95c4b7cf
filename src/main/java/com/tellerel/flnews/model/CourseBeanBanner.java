/*
 * Holds one course banner: an id, a title and an image holder, all read by BannerAdapter.
 */
package com.tellerel.flnews.model;

/** A banner of the ping-pong course page. */
public class CourseBeanBanner {
    private String id;
    private String title;
    /**
     * The banner image is read from the first entry of its content list.
     */
    private ContentVdoUrlBean bannerImg;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public ContentVdoUrlBean getBannerImg() { return bannerImg; }
    public void setBannerImg(ContentVdoUrlBean bannerImg) { this.bannerImg = bannerImg; }
}
