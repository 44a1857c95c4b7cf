package com.tellerel.flnews.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/** The logged-in user, kept as JSON under the "user" preference. */
public class UserBean implements MultiItemEntity {
    private String id;
    private String nickname;
    private String headImage;
    /**
     * Kept as server time text. DateUtils.formatDate shows it as a day.
     */
    private String vipExpire;
    private boolean haspwd;
    /** Public, as callers read it both as the property isVip and as isVip(). */
    public int isVip;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getNickname() { return nickname; }
    public void setNickname(String nickname) { this.nickname = nickname; }
    public String getHeadImage() { return headImage; }
    public void setHeadImage(String headImage) { this.headImage = headImage; }
    public String getVipExpire() { return vipExpire; }
    public void setVipExpire(String vipExpire) { this.vipExpire = vipExpire; }
    public boolean getHaspwd() { return haspwd; }
    public void setHaspwd(boolean haspwd) { this.haspwd = haspwd; }

    /**
     * Returns the stored int unchanged. No mapping to true or false happens here.
     */
    public int isVip() { return isVip; }

    @Override
    public int getItemType() { return 0; }
}
