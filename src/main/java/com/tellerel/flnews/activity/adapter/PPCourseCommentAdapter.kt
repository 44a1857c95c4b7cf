/*
 * Shows the comments of a ping-pong course video in a list and lets the user like a comment.
 * convert fills each row from a NewsCommentDataBean, hides the reply views and attaches a like
 * click handler. That handler calls addLike only for comments not yet liked. addLike checks the
 * network and login state, then posts a JSON RequestLike asynchronously. LikeCallback then changes
 * the same bean and row views, so the bean holds the like state and count that later binds show.
 * cancelLike and CancelLikeCallback do the same in reverse.
 */
package com.tellerel.flnews.activity.adapter

import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tellerel.flnews.R
import com.tellerel.flnews.SportsApplication
import com.tellerel.flnews.activity.LoginActivity
import com.tellerel.flnews.fragment.PingPongCourseVideoCommentFragment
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
import com.tellerel.flnews.utils.NetworkUtils
import com.tellerel.flnews.utils.SPUtils
import com.tellerel.flnews.utils.logE
import com.google.gson.Gson
import okhttp3.Request

/**
 * The adapter registers itself as the item and child click listener type, but both handlers are
 * empty. The fragment passed as context is used only for requireContext.
 */
class PPCourseCommentAdapter(var context: PingPongCourseVideoCommentFragment, data: MutableList<NewsCommentDataBean>) : BaseMultiItemQuickAdapter<NewsCommentDataBean, BaseViewHolder>(data), BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.OnItemChildClickListener {

