/*
 * Opens the video detail screen from a list row and keeps that row in step with like changes made
 * on the detail screen. The click passes the item JSON, its id and the row player's current
 * position. It then registers a callback on VideoDetailActivity that writes the returned like flag
 * and count into the same NewsBean and into the row's like icon and counter.
 */
package com.tellerel.flnews.fragment

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import cn.jzvd.JzvdStd
import com.chad.library.adapter.base.BaseViewHolder
import com.tellerel.flnews.R
import com.tellerel.flnews.activity.VideoDetailActivity
import com.tellerel.flnews.activity.listener.BooleanIntListener
import com.tellerel.flnews.model.NewsBean
import com.tellerel.flnews.utils.ClickThrottle

class OpenVideoDetailListener(private val helper: BaseViewHolder?, private val bean: NewsBean?) : View.OnClickListener {

    override fun onClick(v: View) {
        if (ClickThrottle.isClickAllowed()) {
            val context = helper!!.convertView.context
            val intent = Intent()
            intent.setClass(helper.convertView.context, VideoDetailActivity::class.java)
            intent.putExtra("videoDetail", bean?.toJson())
            // seekTime is read from the row's videoplayer view, which must exist in the row layout
            // and be a JzvdStd, or the cast throws.
            intent.putExtra("seekTime", (helper.itemView.findViewById<View>(R.id.videoplayer) as JzvdStd).currentPositionWhenPlaying)
            intent.putExtra("id", bean?.id)
            context.startActivity(intent)

            // The callback captures this helper and bean. When it fires, bean must be non-null,
            // and the icon and count are written into helper's item view.
            VideoDetailActivity.setVideoLikeCountRefresh(object : BooleanIntListener {
                override fun onBooleanIntChanged(value: Boolean, second: Int) {
                    bean!!.like = value
                    bean.likeAmount = second
                    helper.itemView.findViewById<ImageView>(R.id.like_good).setImageResource(if (bean?.like!!) R.mipmap.liked_small else R.mipmap.like_small)
                    helper.itemView.findViewById<TextView>(R.id.like_count).text = (bean?.likeAmount!!).toString()
                }

            })
        }
    }

}
