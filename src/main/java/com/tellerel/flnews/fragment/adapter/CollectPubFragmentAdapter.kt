/*
 * Shows a user's collected items in a RecyclerView, with one of three row layouts chosen by each
 * item's type: articles (0), videos (1) and specials (2). convert fills each row and attaches
 * click listeners that open the matching detail screen, passing the item as JSON. Article and
 * video rows sit in a swipe menu whose delete button posts a cancel request. On success the item
 * is removed from the adapter's shared data list, every row is redrawn and the menu is closed; on
 * failure a toast shows the server message or code. Each listener holds the view holder and item
 * captured when the row was bound.
 */
package com.tellerel.flnews.fragment.adapter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import com.google.gson.Gson
import cn.jzvd.JzvdStd
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tellerel.flnews.R
import com.tellerel.flnews.activity.SpecialActivity
import com.tellerel.flnews.activity.VideoDetailActivity
import com.tellerel.flnews.activity.WebNewsDetailActivity5
import com.tellerel.flnews.model.BaseData
import com.tellerel.flnews.model.NewsBean
import com.tellerel.flnews.model.RequestCollect
import com.tellerel.flnews.model.ResponseDataBean
import com.tellerel.flnews.model.UserBean
import com.tellerel.flnews.net.HttpManager
import com.tellerel.flnews.net.ResultCallback
import com.tellerel.flnews.utils.DateUtils
import com.tellerel.flnews.utils.ImageLoader
import com.tellerel.flnews.utils.SPUtils
import com.tellerel.flnews.utils.logE
import com.mcxtzhang.swipemenulib.SwipeMenuLayout
import okhttp3.Request

class CollectPubFragmentAdapter(context: Activity, data: MutableList<NewsBean>) : BaseMultiItemQuickAdapter<NewsBean, BaseViewHolder>(data) {

    init {
        // Types 0 and 1 use collect layouts that contain the swipe menu and delete button read in
        // convert; type 2 uses a layout without them, and its branch sets no delete handler.
        addItemType(0,R.layout.collect_item_recycleview_type0)
        addItemType(1,R.layout.collect_item_recycleview_type1)
        addItemType(2,R.layout.item_recycleview_type2)
    }

    /**
     * 取消视频收藏
     */
    private fun cancelVideoCollect(helper: BaseViewHolder, item: NewsBean?, swipeMenuLayout: SwipeMenuLayout) {
        // Reads the logged-in user from shared preferences as JSON; user.id is read without a null
        // check, so a stored user must exist before delete is tapped.
        val user = Gson().fromJson("${SPUtils.instance[helper.itemView.context, "user", ""]}", UserBean::class.java)

        // item and its newsId must be non-null, because the !! throws before any request is sent;
        // the body is the JSON of the news id together with the user id.
        val tag = RequestCollect(item?.newsId!!, user.id)
        val rBody = Gson().toJson(tag)

        // The request runs asynchronously, so the list may change or the row may be rebound before
        // this callback runs.
        HttpManager.postJsonAsync("https://api.newsapp.example/sport-api/news/cancelCollect", rBody, object : ResultCallback<BaseData>() {
            override fun onError(request: Request, exception: Exception) {
                // A network failure is only logged: the item stays in the list and the swipe menu
                // stays open.
                logE(exception)
            }

            override fun onResponse(response: BaseData) {
                logE(response.data)
                // Success is checked at two levels, first the code in BaseData and then the ok
                // flag inside the JSON string in data; for example, code 200 with ok false toasts
                // result.msg, and code 500 toasts "500".
                if (response.code == 200) {
                    // data must be a String holding JSON; any other type makes this cast throw
                    // inside the callback.
                    val result = Gson().fromJson(response.data as String, ResponseDataBean::class.java)
                    if (result.ok) {
                        // The row is found by the item sent to the server, so rows shifting
                        // meanwhile do not change which item is removed.
                        data.remove(item)
                        // Redraws the whole list rather than reporting a single removed row, so
                        // every visible row is bound again.
                        notifyDataSetChanged()
                        // The menu is closed only on this success path; on every failure path it
                        // stays open.
                        swipeMenuLayout.quickClose()
                    } else {
                        ToastUtils.showShort("${result.msg}")
                    }
                } else {
                    ToastUtils.showShort("${response.code}")
                }
            }
        })
    }

