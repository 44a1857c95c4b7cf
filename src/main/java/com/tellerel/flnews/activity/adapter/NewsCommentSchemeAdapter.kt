/*
 * Binds each comment record to a row that shows the nickname, formatted time, content, reply
 * count, like count and avatar, and attaches tap handlers to that row. A tap on the thumb posts a
 * like or unlike request through HttpManager. On a successful response it flips the item's like
 * flag and adjusts its like count in place, together with the visible views. A tap on the reply
 * count or on the whole row asks the hosting activity to show a fragment for the item. It then
 * registers a listener on the activity's commentBottomSheetDialog, which copies reported state
 * into the item and redraws it with refreshUi. The item objects are shared mutable state: network
 * callbacks and dialog listeners write to them, and convert reads them whenever rows are rebound.
 */
package com.tellerel.flnews.activity.adapter

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseQuickAdapter.OnItemChildClickListener
import com.chad.library.adapter.base.BaseQuickAdapter.OnItemClickListener
import com.chad.library.adapter.base.BaseViewHolder
import com.tellerel.flnews.R
import com.tellerel.flnews.SportsApplication
import com.tellerel.flnews.activity.WebNewsDetailSchemeActivity
import com.tellerel.flnews.activity.listener.PositionStateListener
import com.tellerel.flnews.model.BaseData
import com.tellerel.flnews.model.NewsCommentDataBean
import com.tellerel.flnews.model.RequestLike
import com.tellerel.flnews.model.ResponseDataBean
import com.tellerel.flnews.model.UserBean
import com.tellerel.flnews.net.HttpManager
import com.tellerel.flnews.net.ResultCallback
import com.tellerel.flnews.utils.CircleImageView
import com.tellerel.flnews.utils.DateUtils
import com.tellerel.flnews.utils.ImageLoader
import com.tellerel.flnews.utils.SPUtils
import com.tellerel.flnews.utils.logE
import com.google.gson.Gson
import okhttp3.Request

/**
 * The context is the concrete activity type because the tap handlers call its showFragment and
 * commentBottomSheetDialog.
 */
