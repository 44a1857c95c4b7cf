/*
 * Binds live-match banners into cards and opens LiveDetailActivity when a card is tapped. Each
 * LiveBean fills one card with its title, start time and a status icon. convert sizes the card
 * only when more than one banner is shown. It then picks the icon from liveStatus in two passes,
 * and the second pass sets the final image. A new click listener is set on every bind, so it
 * always uses the bean bound last, and ClickThrottle limits how often it fires.
 */
package com.tellerel.flnews.fragment.adapter

import android.app.Activity
import android.content.Intent
import android.util.TypedValue
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tellerel.flnews.activity.LiveDetailActivity
import com.tellerel.flnews.R
import com.tellerel.flnews.model.LiveBean
import com.tellerel.flnews.utils.ClickThrottle
import com.tellerel.flnews.utils.DateUtils
import com.tellerel.flnews.utils.ScreenUtils
import com.tellerel.flnews.utils.logE

class MatchBannerAdapter(context: Activity, data: MutableList<LiveBean>) :
    BaseMultiItemQuickAdapter<LiveBean, BaseViewHolder>(data) {

    /**
     * All four item types use the same layout, so the type only keeps their view pools apart; the
     * look of each card comes from liveStatus in convert.
     */
    init {
        addItemType(0, R.layout.banner_match_layout)
        addItemType(1, R.layout.banner_match_layout)
        addItemType(2, R.layout.banner_match_layout)
        addItemType(3, R.layout.banner_match_layout)
    }

    override fun convert(helper: BaseViewHolder, item: LiveBean?) {
        val bean = item
        // With exactly one banner, the layout keeps its own size; otherwise each card is made
        // narrower than the screen so neighbours can show.
        if (data.size != 1) {
            val rl = helper.itemView.findViewById<FrameLayout>(R.id.root_view)
            // The 20dp value is converted to whole pixels before it is tripled; e.g. at density 3
            // that gives 60px × 3 = 180px, so a 1080px screen gets 900px cards, and the 153dp
            // height gives 459px.
            val width =
                ScreenUtils.getScreenWidth()-TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,20f,helper.convertView.context.resources.displayMetrics).toInt()*3
            val height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 153f, helper.convertView.context.resources.displayMetrics).toInt()
            val lp = LinearLayoutCompat.LayoutParams(width, height)
            rl.layoutParams = lp
        }
        // A null or empty start time shows a fixed placeholder text, and DateUtils is called only
        // when a time exists.
        val mItemView = helper.itemView
        (mItemView.findViewById<View>(R.id.game_title) as TextView).text = bean?.title.toString()
        (helper.itemView.findViewById<View>(R.id.start_time) as TextView).text =
            bean!!.startTime.let { time ->
                if (time.isNullOrEmpty()) {
                    "缺少时间数据"
                } else {
                    DateUtils.formatStartTime(time).toString()
                }
            }
        // Any status other than 0–3, or none at all, leaves the icon and its enabled state as the
        // recycled view last had them.
        when (bean.liveStatus?.value) {
            0 -> {
                helper.itemView.findViewById<ImageView>(R.id.live_state).setImageResource(R.mipmap.zhibozhong)
                helper.itemView.findViewById<ImageView>(R.id.live_state).isEnabled = false
            }
            1 -> helper.itemView.findViewById<ImageView>(R.id.live_state)
                .setImageResource(R.mipmap.video_unbook_icon)
            2 -> {
                helper.itemView.findViewById<ImageView>(R.id.live_state).setImageResource(R.mipmap.live_finish)
                helper.itemView.findViewById<ImageView>(R.id.live_state).isEnabled = false
            }
            3 -> {
                helper.itemView.findViewById<ImageView>(R.id.live_state).setImageResource(R.mipmap.video_review_icon)
                helper.itemView.findViewById<ImageView>(R.id.live_state).isEnabled = false
            }
        }

        // Runs after the first pass, so its image is the one shown; for status 1 that is yugao,
        // not video_unbook_icon.
        when (bean?.liveStatus?.value) {
            0 ->helper.itemView.findViewById<ImageView>(R.id.live_state).setImageResource(R.mipmap.zhibozhong)
            1 ->helper.itemView.findViewById<ImageView>(R.id.live_state).setImageResource(R.mipmap.yugao)
            2 -> helper.itemView.findViewById<ImageView>(R.id.live_state).setImageResource(R.mipmap.live_finish)
            3 ->helper.itemView.findViewById<ImageView>(R.id.live_state).setImageResource(R.mipmap.video_review_icon)
        }
        helper.itemView.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                if (ClickThrottle.isClickAllowed()){
                    // Only the first pull URL is passed. If there is none, the extra is null.
                    var pullUrl: String? = bean.pullUrl?.content?.firstOrNull()?.url?.toString()
                    logE(bean)
                    // Uses the item view's context to start the activity.
                    val context = helper.itemView.context
                    val intent = Intent()
                    intent.setClass(helper.itemView.context, LiveDetailActivity::class.java)
                    intent.putExtra("ROOM_ID", bean.roomId)
                    intent.putExtra("liveUrl", pullUrl)
                    // The full bean is sent as JSON, so the detail screen gets it without another
                    // lookup; liveState may be null.
                    intent.putExtra("liveBean", bean.toJson())
                    intent.putExtra("liveState",bean.liveStatus?.value ?: null)
                    context.startActivity(intent)
                }
            }

        })

    }


}