    /**
     * 取消收藏
     */
    private fun cancelCollect(helper: BaseViewHolder, item: NewsBean?, swipeMenuLayout: SwipeMenuLayout) {
        // Uses the same endpoint, request body and result handling as cancelVideoCollect; which of
        // the two runs depends only on the row type that calls it (type 0 calls
        // cancelVideoCollect, type 1 calls this).
        val user = Gson().fromJson("${SPUtils.instance[helper.itemView.context, "user", ""]}", UserBean::class.java)

        val tag = RequestCollect(item?.newsId!!, user.id)
        val rBody = Gson().toJson(tag)

        HttpManager.postJsonAsync("https://api.newsapp.example/sport-api/news/cancelCollect", rBody, object : ResultCallback<BaseData>() {
            override fun onError(request: Request, exception: Exception) {
                logE(exception)
            }

            override fun onResponse(response: BaseData) {
                logE(response.data)
                if (response.code == 200) {
                    val result = Gson().fromJson(response.data as String, ResponseDataBean::class.java)
                    if (result.ok) {
                        // Same as the video path: the item sent to the server is removed,
                        // wherever it now sits in the list.
                        data.remove(item)
                        notifyDataSetChanged()
                        swipeMenuLayout.quickClose()
                    } else {
                        ToastUtils.showShort("${result.msg}")
                    }
                } else {
                    ToastUtils.showShort("${response.code}")
                }
            }
        })
    }

