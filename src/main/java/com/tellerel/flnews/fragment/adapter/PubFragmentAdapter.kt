/*
 * Binds news items to three row layouts in a multi-type list, where each item's view type picks
 * the layout registered in the init block. Each bind fills the title, a publish-time line and a
 * rounded cover image. It also sets a throttled click listener that opens a detail screen with the
 * item serialized as JSON. Type 0 rows switch between a small-image and a large-image section by
 * the item's appStyle. Type 1 rows show a video cover and open the video detail screen. Type 2
 * rows open the special-topic screen.
 */
package com.tellerel.flnews.fragment.adapter

import android.app.Activity
import android.content.Intent
import android.view.View
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tellerel.flnews.R
import com.tellerel.flnews.activity.SpecialActivity
import com.tellerel.flnews.activity.VideoDetailActivity
import com.tellerel.flnews.activity.WebNewsDetailActivity5
import com.tellerel.flnews.model.NewsBean
import com.tellerel.flnews.utils.ClickThrottle
import com.tellerel.flnews.utils.DateUtils
import com.tellerel.flnews.utils.ImageLoader
import kotlinx.android.synthetic.main.item_recycleview_type00.view.news_big_cove
import kotlinx.android.synthetic.main.item_recycleview_type00.view.news_image0
import kotlinx.android.synthetic.main.item_recycleview_type00.view.news_large
import kotlinx.android.synthetic.main.item_recycleview_type00.view.news_publish_time0
import kotlinx.android.synthetic.main.item_recycleview_type00.view.news_publish_time1
import kotlinx.android.synthetic.main.item_recycleview_type00.view.news_small
import kotlinx.android.synthetic.main.item_recycleview_type00.view.news_title0
import kotlinx.android.synthetic.main.item_recycleview_type00.view.news_title1
import kotlinx.android.synthetic.main.item_recycleview_type00.view.small_line
import kotlinx.android.synthetic.main.item_recycleview_type1.view.videoplayer_cove
import kotlinx.android.synthetic.main.item_recycleview_type2.view.news_image2
import kotlinx.android.synthetic.main.item_recycleview_type2.view.news_publish_time2
import kotlinx.android.synthetic.main.item_recycleview_type2.view.news_title2

