/*
 * Shows the comments of a news item as list rows and handles liking, unliking and opening the
 * reply sheet for each one. convert fills a row from a NewsCommentDataBean and attaches click
 * listeners. A tap on the like icon sends the user to the login screen if they are logged out;
 * otherwise it calls cancelLike or addLike, which post a JSON request and, when both the HTTP code
 * and the body's ok flag pass, change the item and the row's views. A tap on the row or its reply
 * label calls the activity's showFragment, then registers a listener on its
 * commentBottomSheetDialog whose callback copies like and reply state back into the item and calls
 * refreshUi. Because the bound item object itself is changed, a later rebind of the row shows the
 * new values.
 */
package com.tellerel.flnews.activity.adapter

import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tellerel.flnews.R
import com.tellerel.flnews.SportsApplication
import com.tellerel.flnews.activity.LoginActivity
import com.tellerel.flnews.activity.WebNewsDetailActivity5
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
 * The context must be the detail activity, because its showFragment and commentBottomSheetDialog
 * are called directly; the two click interfaces are implemented, but all taps are handled by view
 * listeners set in convert.
 */
class NewsCommentAdapter(var context: WebNewsDetailActivity5, data: MutableList<NewsCommentDataBean>) : BaseMultiItemQuickAdapter<NewsCommentDataBean, BaseViewHolder>(data), BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.OnItemChildClickListener {
    init {
        // Only view type 0 is registered, so each comment item must report type 0 to get this
        // layout.
        addItemType(0, R.layout.news_comment_item)
    }

