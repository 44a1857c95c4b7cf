/*
 * Binds replay rows from LiveBean items into review_item, showing a formatted start time and a
 * cover image that falls back to a default icon while loading or after a failure.
 */
package com.tellerel.flnews.fragment.adapter

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tellerel.flnews.R
import com.tellerel.flnews.fragment.AnchorFragment
import com.tellerel.flnews.model.LiveBean
import com.tellerel.flnews.utils.DateUtils
import com.tellerel.flnews.utils.ImageLoader
import kotlinx.android.synthetic.main.review_item.view.*

class ReviewAdapter(var context: AnchorFragment, data: List<LiveBean>) : BaseMultiItemQuickAdapter<LiveBean, BaseViewHolder>(data) {

    init {
        addItemType(0, R.layout.review_item)
    }

    override fun convert(helper: BaseViewHolder, bean: LiveBean?) {
        // An empty start time leaves the label blank, while a null bean or start time throws at
        // the !!.
        helper.itemView.live_time.text = if (bean?.startTime!!.isNotEmpty()) DateUtils.formatTime(bean?.startTime) else ""
        ImageLoader.with(helper.itemView.cover).load(bean?.coverImg).centerCrop().placeholder(R.mipmap.default_icon).error(R.mipmap.default_icon).into(helper.itemView.cover)
    }

}
