/*
 * Holds one live item as parsed from JSON and passes it between screens as JSON through JsonBean.
 * Its fixed item type of 0 lets one row layout serve every live, with the look chosen from
 * liveStatus.
 */
package com.tellerel.flnews.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/** A live programme or match. Its list item type is 0: the live lists register only type 0 and pick the look from liveStatus. */
public class LiveBean extends JsonBean implements MultiItemEntity {
    private String id;
    /**
     * Three separate ids are carried: the item id, a live id and a room id.
     */
    private String liveId;
    private String roomId;
    private String title;
    /**
     * Unlike the image holders of other beans, the cover is a plain URL string, so
     * BannerLiveAdapter loads it directly.
     */
    private String coverImg;
    private String startTime;
    private int vip;
    private TypeBean liveStatus;
    /**
     * A boxed Boolean, so it can be null when the JSON omits it.
     */
    private Boolean isReserve;
    /**
     * The stream and playback addresses are media holders, each read from its content list.
     */
    private ContentVdoUrlBean pullUrl;
    private ContentVdoUrlBean playbackUrl;
    private String anchor;
    private String desc;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getLiveId() { return liveId; }
    public void setLiveId(String liveId) { this.liveId = liveId; }
    public String getRoomId() { return roomId; }
    public void setRoomId(String roomId) { this.roomId = roomId; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getCoverImg() { return coverImg; }
    public void setCoverImg(String coverImg) { this.coverImg = coverImg; }
    public String getStartTime() { return startTime; }
    public void setStartTime(String startTime) { this.startTime = startTime; }
    public int getVip() { return vip; }
    public void setVip(int vip) { this.vip = vip; }
    public TypeBean getLiveStatus() { return liveStatus; }
    public void setLiveStatus(TypeBean liveStatus) { this.liveStatus = liveStatus; }
    /**
     * Returns the boxed value; using a null result as a primitive boolean throws a
     * NullPointerException.
     */
    public Boolean isReserve() { return isReserve; }
    public void setReserve(Boolean isReserve) { this.isReserve = isReserve; }
    public ContentVdoUrlBean getPullUrl() { return pullUrl; }
    public void setPullUrl(ContentVdoUrlBean pullUrl) { this.pullUrl = pullUrl; }
    public ContentVdoUrlBean getPlaybackUrl() { return playbackUrl; }
    public void setPlaybackUrl(ContentVdoUrlBean playbackUrl) { this.playbackUrl = playbackUrl; }
    public String getAnchor() { return anchor; }
    public void setAnchor(String anchor) { this.anchor = anchor; }
    public String getDesc() { return desc; }
    public void setDesc(String desc) { this.desc = desc; }

    /**
     * A constant 0 for every live item.
     */
    @Override
    public int getItemType() { return 0; }
}