    override fun convert(helper: BaseViewHolder, item: NewsCommentDataBean?) {
        helper.itemView.findViewById<TextView>(R.id.comment_nickname).text = item?.nickName
        helper.itemView.findViewById<TextView>(R.id.publish_time).text = DateUtils.formatTime(item?.createTime).toString()
        helper.itemView.findViewById<TextView>(R.id.publish_content).text = item?.content

        helper.itemView.findViewById<TextView>(R.id.reply_count).visibility = View.GONE
        helper.itemView.findViewById<TextView>(R.id.point).visibility = View.GONE

        // A zero count shows blank text and any other count shows its number, e.g. 3 shows "3".
        helper.itemView.findViewById<TextView>(R.id.good_count).text = if (item != null && (item).likeCount == 0) "" else (item?.likeCount.toString())

        ImageLoader.with(helper.itemView.findViewById<CircleImageView>(R.id.comment_photo))
            .load(item?.headImage).centerCrop()
            .placeholder(R.mipmap.avatar).error(R.mipmap.avatar)
            .into(helper.itemView.findViewById<CircleImageView>(R.id.comment_photo))


        // The item and its like flag must be non-null here, because the !! throws otherwise.
        helper.itemView.findViewById<ImageView>(R.id.good_img).setImageResource(if (item?.like!!) R.mipmap.liked_small else R.mipmap.like_small)

        // The listener is set again on every bind, so it holds the current item and this row's
        // views. Clicking an already liked comment does nothing, because this handler never
        // unlikes.
        helper.itemView.findViewById<LinearLayout>(R.id.linear_good_layout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if (!item?.like!!) {
                    addLike(
                        item?.id!!,
                        helper.itemView.findViewById<ImageView>(R.id.good_img),
                        helper.itemView.findViewById<TextView>(R.id.good_count),
                        item
                    )
                }

            }
        })
    }

    /**
     * Sets the reply label to the count followed by the label text, e.g. 5 gives "5回复", and zero
     * gives the label alone. Like views follow the same blank-on-zero rule as convert.
     */
    fun refreshUi(good_count: TextView, reply_count: TextView, good_img: ImageView, item: NewsCommentDataBean) {
        reply_count.text = if (item.contentCount != 0) item.contentCount.toString() + "回复" else ("回复")

        if (item.contentCount == 0) {
            // An alpha of 0 makes the background fully transparent when there are no replies.
            reply_count.setBackgroundColor(Color.argb(0, 0, 0, 0))
        } else {
            reply_count.setBackgroundResource(R.drawable.reply_comment_text_bg)
        }
        good_count.text = if (item.likeCount == 0) "" else (item.likeCount.toString())
        good_img.setImageResource(if (item.like) R.mipmap.liked_small else R.mipmap.like_small)
    }

    init {
        // Maps view type 0 to the course comment row layout.
        addItemType(0, R.layout.course_comment_item)
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {

    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {


    }

    /**
     * Holds the bean and row views taken at click time. They change only after the server reports
     * success.
     */
    class LikeCallback(private val bean: NewsCommentDataBean?, private val view: ImageView, private val countView: TextView) : ResultCallback<BaseData>() {
        override fun onError(request: Request, exception: java.lang.Exception) {
            ToastUtils.showShort("点赞失败")
        }


        override fun onResponse(response: BaseData) {
            logE(response.data)
            // response.data must be a JSON string, because the cast fails on any other type. That
            // string is then parsed into ResponseDataBean, whose ok flag decides whether anything
            // changes.
            if (response.code == 200) {
                val data = (response.data) as String
                val responseDataBean = Gson().fromJson<ResponseDataBean>(data, ResponseDataBean::class.java)
                if (responseDataBean.ok) {

                    // If two quick taps both sent requests, the first success already set like, so
                    // the second response returns here. This way the count goes up only once.
                    if (bean?.like!!) {

                        return
                    }
                    view.setImageResource(R.mipmap.liked_small)
                    bean?.like = true
                    // For example, a likeCount of 4 becomes 5 and shows "5". A result of zero or
                    // less leaves the count at 0 with blank text.
                    val switchCount = ((bean?.likeCount)!! + 1)
                    if (switchCount > 0) {
                        countView.text = switchCount.toString()
                        bean?.likeCount = switchCount
                    } else {
                        countView.text = ""
                        bean?.likeCount = 0
                    }
                }
            }

        }

    }

    /**
     * 视频评论点赞
     *
     * @param typeId 评论id
     */
    private fun addLike(typeId: String, like_good: ImageView, like_count: TextView, item: NewsCommentDataBean?) {
        // The network is checked first, then login. A user who is not logged in is sent to
        // LoginActivity and no request is made.
        if (!NetworkUtils.isNetworkAvailable(context.requireContext())) {
            ToastUtils.showShort("网络不给力")
        } else {
            if (!SportsApplication.isLoggedIn()) {
                val intent = Intent()
                intent.setClass(context.requireContext(), LoginActivity::class.java)
                context.requireContext().startActivity(intent)
            } else {
                var mRequestLike: RequestLike
                if (SportsApplication.isLoggedIn()) {
                    // The user is read as JSON stored under the "user" key and parsed into a
                    // UserBean only to get its id.
                    val userInfo = SPUtils.get(context.requireContext(), "user", "").toString()
                    val userBean = Gson().fromJson(userInfo, UserBean::class.java)
                    // Both the like and cancel requests send the same first argument, 2, together
                    // with the comment id and the user id.
                    mRequestLike = RequestLike(2, typeId, userBean.id)
                } else {
                    mRequestLike = RequestLike(2, typeId, "")
                }

                val s: String = Gson().toJson(mRequestLike)
                // The request runs asynchronously. The callback gets the bean and views directly,
                // so the adapter keeps no record of pending requests.
                HttpManager.postJsonAsync(
                    "https://api.sports-news.example/sport-api/pp/addLike",
                    s, LikeCallback(item, like_good, like_count))
            }
        }
    }


    /**
     * The reverse of LikeCallback, it sets the unliked icon and lowers the count, never below 0.
     * For example, 1 becomes 0 and shows blank. Unlike LikeCallback, it does not first check
     * whether the bean is already unliked.
     */
    class CancelLikeCallback(private val view: ImageView, private val bean: NewsCommentDataBean?, private val countView: TextView) : ResultCallback<BaseData>() {
        override fun onError(request: Request, exception: java.lang.Exception) {
            ToastUtils.showShort("取消点赞失败")
        }


        override fun onResponse(response: BaseData) {
            logE(response.data)
            if (response.code == 200) {
                val data = response.data as String

                val responseDataBean = Gson().fromJson<ResponseDataBean>(data, ResponseDataBean::class.java)

                if (responseDataBean.ok) {
                    //取消点赞成功
                    view.setImageResource(R.mipmap.like_small)
                    bean?.like = false
                    // The !! throws if the bean or its likeCount is null.
                    val switchCount = (bean?.likeCount!! - 1)
                    if (switchCount > 0) {
                        countView.text = switchCount.toString()
                        bean?.likeCount = switchCount
                    } else {
                        countView.text = ""
                        bean?.likeCount = 0
                    }
                }
            }

        }

    }


    /**
     * 取消评论点赞
     *
     * @param typeId 评论id
     */
    private fun cancelLike(typeId: String, like_good: ImageView, like_count: TextView, item: NewsCommentDataBean?) {
        // Uses the same network and login checks as addLike but posts to the cancel endpoint with
        // CancelLikeCallback.
        if (!NetworkUtils.isNetworkAvailable(context.requireContext())) {
            ToastUtils.showShort("网络不给力")
        } else {
            if (!SportsApplication.isLoggedIn()) {
                val intent = Intent()
                intent.setClass(context.requireContext(), LoginActivity::class.java)
                context.requireContext().startActivity(intent)
            } else {
                var mRequestLike: RequestLike
                if (SportsApplication.isLoggedIn()) {
                    val userInfo = SPUtils.get(context.requireContext(), "user", "").toString()
                    val userBean = Gson().fromJson(userInfo, UserBean::class.java)
                    mRequestLike = RequestLike(2, typeId, userBean.id)
                } else {
                    mRequestLike = RequestLike(2, typeId, "")
                }
                val s = Gson().toJson(mRequestLike)
                HttpManager.postJsonAsync(
                    "https://api.sports-news.example/sport-api/pp/cancelLike",
                    s, CancelLikeCallback(like_good, item, like_count))
            }
        }
    }


}
