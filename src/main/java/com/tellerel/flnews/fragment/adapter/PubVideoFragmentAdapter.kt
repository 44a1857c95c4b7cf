/*
 * Binds a list of news items to rows of three kinds: plain news (type 0), video (type 1) and
 * special album (type 2). All three kinds use one shared layout. convert picks a branch from the
 * row's view type and fills that branch's views by id. It loads cover images through ImageLoader
 * and attaches a click listener that opens a detail screen. Each listener keeps the holder and
 * bean from bind time. It reads the context and the player state only when the row is tapped.
 */
package com.tellerel.flnews.fragment.adapter

import android.app.Activity
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.LinearLayoutCompat

import cn.jzvd.JzvdStd

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tellerel.flnews.R
import com.tellerel.flnews.activity.SpecialActivity
import com.tellerel.flnews.activity.VideoDetailActivity
import com.tellerel.flnews.activity.WebNewsDetailActivity5
import com.tellerel.flnews.model.NewsBean
import com.tellerel.flnews.utils.DateUtils
import com.tellerel.flnews.utils.ImageLoader
import com.tellerel.flnews.utils.ScreenUtils

import android.content.Intent

class PubVideoFragmentAdapter(context: Activity, data: MutableList<NewsBean>) :
    BaseMultiItemQuickAdapter<NewsBean, BaseViewHolder>(data) {
    /**
     * All three types inflate the same layout, so that layout must contain every view each branch
     * looks up by id (the suffixes 0, 1 and 2 and the player); a missing view would be null when
     * its text is set.
     */
    init {
        addItemType(0, R.layout.item_video_recycleview_type)
        addItemType(1, R.layout.item_video_recycleview_type)
        addItemType(2, R.layout.item_video_recycleview_type)
    }

    override fun convert(helper: BaseViewHolder, bean: NewsBean?) {
        // The view type comes from each NewsBean's item type through BaseMultiItemQuickAdapter; a
        // type other than 0, 1 or 2 binds nothing.
        when (helper.itemViewType) {
            0 -> {
                //新闻
                val ldp = ScreenUtils.getScreenWidth()
                // The card is the screen width minus 10dp of margin on each side, in pixels, with
                // a 16:9 height. For example, a 1080px screen at density 3 gives 1080 - 30*2 =
                // 1020 wide and 1020*9/16 = 573 high (integer division).
                val wid = ldp - (TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    10F,
                    helper.convertView.context.resources.displayMetrics
                ).toInt()) * 2
                helper.itemView.findViewById<LinearLayoutCompat>(R.id.root_layout).layoutParams =
                    LinearLayoutCompat.LayoutParams(wid, wid * 9 / 16)
                helper.itemView.findViewById<TextView>(R.id.news_title0).text = bean?.title

                // With a comment count above zero, the count is appended to the formatted time,
                // e.g. 12 comments gives the time followed by "  •  12评"; otherwise only the
                // formatted time is shown.
                helper.itemView.findViewById<TextView>(R.id.news_publish_time0).text =
                    if (bean!!.commentAmount > 0) {
                        DateUtils.formatPublishTime(bean.publishTime) + "  •  " + bean.commentAmount + "评"
                    } else {
                        DateUtils.formatPublishTime(bean.publishTime).toString()
                    }
                //添加监听
                helper.itemView.setOnClickListener(WebNewsClickListener(helper, bean))

                // Counts the cover images, treating a null cover or a null content list as 0; only
                // the first image is ever loaded.
                val size: Int = if (bean.coverImg != null){
                    if (bean.coverImg!!.content!= null){
                        (bean.coverImg!!.content)!!.size
                    } else {
                        0
                    }
                } else {
                    0
                }
                // Both branches issue a load into the same image view with the same placeholder
                // and error image, so a recycled holder is always re-bound.
                if (size > 0) {
                    ImageLoader.with(helper.itemView.findViewById<ImageView>(R.id.news_image0)).load(
                        bean.coverImg!!.content!![0].url.toString()
                    ).centerCrop().placeholder(R.mipmap.default_icon).error(R.mipmap.default_icon)
                        .into(helper.itemView.findViewById<ImageView>(R.id.news_image0))
                } else {
                    ImageLoader.with(helper.itemView.findViewById<ImageView>(R.id.news_image0)).load(
                        ""
                    ).centerCrop().placeholder(R.mipmap.default_icon).error(R.mipmap.default_icon)
                        .into(helper.itemView.findViewById<ImageView>(R.id.news_image0))
                }

            }

            2 -> {
                //专辑
                helper.itemView.findViewById<TextView>(R.id.news_title2).text = "           ${bean?.title}"
                // Same time and comment-count text as the news row, written to this row's own view
                // ids.
                helper.itemView.findViewById<TextView>(R.id.news_publish_time2).text =
                    if (bean!!.commentAmount > 0) {
                        DateUtils.formatPublishTime(bean.publishTime) + "  •  " + bean.commentAmount + "评"
                    } else {
                        DateUtils.formatPublishTime(bean.publishTime).toString()
                    }
                val size: Int
                if (bean.coverImg != null){
                    if (bean.coverImg!!.content != null){
                        size = (bean.coverImg!!.content)!!.size
                    } else {
                        size = 0
                    }
                } else {
                    size = 0
                }
                // As in the news branch, only the first cover image is used, and default_icon
                // serves as both placeholder and error image.
                if (size > 0) {
                    ImageLoader.with(helper.itemView.findViewById<ImageView>(R.id.news_image2)).load(
                        (bean.coverImg!!.content)!![0].url.toString()
                    ).centerCrop().placeholder(R.mipmap.default_icon).error(R.mipmap.default_icon)
                        .into(helper.itemView.findViewById<ImageView>(R.id.news_image2))
                } else {
                    ImageLoader.with(helper.itemView.findViewById<ImageView>(R.id.news_image2)).load(
                        ""
                    ).centerCrop().placeholder(R.mipmap.default_icon).error(R.mipmap.default_icon)
                        .into(helper.itemView.findViewById<ImageView>(R.id.news_image2))
                }
                //添加监听
                helper.itemView.setOnClickListener(SpecialClickListener(helper, bean))
            }

            // The video row has no branch comment of its own. It shows title, like and comment
            // counts, a poster, and a player prepared with the first video URL.
            1 -> {
                helper.itemView.findViewById<TextView>(R.id.news_title1).text = bean?.title
                helper.itemView.findViewById<TextView>(R.id.like_count).text =
                    bean?.likeAmount.toString()
                helper.itemView.findViewById<TextView>(R.id.comment_count_text).text =
                    bean?.commentAmount.toString()
                helper.itemView.findViewById<ImageView>(R.id.share_news)
                    .setOnClickListener(BlankClickListener)
                var size: Int
                // Poster source order: the first cover image if any exists, else the first video
                // URL, else an empty string; the error image here is default_big_icon.
                if (bean?.coverImg != null) {
                    if (bean.coverImg != null){
                        if (bean.coverImg!!.content != null){
                            size = (bean.coverImg!!.content)!!.size
                        } else {
                            size = 0
                        }
                    } else {
                        size = 0
                    }
                    if (size > 0) {
                        ImageLoader.with(helper.itemView.findViewById<JzvdStd>(R.id.videoplayer).posterImageView)
                            .load(bean.coverImg!!.content!![0].url.toString()).error(R.mipmap.default_big_icon)
                            .into(helper.itemView.findViewById<JzvdStd>(R.id.videoplayer).posterImageView)
                    } else {
                        ImageLoader.with(helper.itemView.findViewById<JzvdStd>(R.id.videoplayer).posterImageView)
                            .load(bean.vdoUrl?.content?.firstOrNull()?.url ?: "")
                            .error(R.mipmap.default_big_icon)
                            .into(helper.itemView.findViewById<JzvdStd>(R.id.videoplayer).posterImageView)
                    }
                } else {
                    // Without a cover the poster is loaded only when vdoUrl is present, and no
                    // error image is set on this path.
                    if (bean?.vdoUrl != null) {
                        ImageLoader.with(helper.itemView.findViewById<JzvdStd>(R.id.videoplayer).posterImageView)
                            .load(bean.vdoUrl?.content?.firstOrNull()?.url ?: "")
                            .into(helper.itemView.findViewById<JzvdStd>(R.id.videoplayer).posterImageView)
                    }
                }

                // size is reused here to count video URLs; the player is set up only when at least
                // one exists.
                if (bean?.vdoUrl != null) {
                    if (bean.vdoUrl!!.content != null){
                        size = (bean.vdoUrl!!.content)!!.size
                    } else {
                        size = 0
                    }
                } else {
                    size = 0
                }
                if (size > 0) {
                    // Only the first video URL is played; the title passed to the player is empty.
                    val url: String? = bean?.vdoUrl?.content!![0].url
                    helper.itemView.findViewById<JzvdStd>(R.id.videoplayer)
                        .setUp(url, "", 0)
                    // Stores the row's adapter position on the player at bind time, so it tracks
                    // the row this holder currently shows.
                    helper.itemView.findViewById<JzvdStd>(R.id.videoplayer).positionInList = helper.adapterPosition
                }

                helper.itemView.findViewById<ImageView>(R.id.share_news)
                    .setOnClickListener(IgnoreClickListener)
                // The whole row opens the video detail screen; taps on the share icon are taken by
                // its own listener instead.
                helper.itemView.setOnClickListener(VideoDetailClickListener(helper, bean))
            }
        }
    }

    /**
     * Opens WebNewsDetailActivity5 with the news id and the whole bean as JSON under "id" and
     * "news"; the context comes from the holder's view at click time.
     */
    private class WebNewsClickListener(val helper: BaseViewHolder, val bean: NewsBean?) : View.OnClickListener{
        override fun onClick(v: View?) {
            val context = helper.convertView.context
            val intent = Intent()
            intent.setClass(helper.convertView.context, WebNewsDetailActivity5::class.java)
            intent.putExtra("id", bean?.id)
            intent.putExtra("news", bean?.toJson())
            context.startActivity(intent)
        }
    }

    /**
     * Opens VideoDetailActivity with the bean as JSON, the id, and the player's position under
     * "seekTime".
     */
    private class VideoDetailClickListener(private val helper: BaseViewHolder, val bean: NewsBean?) : View.OnClickListener{
        override fun onClick(v: View?) {
            val context = helper.convertView.context
            val intent = Intent()
            intent.setClass(helper.convertView.context, VideoDetailActivity::class.java)
            intent.putExtra("videoDetail", bean?.toJson())
            // The position is read when the row is tapped, not when it was bound, so it reflects
            // how far the inline player has played.
            intent.putExtra(
                "seekTime",
                helper.itemView.findViewById<JzvdStd>(R.id.videoplayer).currentPositionWhenPlaying
            )
            intent.putExtra("id", bean?.id)
            context.startActivity(intent)
        }
    }

    /**
     * Opens SpecialActivity with the album bean serialized under "special"; no id extra is sent.
     */
    private class SpecialClickListener(private val helper: BaseViewHolder, val bean: NewsBean?) : View.OnClickListener{
        override fun onClick(v: View?) {
            val context = helper.convertView.context
            val intent = Intent()
            intent.setClass(helper.convertView.context, SpecialActivity::class.java)
            intent.putExtra("special", bean?.toJson())
            context.startActivity(intent)
        }
    }

    /**
     * Does nothing on click. Setting it still makes the share icon clickable, so a tap there is
     * consumed by the icon and does not reach the row's listener.
     */
    private object IgnoreClickListener : View.OnClickListener{
        override fun onClick(v: View?) {

        }

    }

    /**
     * Also a no-op; in the video branch it is set on the share icon before IgnoreClickListener,
     * which then takes its place.
     */
    private object BlankClickListener : View.OnClickListener{
        override fun onClick(v: View?) {

        }

    }
}
