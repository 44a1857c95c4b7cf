/*
 * Binds recommended live-stream rows into live_recommend_item, showing each LiveBean's title and
 * cover image, with a default icon shown while loading or after a failed load.
 */
package com.tellerel.flnews.fragment.adapter

import android.view.View
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tellerel.flnews.R
import com.tellerel.flnews.fragment.AnchorFragment
import com.tellerel.flnews.model.LiveBean
import com.tellerel.flnews.utils.ImageLoader
import kotlinx.android.synthetic.main.live_recommend_item.view.*

class LiveRecommendAdapter(var context: AnchorFragment, data: List<LiveBean>) : BaseMultiItemQuickAdapter<LiveBean, BaseViewHolder>(data) {

    init {
        addItemType(0, R.layout.live_recommend_item)
    }

    override fun convert(helper: BaseViewHolder, bean: LiveBean?) {
        helper.itemView.title.text = bean?.title
        // The title is made visible on every bind, so a reused row always shows it.
        helper.itemView.title.visibility = View.VISIBLE
        ImageLoader.with(helper.itemView.cover).load(bean?.coverImg).centerCrop().placeholder(R.mipmap.default_icon).error(R.mipmap.default_icon).into(helper.itemView.cover)
    }
}
