// Stand-in for BaseRecyclerViewAdapterHelper 2.x (not served): the item of a BaseMultiItemQuickAdapter names its type.
package com.chad.library.adapter.base.entity;

public interface MultiItemEntity {
    int getItemType();
}
