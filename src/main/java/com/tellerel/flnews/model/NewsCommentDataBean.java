/*
 * Holds one comment or reply as the comment lists receive it: its text, the author's name and
 * avatar, the time, and the like and reply counts. getItemType is fixed at 0, so every comment
 * uses one adapter layout.
 */
package com.tellerel.flnews.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/** A comment (or reply) on news, a course or a meet-ball game. */
public class NewsCommentDataBean extends JsonBean implements MultiItemEntity {
    private String id;
    private String content;
    private String nickName;
    private String headImage;
    private String createTime;
    /**
     * The like state and likeCount are separate fields, so setting one leaves the other unchanged.
     */
    private boolean like;
    private int likeCount;
    private int contentCount;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public String getNickName() { return nickName; }
    public void setNickName(String nickName) { this.nickName = nickName; }
    public String getHeadImage() { return headImage; }
    public void setHeadImage(String headImage) { this.headImage = headImage; }
    public String getCreateTime() { return createTime; }
    public void setCreateTime(String createTime) { this.createTime = createTime; }
    public boolean getLike() { return like; }
    public void setLike(boolean like) { this.like = like; }
    public int getLikeCount() { return likeCount; }
    public void setLikeCount(int likeCount) { this.likeCount = likeCount; }
    public int getContentCount() { return contentCount; }
    public void setContentCount(int contentCount) { this.contentCount = contentCount; }

    /**
     * Always 0, so comments and replies are not told apart by view type.
     */
    @Override
    public int getItemType() { return 0; }
}
