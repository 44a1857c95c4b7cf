/*
 * Holds one course row as parsed from JSON and hands it on as JSON through JsonBean. It reports
 * its list item type from the price type, so one list can use a different row layout for each
 * pricing kind.
 */
package com.tellerel.flnews.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/** A course of a list; pricType.value (1 VIP free, 2 free, 3 paid) is its item type. */
public class CourseBean extends JsonBean implements MultiItemEntity {
    private String id;
    private String title;
    /**
     * Two prices are kept side by side, the normal price and the VIP price, both as doubles.
     */
    private double price;
    private double priceVip;
    private TypeBean pricType;
    private int viewTimes;
    private ContentVdoUrlBean bannerImg;
    private ClLecturerDtoBean clLecturerDto;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public double getPrice() { return price; }
    public void setPrice(double price) { this.price = price; }
    public double getPriceVip() { return priceVip; }
    public void setPriceVip(double priceVip) { this.priceVip = priceVip; }
    public TypeBean getPricType() { return pricType; }
    public void setPricType(TypeBean pricType) { this.pricType = pricType; }
    public int getViewTimes() { return viewTimes; }
    public void setViewTimes(int viewTimes) { this.viewTimes = viewTimes; }
    public ContentVdoUrlBean getBannerImg() { return bannerImg; }
    public void setBannerImg(ContentVdoUrlBean bannerImg) { this.bannerImg = bannerImg; }
    public ClLecturerDtoBean getClLecturerDto() { return clLecturerDto; }
    public void setClLecturerDto(ClLecturerDtoBean clLecturerDto) { this.clLecturerDto = clLecturerDto; }

    /**
     * Returns 0 when pricType is absent, which is a value outside the three pricing kinds.
     */
    @Override
    public int getItemType() { return pricType == null ? 0 : pricType.getValue(); }
}
