/*
 * Describes one column tab and turns it into the channel library's ChannelEntity, built from the
 * name and from whether fix equals 1. equals and hashCode compare only id, name, pageType and
 * linkUrl. Two columns that differ only in title, isAlone or fix therefore count as equal.
 */
package com.tellerel.flnews.model;

import com.trs.channellib.channel.channel.ChannelEntity;

import java.io.Serializable;
import java.util.Objects;

/** A column (tab) of the home, video or live pages; pageType picks the page shown for it. */
public class SubjectColumnBean implements Serializable, ChannelEntity.ChannelEntityCreater {
    private String id;
    private String name;
    private String title;
    private int pageType;
    private String linkUrl;
    private int isAlone;
    private int fix;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public int getPageType() { return pageType; }
    public void setPageType(int pageType) { this.pageType = pageType; }
    public String getLinkUrl() { return linkUrl; }
    public void setLinkUrl(String linkUrl) { this.linkUrl = linkUrl; }
    public int getIsAlone() { return isAlone; }
    public void setIsAlone(int isAlone) { this.isAlone = isAlone; }
    public int getFix() { return fix; }
    public void setFix(int fix) { this.fix = fix; }

    /**
     * Only fix == 1 passes true. A fix of 0, 2 or any other value passes false, with the entity
     * named by name.
     */
    @Override
    public ChannelEntity createChannelEntity() { return new ChannelEntity(name, fix == 1); }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SubjectColumnBean)) return false;
        SubjectColumnBean c = (SubjectColumnBean) o;
        return pageType == c.pageType && Objects.equals(id, c.id) && Objects.equals(name, c.name)
                && Objects.equals(linkUrl, c.linkUrl);
    }

    /**
     * Hashes the same four fields that equals compares, so equal columns always get equal hashes.
     */
    @Override
    public int hashCode() { return Objects.hash(id, name, pageType, linkUrl); }
}