class PubFragmentAdapter(context: Activity, data: MutableList<NewsBean>) :
    BaseMultiItemQuickAdapter<NewsBean, BaseViewHolder>(data) {

    /**
     * These view-type numbers must match the values that convert switches on, and the type each
     * NewsBean reports. A type with no registered layout has no row to inflate.
     */
    init {
        addItemType(0, R.layout.item_recycleview_type00)
        addItemType(1, R.layout.item_recycleview_type1)
        addItemType(2, R.layout.item_recycleview_type2)
    }


    /**
     * Called on every bind, including when a recycled row is reused for another item. For that
     * reason, visibility, text, image and click listener are all reassigned here rather than left
     * from the previous item.
     */
    override fun convert(helper: BaseViewHolder, item: NewsBean?) {
        // One rounded-corner transform with a radius of 10 pixels is built per bind and applied to
        // whichever image this row loads.
        val options = RequestOptions.bitmapTransform(RoundedCorners(10))
        when (helper.itemViewType) {
            0 -> {
                // An appStyle of 0 selects the small-image section. Any other value falls to the
                // large-image branch, and the two sections toggle their visibility opposite to
                // each other.
                if (item?.appStyle == 0){//小图
                    helper.itemView.news_small.visibility = View.VISIBLE
                    helper.itemView.small_line.visibility = View.VISIBLE
                    helper.itemView.news_large.visibility = View.GONE
                    helper.itemView.news_title0.text = item.title
                    // The time line gets a comment count appended only when it is positive. For
                    // example, commentAmount 3 gives the formatted time plus "  •  3评", while 0
                    // gives the formatted time alone.
                    helper.itemView.news_publish_time0.text = if (item.commentAmount>0){
                        DateUtils.formatTime(item.publishTime).toString()+"  •  "+item.commentAmount+"评"
                    }else{
                        DateUtils.formatTime(item.publishTime).toString()
                    }

                    // The listener captures this bind's item, so rebinding a recycled row replaces
                    // it with one for the new item. A launch happens only when
                    // ClickThrottle.isClickAllowed returns true.
                    helper.itemView.setOnClickListener {
                        if (ClickThrottle.isClickAllowed()){
                            helper.convertView.context.startActivity(Intent().apply {
                                setClass(helper.convertView.context,WebNewsDetailActivity5::class.java)
                                this.putExtra("id",item.id)
                                this.putExtra("news",item.toJson())
                            })
                        }
                    }

                    // The elvis fallback turns a null coverImg or a null content list into size 0,
                    // so all of these cases take the else branch.
                    if ((item.coverImg?.content?.size?:0)>0) {
                        // Only the first cover entry is used. A resize query is appended to
                        // request a reduced image for the small thumbnail slot.
                        val url1 = item.coverImg?.content!![0].url + "?x-oss-process=image/resize,h_640,w_360"
                        ImageLoader.with(helper.itemView.news_image0).load(url1).centerCrop()
                            .placeholder(R.mipmap.default_icon)
                            .error(R.mipmap.default_icon)
                            .apply(options)
                            .into(helper.itemView.news_image0)
                    }else{
                        // A load is still issued without a cover, so the recycled view's earlier
                        // image is replaced by the placeholder or error drawable.
                        ImageLoader.with(helper.itemView.news_image0).load("").centerCrop()
                            .placeholder(R.mipmap.default_icon)
                            .error(R.mipmap.default_icon)
                            .apply(options)
                            .into(helper.itemView.news_image0)
                    }

                }else{//大图
                    // The large section mirrors the small one but writes to its own title, time
                    // and cover views.
                    helper.itemView.news_small.visibility = View.GONE
                    helper.itemView.small_line.visibility = View.GONE
                    helper.itemView.news_large.visibility = View.VISIBLE
                    helper.itemView.news_title1.text = item?.title
                    // From here on item is asserted non-null, so the listener and image code below
                    // use it without safe calls.
                    helper.itemView.news_publish_time1.text = if (item!!.commentAmount>0){
                        DateUtils.formatTime(item.publishTime).toString() + "  •  " + item.commentAmount + "评"
                    }else{
                        DateUtils.formatTime(item.publishTime).toString()
                    }


                    helper.itemView.setOnClickListener {
                        if (ClickThrottle.isClickAllowed()){
                            helper.convertView.context.startActivity(Intent().apply {
                                setClass(helper.convertView.context, WebNewsDetailActivity5::class.java)
                                this.putExtra("id",item.id)
                                this.putExtra("news",item.toJson())
                            })
                        }
                    }

                    if ((item.coverImg?.content?.size?:0)>0) {
                        // Unlike the small and type-2 thumbnails, the large cover loads the first
                        // URL with no resize query appended.
                        val url = item.coverImg?.content!![0].url.toString()
                        ImageLoader.with(helper.itemView.news_big_cove).load(url).centerCrop()
                            .placeholder(R.mipmap.default_icon)
                            .error(R.mipmap.default_icon)
                            .apply(options)
                            .into(helper.itemView.news_big_cove)
                    }else{
                        ImageLoader.with(helper.itemView.news_big_cove).load("").centerCrop()
                            .placeholder(R.mipmap.default_icon)
                            .error(R.mipmap.default_icon)
                            .apply(options)
                            .into(helper.itemView.news_big_cove)
                    }
                }
            }
            // The title goes to the view named news_title1, and the cover image comes from the
            // cover list or, failing that, the first video entry.
            1 -> {
                helper.itemView.news_title1.text = item?.title//标题
                if (item?.coverImg != null){
                    if ((item.coverImg?.content?.size?:0)>0){
                        // Reached only when coverImg is non-null and its content list is
                        // non-empty, so the first entry exists.
                        val url = item.coverImg!!.content!![0].url.toString()
                        ImageLoader.with(helper.itemView.videoplayer_cove).load(url)
                            .placeholder(R.mipmap.default_big_icon)
                            .error(R.mipmap.default_big_icon)
                            .apply(options)
                            .into(helper.itemView.videoplayer_cove)
                    }else{
                        // When coverImg exists but its content list is empty, the row falls back
                        // to the first vdoUrl entry, so a video item with neither a cover nor a
                        // video entry shows the placeholder.
                        ImageLoader.with(helper.itemView.videoplayer_cove).load(item.vdoUrl?.content?.getOrNull(0)?.url ?: "")
                            .placeholder(R.mipmap.default_big_icon)
                            .error(R.mipmap.default_big_icon)
                            .apply(options)
                            .into(helper.itemView.videoplayer_cove)
                    }
                }else if (item?.vdoUrl != null){
                    // With no coverImg at all, the first vdoUrl entry is loaded instead, falling
                    // back to an empty URL when that list is null or empty. If both coverImg and
                    // vdoUrl are null, this row issues no image load.
                    ImageLoader.with(helper.itemView.videoplayer_cove).load(item.vdoUrl?.content?.getOrNull(0)?.url ?: "")
                        .placeholder(R.mipmap.default_big_icon)
                        .error(R.mipmap.default_big_icon)
                        .apply(options)
                        .into(helper.itemView.videoplayer_cove)
                }

                // Opens the video detail screen with the serialized item, a seekTime of 0 and the
                // item's id.
                helper.itemView.setOnClickListener {
                    if (ClickThrottle.isClickAllowed()){
                        helper.convertView.context.startActivity(Intent().apply {
                            setClass(helper.convertView.context,VideoDetailActivity::class.java)
                            this.putExtra("videoDetail", item?.toJson())
                            this.putExtra("seekTime", 0)
                            this.putExtra("id", item?.id)
                        })
                    }
                }
            }
            2 -> {
                // The title is shown after a fixed run of leading spaces.
                helper.itemView.news_title2.text = "           ".plus(item?.title)//标题
                // Same time-plus-comment-count rule as the type 0 rows.
                helper.itemView.news_publish_time2.text = if (item!!.commentAmount>0){
                    DateUtils.formatTime(item.publishTime).toString() + "  •  " + item.commentAmount + "评"
                }else{
                    DateUtils.formatTime(item.publishTime).toString()
                }

                // Same first-entry thumbnail rule with the resize query as the small type 0 image,
                // loaded into this layout's own image view.
                if ((item?.coverImg?.content?.size?:0)>0){
                    val url1 = item.coverImg?.content!![0].url+"?x-oss-process=image/resize,h_640,w_360"
                    ImageLoader.with(helper.itemView.news_image2).load(url1).centerCrop()
                        .placeholder(R.mipmap.default_icon)
                        .error(R.mipmap.default_icon)
                        .apply(options)
                        .into(helper.itemView.news_image2)
                }else{
                    ImageLoader.with(helper.itemView.news_image2).load("").centerCrop()
                        .placeholder(R.mipmap.default_icon)
                        .error(R.mipmap.default_icon)
                        .apply(options)
                        .into(helper.itemView.news_image2)
                }

                // Type 2 rows open SpecialActivity and pass only the serialized item under
                // "special", with no separate id extra.
                helper.itemView.setOnClickListener {
                    if (ClickThrottle.isClickAllowed()) {
                        helper.convertView.context.startActivity(Intent().apply {
                            setClass(helper.convertView.context,SpecialActivity::class.java)
                            this.putExtra("special",item?.toJson())
                        })
                    }
                }
            }
        }
    }

}
