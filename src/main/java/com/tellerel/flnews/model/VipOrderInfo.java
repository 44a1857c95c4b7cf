/*
 * Holds one VIP plan for the plan list: its id, its title and a price kept as text, plus a
 * selected flag for the list row.
 */
package com.tellerel.flnews.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/** A VIP plan that can be bought. */
public class VipOrderInfo implements MultiItemEntity {
    private String id;
    private String title;
    private String price;
    /**
     * Local selection flag; false until setSelected is called.
     */
    private boolean selected;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getPrice() { return price; }
    public void setPrice(String price) { this.price = price; }
    public boolean getSelected() { return selected; }
    public void setSelected(boolean selected) { this.selected = selected; }

    /**
     * Fixed at 0, so all plans share one row layout.
     */
    @Override
    public int getItemType() { return 0; }
}
