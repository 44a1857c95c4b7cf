/*
 * Holds one chapter row of a course as parsed from JSON, together with selection fields the list
 * can set. Its list item type is whatever viewType holds.
 */
package com.tellerel.flnews.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/** A chapter (video) of a course; viewType picks its row layout. */
public class CourseVideoBean implements MultiItemEntity {
    private String id;
    private String title;
    /**
     * A primitive int, so it reads 0 when the JSON has no freeTimes.
     */
    private int freeTimes;
    private double price;
    private double priceVip;
    private TypeBean pricType;
    private TypeBean viewState;
    /**
     * Three selection fields hold state with no logic in this class; each defaults to false or 0.
     */
    private boolean selected;
    private boolean selectedPlay;
    private int selectedState;
    private int viewType;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public int getFreeTimes() { return freeTimes; }
    public void setFreeTimes(int freeTimes) { this.freeTimes = freeTimes; }
    public double getPrice() { return price; }
    public void setPrice(double price) { this.price = price; }
    public double getPriceVip() { return priceVip; }
    public void setPriceVip(double priceVip) { this.priceVip = priceVip; }
    public TypeBean getPricType() { return pricType; }
    public void setPricType(TypeBean pricType) { this.pricType = pricType; }
    public TypeBean getViewState() { return viewState; }
    public void setViewState(TypeBean viewState) { this.viewState = viewState; }
    public boolean getSelected() { return selected; }
    public void setSelected(boolean selected) { this.selected = selected; }
    public boolean getSelectedPlay() { return selectedPlay; }
    /**
     * Returns the same field as getSelectedPlay, so either accessor name reads one value.
     */
    public boolean isSelectedPlay() { return selectedPlay; }
    public void setSelectedPlay(boolean selectedPlay) { this.selectedPlay = selectedPlay; }
    public int getSelectedState() { return selectedState; }
    public void setSelectedState(int selectedState) { this.selectedState = selectedState; }
    public int getViewType() { return viewType; }
    public void setViewType(int viewType) { this.viewType = viewType; }

    /**
     * viewType defaults to 0 unless it is set or present in the JSON, so an untouched row reports
     * type 0.
     */
    @Override
    public int getItemType() { return viewType; }
}
