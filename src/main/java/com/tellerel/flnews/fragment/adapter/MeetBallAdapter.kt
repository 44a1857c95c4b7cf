/*
 * Binds meet-ball events into list rows that show the name, start time, address, seat count,
 * status and the organizer's photo. Only item type 0 is registered, so every row inflates
 * meet_ball_item.
 */
package com.tellerel.flnews.fragment.adapter

import android.content.Context
import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tellerel.flnews.R
import com.tellerel.flnews.model.MeetBallBean
import com.tellerel.flnews.utils.CircleImageView
import com.tellerel.flnews.utils.DateUtils
import com.tellerel.flnews.utils.ImageLoader

class MeetBallAdapter(
    context: Context,
    data: MutableList<MeetBallBean>
) : BaseMultiItemQuickAdapter<MeetBallBean, BaseViewHolder>(data) {
    init {
        addItemType(0, R.layout.meet_ball_item)
    }

    override fun convert(helper: BaseViewHolder, item: MeetBallBean?) {
        val bean = item
        (helper.itemView.findViewById<View>(R.id.meet_ball_title) as TextView).text = bean?.name
        (helper.itemView.findViewById<View>(R.id.time) as TextView).text =
            DateUtils.formatActStartTime(bean?.actStartTime)
        (helper.itemView.findViewById<View>(R.id.address) as TextView).text = bean?.addrs
        (helper.itemView.findViewById<View>(R.id.user_sum) as TextView).text = "${bean?.joinsNumbers}/${bean?.actNumbers}"
        // Status 1 turns the status text red, and any other value, including null, makes it grey;
        // both branches set a colour, so recycled rows never keep the old one.
        when (bean?.status?.value) {
            1 -> {
                helper.itemView.findViewById<TextView>(R.id.state).setTextColor(helper.itemView.resources.getColor(R.color.ball_red_txt_color))
            }
            else -> {
                helper.itemView.findViewById<TextView>(R.id.state).setTextColor(helper.itemView.resources.getColor(R.color.color_666666))
            }
        }
        (helper.itemView.findViewById<View>(R.id.state) as TextView).text = bean?.status?.name.toString()
        // Adds an OSS resize query to the avatar URL to ask for a 360×360 image. The avatar
        // drawable shows while the photo loads and also if the load fails.
        ImageLoader.with(helper.itemView.findViewById<View>(R.id.organizer_photo) as CircleImageView)
            .load("${bean?.userProject?.headImage}?x-oss-process=image/resize,h_360,w_360")
            .centerCrop()
            .placeholder(R.mipmap.avatar) //占位符
            .error(R.mipmap.avatar)//出错符
            .into(helper.itemView.findViewById<View>(R.id.organizer_photo) as CircleImageView)
    }
}
