package com.tellerel.flnews.utils

import com.chad.library.adapter.base.loadmore.LoadMoreView
import com.tellerel.flnews.R

/**
 * Load-more row of the comment lists: a spinner while a page loads, "没有更多数据" at the end.
 */
class LoadMoreStatusView : LoadMoreView() {
    override fun getLayoutId() = R.layout.tk_loadmore

    override fun getLoadingViewId() = R.id.iv_loading

    /**
     * R.id.tv is the view shown once no page is left.
     */
    override fun getLoadEndViewId() = R.id.tv
}
