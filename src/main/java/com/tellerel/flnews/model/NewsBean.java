/*
 * Holds one row of a news list as the API sends it and tells the list adapter which row layout to
 * use. The fields are plain properties filled through the setters. The only logic is getItemType,
 * which reads the row kind from the nested TypeBean.
 */
package com.tellerel.flnews.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/** A news row: article (type 0), video (1), special (2) or the ad row (3). */
public class NewsBean extends JsonBean implements MultiItemEntity {
    private String id;
    private String newsId;
    private String title;
    private String summary;
    private String publishTime;
    /**
     * Primitive counts and the like flag start at 0 or false until a setter runs.
     */
    private int commentAmount;
    private int likeAmount;
    private boolean like;
    private int appStyle;
    private int specialModel;
    private String webviewUrl;
    /**
     * Source of the row kind for getItemType; when it is null the row counts as kind 0.
     */
    private TypeBean type;
    private ContentVdoUrlBean coverImg;
    private ContentVdoUrlBean backImg;
    private ContentVdoUrlBean vdoUrl;
    private String likeTime;
    private String author;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getNewsId() { return newsId; }
    public void setNewsId(String newsId) { this.newsId = newsId; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getSummary() { return summary; }
    public void setSummary(String summary) { this.summary = summary; }
    public String getPublishTime() { return publishTime; }
    public void setPublishTime(String publishTime) { this.publishTime = publishTime; }
    public int getCommentAmount() { return commentAmount; }
    public void setCommentAmount(int commentAmount) { this.commentAmount = commentAmount; }
    public int getLikeAmount() { return likeAmount; }
    public void setLikeAmount(int likeAmount) { this.likeAmount = likeAmount; }
    public boolean getLike() { return like; }
    public void setLike(boolean like) { this.like = like; }
    public int getAppStyle() { return appStyle; }
    public void setAppStyle(int appStyle) { this.appStyle = appStyle; }
    public int getSpecialModel() { return specialModel; }
    public void setSpecialModel(int specialModel) { this.specialModel = specialModel; }
    public String getWebviewUrl() { return webviewUrl; }
    public void setWebviewUrl(String webviewUrl) { this.webviewUrl = webviewUrl; }
    public TypeBean getType() { return type; }
    public void setType(TypeBean type) { this.type = type; }
    public ContentVdoUrlBean getCoverImg() { return coverImg; }
    public void setCoverImg(ContentVdoUrlBean coverImg) { this.coverImg = coverImg; }
    public ContentVdoUrlBean getBackImg() { return backImg; }
    public void setBackImg(ContentVdoUrlBean backImg) { this.backImg = backImg; }
    public ContentVdoUrlBean getVdoUrl() { return vdoUrl; }
    public void setVdoUrl(ContentVdoUrlBean vdoUrl) { this.vdoUrl = vdoUrl; }
    public String getLikeTime() { return likeTime; }
    public void setLikeTime(String likeTime) { this.likeTime = likeTime; }
    public String getAuthor() { return author; }
    public void setAuthor(String author) { this.author = author; }

    /**
     * The server's type value becomes the adapter view type unchanged, so {value: 2} gives 2, the
     * special row. A row whose type is null falls back to 0, the article layout. No range check is
     * made, so a value outside 0 to 3 reaches the adapter as it is.
     */
    @Override
    public int getItemType() { return type == null ? 0 : type.getValue(); }
}