    override fun convert(helper: BaseViewHolder, item: NewsCommentDataBean?) {

        helper.itemView.findViewById<TextView>(R.id.comment_nickname).text = item?.nickName
        helper.itemView.findViewById<TextView>(R.id.publish_time).text = DateUtils.formatTime(item?.createTime)
        helper.itemView.findViewById<TextView>(R.id.publish_content).text = item?.content
        val reply_count = helper.itemView.findViewById<TextView>(R.id.reply_count)
        // The reply label puts the count before the reply text when there are replies, e.g.
        // contentCount 3 gives "3回复"; a count of 0 shows the bare text.
        reply_count.text =
            if (item?.contentCount != 0) "${item?.contentCount}回复" else "回复"

        // With no replies the label gets a transparent background; with any replies it gets the
        // reply drawable as a badge.
        if (item?.contentCount == 0) {
            reply_count.setBackgroundColor(Color.argb(0, 0, 0, 0))
        } else {
            reply_count.setBackgroundResource(R.drawable.reply_comment_text_bg)
        }

        // A like count of 0 leaves the text empty rather than showing "0"; 5 shows "5".
        helper.itemView.findViewById<TextView>(R.id.good_count).text =
            if (item?.likeCount == 0) "" else "${item?.likeCount}"

        val itemView = helper.itemView.findViewById<CircleImageView>(R.id.comment_photo)
        // The avatar is center-cropped, and the default avatar mipmap is used both while loading
        // and if loading fails.
        ImageLoader.with(itemView)
            .load(item?.headImage)
            .centerCrop().placeholder(R.mipmap.avatar).error(R.mipmap.avatar)
            .into(helper.itemView.findViewById<CircleImageView>(R.id.comment_photo))
        // like

        helper.itemView.findViewById<ImageView>(R.id.good_img).setImageResource(
            if (item?.like!!) R.mipmap.liked_small else R.mipmap.like_small
        )

        // The listener reads item.like when tapped, not when bound, so a second tap after a
        // successful like sends a cancel request instead of another like.
        helper.itemView.findViewById<ImageView>(R.id.good_img).setOnClickListener(object : View.OnClickListener {

            override fun onClick(view: View?) {
                if (SportsApplication.isLoggedIn()) {
                    if (item?.like!!) {
                        cancelLike(
                            item?.id!!,
                            helper.itemView.findViewById<ImageView>(R.id.good_img),
                            helper.itemView.findViewById<TextView>(R.id.good_count),
                            item
                        )
                    } else {
                        addLike(
                            item?.id!!,
                            helper.itemView.findViewById<ImageView>(R.id.good_img),
                            helper.itemView.findViewById<TextView>(R.id.good_count),
                            item
                        )
                    }
                } else {
                    // When logged out, the tap opens LoginActivity and sends no request.
                    helper.convertView.context.startActivity(Intent().setClass(helper.convertView.context, LoginActivity::class.java))
                }
            }

        })

        // A tap on the reply label opens the reply sheet for this comment and waits for its state
        // to come back.
        helper.itemView.findViewById<TextView>(R.id.reply_count).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                context.showFragment(item!!)

                // The sheet reports the latest like flag, like count and reply count. Writing them
                // into the item keeps the data in line with the row, and refreshUi redraws the
                // three views straight away.
                context.commentBottomSheetDialog.backData(object : PositionStateListener {
                    override fun onPositionStateChanged(
                        likeCount: Int,
                        isLike: Boolean,
                        contentCount: Int
                    ) {
                        logE("$likeCount" + "  ****   " + isLike)

                        item?.like = isLike
                        item?.likeCount = likeCount
                        item?.contentCount = contentCount
                        refreshUi(
                            helper.itemView.findViewById<TextView>(R.id.good_count),
                            helper.itemView.findViewById<TextView>(R.id.reply_count),
                            helper.itemView.findViewById<ImageView>(R.id.good_img),
                            item
                        )
                    }
                })
            }
        })

        // A tap anywhere on the row does the same as a tap on the reply label: it opens the sheet
        // and syncs the same three values back.
        helper.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                context.showFragment(item!!)
                context.commentBottomSheetDialog.backData(object : PositionStateListener {
                    override fun onPositionStateChanged(
                        likeCount: Int,
                        isLike: Boolean,
                        contentCount: Int
                    ) {
                        logE("$likeCount" + "  ****   " + isLike)

                        item?.like = isLike
                        item?.likeCount = likeCount
                        item?.contentCount = contentCount
                        refreshUi(
                            helper.itemView.findViewById<TextView>(R.id.good_count),
                            helper.itemView.findViewById<TextView>(R.id.reply_count),
                            helper.itemView.findViewById<ImageView>(R.id.good_img),
                            item
                        )

                    }
                })
            }
        })
    }

    /**
     * Left empty; row and child taps are handled by the listeners attached in convert.
     */
    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
    }

    /**
     * Repeats convert's formatting rules for the reply label, like count and like icon, so a
     * change to either place must be made in both to keep rows consistent.
     */
    fun refreshUi(good_count: TextView, reply_count: TextView, good_img: ImageView, item: NewsCommentDataBean) {
        reply_count.text =
            if (item?.contentCount != 0) "${item?.contentCount}回复" else "回复"

        if (item?.contentCount == 0) {
            reply_count.setBackgroundColor(Color.argb(0, 0, 0, 0))
        } else {
            reply_count.setBackgroundResource(R.drawable.reply_comment_text_bg)
        }

        good_count.text =
            if (item?.likeCount == 0) "" else "${item?.likeCount}"


        good_img.setImageResource(
            if (item!!.like!!) R.mipmap.liked_small else R.mipmap.like_small
        )
    }

    /**
     * Builds a RequestLike with the fixed first argument 2, the comment id and, when logged in,
     * the stored user's id; otherwise the third argument stays an empty string.
     */
    private fun addLike(
        id: String,
        like_img: ImageView,
        like_count: TextView,
        item: NewsCommentDataBean?
    ) {
        var like = RequestLike(2, id, "")
        if (SportsApplication.isLoggedIn()) {
            // The user is kept in SPUtils under "user" as a JSON string and parsed back into a
            // UserBean to get the id.
            var user = SPUtils.get(context, "user", "").toString()
            val gson = Gson()
            var user_bean: UserBean = gson.fromJson(user, UserBean::class.java)
            like = RequestLike(2, id, user_bean.id)
        }
        val json = Gson().toJson(like)
        // On a network error the failure is only logged, so the icon and count stay as they were.
        HttpManager.postJsonAsync("https://api.sportnews.example/sport-api/news/addNewsLike", json, object : ResultCallback<BaseData>() {
            override fun onError(request: Request, exception: Exception) {
                logE(exception)
            }

            override fun onResponse(response: BaseData) {
                logE(response.data)

                // Success needs two checks: code 200 on the outer BaseData, then data parsed as a
                // ResponseDataBean with ok true. A failed inner check shows its message in a
                // toast, and any other code shows the code in a toast.
                if (response.code == 200) {
                    val data = response.data as String
                    val responseDataBean = Gson().fromJson(data, ResponseDataBean::class.java)
                    if (responseDataBean.ok) {
                        like_img.setImageResource(R.mipmap.liked_small)
                        item?.like = true
                        // The new count is the old one plus one, e.g. 4 becomes 5. A result that
                        // is not positive shows empty text and stores 0, the same rule convert
                        // uses for zero likes.
                        val count = item?.likeCount!! + 1
                        if (count > 0) {
                            like_count.text = "${count}"
                            item?.likeCount = count
                        } else {
                            like_count.text = ""
                            item?.likeCount = 0
                        }
                    } else {
                        ToastUtils.showShort("${responseDataBean.msg}")
                    }
                } else {
                    ToastUtils.showShort("${response.code}")
                }
            }
        })
    }


    /**
     * Mirrors addLike: same request shape and checks, but sent to the cancel endpoint, and on
     * success it clears the like flag and lowers the count.
     */
    private fun cancelLike(
        id: String,
        like_img: ImageView,
        like_count: TextView,
        item: NewsCommentDataBean?
    ) {
        var like = RequestLike(2, id, "")
        if (SportsApplication.isLoggedIn()) {
            var user = SPUtils.get(context, "user", "").toString()
            val gson = Gson()
            var user_bean: UserBean = gson.fromJson(user, UserBean::class.java)
            like = RequestLike(2, id, user_bean.id)
        }
        val json = Gson().toJson(like)
        HttpManager.postJsonAsync("https://api.sportnews.example/sport-api/news/cancelLike", json, object : ResultCallback<BaseData>() {
            override fun onError(request: Request, exception: Exception) {
                logE(exception)
            }

            override fun onResponse(response: BaseData) {
                logE(response.data)

                if (response.code == 200) {
                    val data = response.data as String
                    val responseDataBean = Gson().fromJson(data, ResponseDataBean::class.java)
                    if (responseDataBean.ok) {
                        like_img.setImageResource(R.mipmap.like_small)
                        item?.like = false
                        // The count drops by one and is kept at zero or above, e.g. 1 becomes 0
                        // and shows empty text, and a stale 0 would give -1, which is stored as 0.
                        val count = item?.likeCount!! - 1
                        if (count > 0) {
                            like_count.text = "${count}"
                            item?.likeCount = count
                        } else {
                            like_count.text = ""
                            item?.likeCount = 0
                        }
                    } else {
                        // The server refused the cancel, so its message is shown and the item and
                        // views stay unchanged.
                        ToastUtils.showShort("${responseDataBean.msg}")
                    }
                } else {
                    // Any code other than 200 is shown in a toast, and the like state is left as
                    // it was.
                    ToastUtils.showShort("${response.code}")
                }
            }
        })
    }
}