    override fun convert(helper: BaseViewHolder, item: NewsBean?) {
        // Rounds the corners of article and special thumbnails by 10 pixels; it is built again on
        // every bind.
        val requestOptions = RequestOptions.bitmapTransform(RoundedCorners(10))
        // Only view types 0, 1 and 2 have branches, so a row of any other type gets no text,
        // images or listeners.
        when (helper.itemViewType) {
            0 -> {
                helper.itemView.findViewById<TextView>(R.id.news_title0).text = item?.title

                // From here on item must be non-null, because of the !!; for example, 12 comments
                // gives "<formatted time>  •  12评", and 0 comments gives only the formatted time.
                helper.itemView.findViewById<TextView>(R.id.news_publish_time0).text = if (item!!.commentAmount > 0)
                    "${DateUtils.formatTime(item.publishTime)}  •  ${item.commentAmount}评"
                else
                    "${DateUtils.formatTime(item.publishTime)}"

                //删除收藏
                helper.itemView.findViewById<Button>(R.id.btnDelete0).setOnClickListener {
                    // The swipe menu is looked up when the button is tapped, in the holder's
                    // current item view, and is closed after a successful cancel.
                    cancelVideoCollect(helper, item, helper.itemView.findViewById<SwipeMenuLayout>(R.id.swipeMenuLayout0))
                }

                // The inner layout and the whole row both open the same article screen; taps that
                // land on the inner layout go to this listener.
                helper.itemView.findViewById<LinearLayoutCompat>(R.id.layout0).setOnClickListener(OpenNewsDetailListener(helper, item))

                helper.itemView.setOnClickListener(OpenNewsDetailTitleListener(helper, item))

                // A null cover, null content or empty list all count as no cover here; when a
                // cover exists, only the first image is used.
                if (item.coverImg?.content?.size ?: 0 > 0) {
                    // Appends a resize query to the first image URL that asks for a copy 640 high
                    // and 360 wide.
                    val url = "${item.coverImg?.content!![0].url}?x-oss-process=image/resize,h_640,w_360"

                    ImageLoader.with(helper.itemView.findViewById<ImageView>(R.id.news_image0))
                            .load(url)
                            .centerCrop()
                            .placeholder(R.mipmap.default_icon)
                            .error(R.mipmap.default_icon)
                            .apply(requestOptions)
                            .into(helper.itemView.findViewById<ImageView>(R.id.news_image0))
                } else {
                    ImageLoader.with(helper.itemView.findViewById<ImageView>(R.id.news_image0))
                            .load("")
                            .centerCrop()
                            .placeholder(R.mipmap.default_icon)
                            .error(R.mipmap.default_icon)
                            .apply(requestOptions)
                            .into(helper.itemView.findViewById<ImageView>(R.id.news_image0))
                }
            }
            1 -> {
                helper.itemView.findViewById<TextView>(R.id.news_title1).text = item?.title

                // With a cover object but an empty content list, the first video URL is used as
                // the thumbnail source; with no video URL either, the error image is shown.
                if (item?.coverImg != null) {//有封面
                    if (item?.coverImg?.content?.size ?: 0 > 0) {
                        val url = "${item?.coverImg?.content!![0].url}"
                        // Only the first cover image is used as the video poster, and a failed
                        // load shows the large default image.
                        ImageLoader.with(helper.itemView.findViewById<JzvdStd>(R.id.videoplayer).posterImageView)
                                .load(url)
                                .error(R.mipmap.default_big_icon)
                                .into(helper.itemView.findViewById<JzvdStd>(R.id.videoplayer).posterImageView)
                    } else {
                        ImageLoader.with(helper.itemView.findViewById<JzvdStd>(R.id.videoplayer).posterImageView)
                                .load(item?.vdoUrl?.content?.firstOrNull()?.url)
                                .error(R.mipmap.default_big_icon)
                                .into(helper.itemView.findViewById<JzvdStd>(R.id.videoplayer).posterImageView)
                    }
                } else if (item?.vdoUrl != null) {//截取第一帧
                    // With no cover object but a video object, the poster loads from the first
                    // video URL, with no error image set; when both are absent the poster is not
                    // touched in this bind.
                    ImageLoader.with(helper.itemView.findViewById<JzvdStd>(R.id.videoplayer).posterImageView)
                            .load(item?.vdoUrl?.content?.firstOrNull()?.url)
                            .into(helper.itemView.findViewById<JzvdStd>(R.id.videoplayer).posterImageView)
                }

                // The player is set up only when there is at least one video URL, and only the
                // first one is used; otherwise setUp is skipped.
                if (item?.vdoUrl?.content?.size ?: 0 > 0) {
                    helper.itemView.findViewById<JzvdStd>(R.id.videoplayer).setUp(item?.vdoUrl?.content!![0].url, "", 0)
                    // Stores the row's adapter position on the player at bind time; rows that
                    // shift later keep this value until they are bound again.
                    helper.itemView.findViewById<JzvdStd>(R.id.videoplayer).positionInList = helper.adapterPosition
                }

                // Taps on the player itself are turned off; the poster and start button get their
                // own listeners, so both open VideoDetailActivity instead of playing inside the
                // row.
                helper.itemView.findViewById<JzvdStd>(R.id.videoplayer).isClickable = false
                helper.itemView.findViewById<JzvdStd>(R.id.videoplayer).posterImageView.setOnClickListener(OpenVideoDetailPlayerListener(helper, item))
                helper.itemView.findViewById<JzvdStd>(R.id.videoplayer).startButton.setOnClickListener(OpenVideoDetailCoverListener(helper, item))

                //删除收藏
                helper.itemView.findViewById<Button>(R.id.btnDelete).setOnClickListener {
                    // The !! here requires item to be non-null when the button is tapped, on top
                    // of the newsId check inside cancelCollect.
                    cancelCollect(helper, item!!, helper.itemView.findViewById<SwipeMenuLayout>(R.id.swipeMenuLayout))
                }

                // The inner layout and the whole row also open the video detail screen, with the
                // same extras as the poster and start button.
                helper.itemView.findViewById<LinearLayoutCompat>(R.id.layout).setOnClickListener(OpenVideoDetailLayoutListener(helper, item))

                helper.itemView.setOnClickListener(OpenVideoDetailItemListener(helper, item))
            }
            2 -> {
                // The title is shown with a fixed run of leading spaces in front of it as part of
                // its text.
                helper.itemView.findViewById<TextView>(R.id.news_title2).text = "           ${item?.title}"

                helper.itemView.findViewById<TextView>(R.id.news_publish_time2).text = if (item!!.commentAmount > 0)
                    "${DateUtils.formatTime(item.publishTime)}  •  ${item.commentAmount}评"
                else
                    "${DateUtils.formatTime(item.publishTime)}"

                // Cover handling matches type 0: the first image gets the same resize query, and
                // with no cover the same placeholder and error settings apply.
                if (item.coverImg?.content?.size ?: 0 > 0) {
                    val url = "${item.coverImg?.content!![0].url}?x-oss-process=image/resize,h_640,w_360"

                    ImageLoader.with(helper.itemView.findViewById<ImageView>(R.id.news_image2))
                            .load(url)
                            .centerCrop()
                            .placeholder(R.mipmap.default_icon)
                            .error(R.mipmap.default_icon)
                            .apply(requestOptions)
                            .into(helper.itemView.findViewById<ImageView>(R.id.news_image2))
                } else {
                    ImageLoader.with(helper.itemView.findViewById<ImageView>(R.id.news_image2))
                            .load("")
                            .centerCrop()
                            .placeholder(R.mipmap.default_icon)
                            .error(R.mipmap.default_icon)
                            .apply(requestOptions)
                            .into(helper.itemView.findViewById<ImageView>(R.id.news_image2))
                }

                // Special rows respond only to taps on the whole row, and they pass only the item
                // JSON under "special", with no "id" extra.
                helper.itemView.setOnClickListener(OpenSpecialListener(helper, item))
            }
        }
    }