class NewsCommentSchemeAdapter(var context: WebNewsDetailSchemeActivity, data: MutableList<NewsCommentDataBean>) :
    BaseMultiItemQuickAdapter<NewsCommentDataBean, BaseViewHolder>(data), OnItemChildClickListener, OnItemClickListener {

    init {
        // Only view type 0 is registered, so each item must report item type 0 to be laid out with
        // this row layout.
        addItemType(0, R.layout.news_comment_item)
    }

    override fun convert(helper: BaseViewHolder, item: NewsCommentDataBean?) {
        with(helper) {
            itemView.findViewById<TextView>(R.id.comment_nickname).text = item?.nickName
            itemView.findViewById<TextView>(R.id.publish_time).text = DateUtils.formatTime(item?.createTime)
            itemView.findViewById<TextView>(R.id.publish_content).text = item?.content
            // A count of 3 shows "3回复", and a count of 0 shows only "回复".
            itemView.findViewById<TextView>(R.id.reply_count).text = if (item?.contentCount != 0) "${item?.contentCount}回复" else "回复"

            if (item?.contentCount == 0) {
                // With no replies the label gets a fully transparent background instead of the
                // pill drawable, so it reads as plain text.
                itemView.findViewById<TextView>(R.id.reply_count).setBackgroundColor(Color.argb(0, 0, 0, 0))
            } else {
                itemView.findViewById<TextView>(R.id.reply_count).setBackgroundResource(R.drawable.reply_comment_text_bg)
            }

            // A zero count leaves the text empty so only the thumb icon shows; a count of 5 shows
            // "5".
            itemView.findViewById<TextView>(R.id.good_count).text = if (item?.likeCount == 0) "" else "${item?.likeCount}"
            ImageLoader.with(itemView.findViewById<CircleImageView>(R.id.comment_photo))
                .load(item?.headImage)
                .centerCrop()
                .placeholder(R.mipmap.avatar)
                .error(R.mipmap.avatar)
                .into(itemView.findViewById<CircleImageView>(R.id.comment_photo))
            // From here the item is forced non-null, so a null item throws when the row is bound.
            itemView.findViewById<ImageView>(R.id.good_img)
                .setImageResource(if (item!!.like) R.mipmap.liked_small else R.mipmap.like_small)
            // Tapping the thumb toggles the like state of this comment
            itemView.findViewById<ImageView>(R.id.good_img).setOnClickListener {
                // The branch is chosen from item.like at tap time, not at bind time. After a
                // successful like, the next tap therefore sends a cancel. item.id must be
                // non-null.
                if (item.like) cancelLike(
                    item.id!!,
                    itemView.findViewById(R.id.good_img),
                    itemView.findViewById(R.id.good_count),
                    item!!
                ) else addLike(
                    item.id!!,
                    itemView.findViewById(R.id.good_img),
                    itemView.findViewById(R.id.good_count),
                    item
                )
            }

            // Each tap registers a new listener on the dialog. The listener captures this item and
            // these row views, mutates the item, and then redraws the views through refreshUi.
            itemView.findViewById<TextView>(R.id.reply_count).setOnClickListener {
                context.showFragment(item!!)
                context.commentBottomSheetDialog.backData(object : PositionStateListener {
                    // Applies the like and reply state reported back to this row
                    override fun onPositionStateChanged(position: Int, isSelectedState: Boolean, count: Int) {
                        logE("$position  ****   $isSelectedState")
                        item.like = isSelectedState
                        // The callback's first argument is stored as the like count, and its third
                        // argument as the reply count.
                        item.likeCount = position
                        item.contentCount = count
                        refreshUi(
                            itemView.findViewById(R.id.good_count),
                            itemView.findViewById(R.id.reply_count),
                            itemView.findViewById(R.id.good_img),
                            item!!
                        )
                    }
                })
            }

            // A tap anywhere on the row does the same as a tap on the reply label.
            itemView.setOnClickListener {
                context.showFragment(item!!)
                context.commentBottomSheetDialog.backData(object : PositionStateListener {
                    // Applies the like and reply state reported back to this row
                    override fun onPositionStateChanged(position: Int, isSelectedState: Boolean, count: Int) {
                        logE("$position  ****   $isSelectedState")
                        item.like = isSelectedState
                        item.likeCount = position
                        item.contentCount = count
                        refreshUi(
                            itemView.findViewById(R.id.good_count),
                            itemView.findViewById(R.id.reply_count),
                            itemView.findViewById(R.id.good_img),
                            item!!
                        )
                    }
                })
            }
        }
    }

    /**
     * Builds the request body and posts it asynchronously; the views passed in are the row's views
     * at tap time. The first RequestLike argument is always 2 here and in cancelLike.
     */
    private fun addLike(
        typeId: String,
        like_good: ImageView,
        like_count: TextView,
        item: NewsCommentDataBean?
    ) {
        // A logged-in user's id is read from the JSON stored under the "user" preference. When
        // logged out, an empty user id is sent instead.
        val requestLike = if (SportsApplication.isLoggedIn()) {
            val userStr =
                SPUtils.get(context, "user", "").toString()
            // The stored string must parse into a UserBean; its id becomes the third field of the
            // request.
            val userBean = Gson().fromJson(userStr, UserBean::class.java)
            RequestLike(2, typeId, userBean.id)
        } else {
            RequestLike(2, typeId, "")
        }
        val postContent = Gson().toJson(requestLike)
        HttpManager.postJsonAsync(
            "https://api.sportsnews.example/sport-api/news/addNewsLike",
            postContent,
            object : ResultCallback<BaseData>() {
                override fun onError(request: Request, exception: Exception) {
                    logE(exception)
                }

                // Success is checked at two levels. The response code must be 200, and then data,
                // a JSON string, must decode to a ResponseDataBean with ok set. A non-200 code is
                // shown as a toast, and ok false shows the server message.
                override fun onResponse(response: BaseData) {
                    logE(response.data)
                    if (response.code == 200) {
                        val responseData =
                            Gson().fromJson(response.data as String, ResponseDataBean::class.java)
                        if (responseData.ok) {
                            like_good.setImageResource(R.mipmap.liked_small)
                            item!!.like = true
                            // requireNotNull throws IllegalArgumentException when likeCount is
                            // null. For example, a count of 4 becomes text "5" and likeCount 5.
                            val count = requireNotNull(item!!.likeCount)
                            if (count + 1 > 0) {
                                like_count.text = "${item!!.likeCount!! + 1}"
                                item!!.likeCount = item!!.likeCount!! + 1
                            } else {
                                // This branch is reached only when the count is below zero, for
                                // example -1; the count is then reset to 0 with empty text.
                                like_count.text = ""
                                item!!.likeCount = 0
                            }
                        } else {
                            ToastUtils.showShort("${responseData.msg}")
                        }
                    } else {
                        ToastUtils.showShort("${response.code}")
                    }
                }
            })
    }

    /**
     * Mirrors addLike with the cancel endpoint and the same request body, and on success reverses
     * the icon and count.
     */
    private fun cancelLike(
        typeId: String,
        like_good: ImageView,
        like_count: TextView,
        item: NewsCommentDataBean?
    ) {
        val request = if (SportsApplication.isLoggedIn()) {
            val userStr =
                SPUtils.get(context, "user", "").toString()
            val userBean = Gson().fromJson(userStr, UserBean::class.java)
            RequestLike(2, typeId, userBean.id)
        } else {
            RequestLike(2, typeId, "")
        }
        val postContent = Gson().toJson(request)
        HttpManager.postJsonAsync(
            "https://api.sportsnews.example/sport-api/news/cancelLike",
            postContent,
            object : ResultCallback<BaseData>() {
                // Network failures are only logged, so the icon and count stay as they were.
                override fun onError(request: Request, exception: Exception) {
                    logE(exception)
                }

                override fun onResponse(response: BaseData) {
                    logE(response.data)
                    if (response.code == 200) {
                        val responseData =
                            Gson().fromJson(response.data as String, ResponseDataBean::class.java)
                        if (responseData.ok) {
                            like_good.setImageResource(R.mipmap.like_small)
                            item!!.like = false
                            // A count of 3 becomes "2". A count of 1 gives 0, which fails the > 0
                            // test, so the text is cleared and the count set to 0, matching how
                            // convert hides zero.
                            val count = requireNotNull(item!!.likeCount)
                            if (count - 1 > 0) {
                                like_count.text = "${item!!.likeCount!! - 1}"
                                item.likeCount = item.likeCount!! - 1
                            } else {
                                like_count.text = ""
                                item!!.likeCount = 0
                            }
                        } else {
                            ToastUtils.showShort("${responseData.msg}")
                        }
                    } else {
                        ToastUtils.showShort("${response.code}")
                    }
                }
            })
    }

    /**
     * Applies the same display rules convert uses for replies, likes and the thumb icon to the
     * views it is given. This lets the dialog listeners redraw a row without rebinding it.
     */
    fun refreshUi(
        good_count: TextView,
        reply_count: TextView,
        good_img: ImageView,
        item: NewsCommentDataBean
    ) {
        reply_count.text = if (item.contentCount != 0) "${item.contentCount}回复" else "回复"
        if (item.contentCount == 0) {
            reply_count.setBackgroundColor(Color.argb(0, 0, 0, 0))
        } else {
            reply_count.setBackgroundResource(R.drawable.reply_comment_text_bg)
        }

        // A like count of 0 gives empty text; any other value is shown as its number.
        good_count.text = if (item.likeCount == 0) "" else item.likeCount.toString()
        good_img.setImageResource(if (item.like) R.mipmap.liked_small else R.mipmap.like_small)
    }

    /**
     * Both callbacks have empty bodies, so taps are handled only by the listeners set in convert.
     */
    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {}

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {}
}
