/*
 * Holds a news or video item's detail as parsed from JSON: text, counters, the reader's like and
 * collect flags, and two image holders.
 */
package com.tellerel.flnews.model;

/** Detail of a news or video item, with the reader's collect and like state. */
public class DetailNews {
    private String id;
    private String title;
    private String contentHtml;
    /**
     * The publish time is kept as the raw string from the reply, not parsed.
     */
    private String publishTime;
    /**
     * The counters and flags are primitives, so missing JSON fields read as 0 or false.
     */
    private int likeAmount;
    private int commentAmount;
    private boolean collect;
    private boolean like;
    /**
     * Two separate media holders are kept, a cover and a back image, each read through its content
     * list.
     */
    private ContentVdoUrlBean coverImg;
    private ContentVdoUrlBean backImg;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getContentHtml() { return contentHtml; }
    public void setContentHtml(String contentHtml) { this.contentHtml = contentHtml; }
    public String getPublishTime() { return publishTime; }
    public void setPublishTime(String publishTime) { this.publishTime = publishTime; }
    public int getLikeAmount() { return likeAmount; }
    public void setLikeAmount(int likeAmount) { this.likeAmount = likeAmount; }
    public int getCommentAmount() { return commentAmount; }
    public void setCommentAmount(int commentAmount) { this.commentAmount = commentAmount; }
    public boolean getCollect() { return collect; }
    public void setCollect(boolean collect) { this.collect = collect; }
    public boolean getLike() { return like; }
    public void setLike(boolean like) { this.like = like; }
    public ContentVdoUrlBean getCoverImg() { return coverImg; }
    public void setCoverImg(ContentVdoUrlBean coverImg) { this.coverImg = coverImg; }
    public ContentVdoUrlBean getBackImg() { return backImg; }
    public void setBackImg(ContentVdoUrlBean backImg) { this.backImg = backImg; }
}