    /**
     * Puts the newsId under "id" and the item JSON under "news"; the context comes from the
     * holder's view at click time, and if item is null both extras are null.
     */
    private class OpenNewsDetailListener(private val helper: BaseViewHolder, private val item: NewsBean?) : View.OnClickListener {
        override fun onClick(v: View?) {
            val mContext: Context = helper.convertView.context
            val intent = Intent()
            intent.setClass(helper.convertView.context, WebNewsDetailActivity5::class.java)
            intent.putExtra("id", item?.newsId)
            intent.putExtra("news", item?.toJson())
            mContext.startActivity(intent)
        }
    }

    /**
     * Builds the same intent as OpenNewsDetailListener; convert attaches it to the whole article
     * row.
     */
    private class OpenNewsDetailTitleListener(private val helper: BaseViewHolder, private val item: NewsBean?) : View.OnClickListener {
        override fun onClick(v: View?) {
            val mContext: Context = helper.convertView.context
            val intent = Intent()
            intent.setClass(helper.convertView.context, WebNewsDetailActivity5::class.java)
            intent.putExtra("id", item?.newsId)
            intent.putExtra("news", item?.toJson())
            mContext.startActivity(intent)
        }
    }

    /**
     * Opens SpecialActivity with the item serialized by toJson, read when the row is tapped.
     */
    private class OpenSpecialListener(private val helper: BaseViewHolder, private val item: NewsBean?) : View.OnClickListener {
        override fun onClick(v: View?) {
            val mContext: Context = helper.convertView.context
            val intent = Intent()
            intent.setClass(helper.convertView.context, SpecialActivity::class.java)
            intent.putExtra("special", item?.toJson())
            mContext.startActivity(intent)
        }
    }

    /**
     * Besides the item JSON and id, this sends "seekTime", the playback position of the row's
     * player, read when the view is tapped from the player in the holder's current item view.
     */
    private class OpenVideoDetailPlayerListener(private val helper: BaseViewHolder, private val item: NewsBean?) : View.OnClickListener {
        override fun onClick(v: View?) {
            val mContext: Context = helper.convertView.context
            val intent = Intent()
            intent.setClass(helper.convertView.context, VideoDetailActivity::class.java)
            intent.putExtra("videoDetail", item?.toJson())
            intent.putExtra("seekTime", helper.itemView.findViewById<JzvdStd>(R.id.videoplayer).currentPositionWhenPlaying)
            intent.putExtra("id", item?.newsId)
            mContext.startActivity(intent)
        }
    }

    /**
     * Builds the same intent as OpenVideoDetailPlayerListener, including the playback position
     * read at click time; convert attaches it to the player's start button.
     */
    private class OpenVideoDetailCoverListener(private val helper: BaseViewHolder, private val item: NewsBean?) : View.OnClickListener {
        override fun onClick(v: View?) {
            val mContext: Context = helper.convertView.context
            val intent = Intent()
            intent.setClass(helper.convertView.context, VideoDetailActivity::class.java)
            intent.putExtra("videoDetail", item?.toJson())
            intent.putExtra("seekTime", helper.itemView.findViewById<JzvdStd>(R.id.videoplayer).currentPositionWhenPlaying)
            intent.putExtra("id", item?.newsId)
            mContext.startActivity(intent)
        }
    }

    /**
     * Builds the same intent as OpenVideoDetailPlayerListener; convert attaches it to the video
     * row's inner layout.
     */
    private class OpenVideoDetailLayoutListener(private val helper: BaseViewHolder, private val item: NewsBean?) : View.OnClickListener {
        override fun onClick(v: View?) {
            val mContext: Context = helper.convertView.context
            val intent = Intent()
            intent.setClass(helper.convertView.context, VideoDetailActivity::class.java)
            intent.putExtra("videoDetail", item?.toJson())
            intent.putExtra("seekTime", helper.itemView.findViewById<JzvdStd>(R.id.videoplayer).currentPositionWhenPlaying)
            intent.putExtra("id", item?.newsId)
            mContext.startActivity(intent)
        }
    }

    /**
     * Builds the same intent as OpenVideoDetailPlayerListener; convert attaches it to the whole
     * video row, so taps outside the player and inner layout also open the detail screen.
     */
    private class OpenVideoDetailItemListener(private val helper: BaseViewHolder, private val item: NewsBean?) : View.OnClickListener {
        override fun onClick(v: View?) {
            val mContext: Context = helper.convertView.context
            val intent = Intent()
            intent.setClass(helper.convertView.context, VideoDetailActivity::class.java)
            intent.putExtra("videoDetail", item?.toJson())
            intent.putExtra("seekTime", helper.itemView.findViewById<JzvdStd>(R.id.videoplayer).currentPositionWhenPlaying)
            intent.putExtra("id", item?.newsId)
            mContext.startActivity(intent)
        }
    }
}
