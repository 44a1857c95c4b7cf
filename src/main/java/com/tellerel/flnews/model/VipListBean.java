/*
 * Holds the plan list in data, without the ok/msg envelope that other replies inherit.
 */
package com.tellerel.flnews.model;

import java.util.List;

/** Reply with the VIP plans. */
public class VipListBean {
    private List<VipOrderInfo> data;

    public List<VipOrderInfo> getData() { return data; }
    public void setData(List<VipOrderInfo> data) { this.data = data; }
}
