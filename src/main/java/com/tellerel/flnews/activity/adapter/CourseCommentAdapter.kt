/*
 * Binds comment beans into rows for a comment fragment and lets the user like a comment from its
 * row. convert fills in the nickname, formatted time, content, like count and avatar, hides the
 * reply views, and wires the like area to addLike while the comment is unliked. addLike checks the
 * network and login, builds a RequestLike from the user JSON stored under "user", and posts it
 * asynchronously. On an ok answer, AddLikeCallback updates the same bean plus that row's icon and
 * count. The bean's like flag and likeCount drive both the first bind and these later updates.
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
import com.tellerel.flnews.fragment.CourseVideoCommentFragment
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

class CourseCommentAdapter(
    context: CourseVideoCommentFragment,
    data: MutableList<NewsCommentDataBean>
) : BaseMultiItemQuickAdapter<NewsCommentDataBean, BaseViewHolder>(data) ,
    BaseQuickAdapter.OnItemClickListener,
    BaseQuickAdapter.OnItemChildClickListener {
    /**
     * Supplies the Android context through requireContext(), so like requests can only run while
     * this fragment is attached.
     */
    var context: CourseVideoCommentFragment = context

    init {
        // Only view type 0 is registered, mapped to the comment row layout.
        addItemType(0, R.layout.course_comment_item)
    }

    /**
     * Every view in the row is set on each bind because recycled rows keep their old content; the
     * click listener is replaced too, capturing this bean and this row.
     */
    override fun convert(helper: BaseViewHolder, item: NewsCommentDataBean?) {
        val view = helper.itemView
        val commentNickname  = view.findViewById<TextView>(R.id.comment_nickname)
        commentNickname.text = item?.nickName
        val publishTime = view.findViewById<TextView>(R.id.publish_time)
        publishTime.text = DateUtils.formatTime(item?.createTime)

        val publishContent = view.findViewById<TextView>(R.id.publish_content)
        publishContent.text = item?.content

        val replyCount = view.findViewById<TextView>(R.id.reply_count)
        // The reply count and the point separator are hidden in every bound row.
        replyCount.visibility = View.GONE
        val point = view.findViewById<TextView>(R.id.point)
        point.visibility = View.GONE

        val goodCount = view.findViewById<TextView>(R.id.good_count)
        // A zero count shows as empty text rather than "0"; for example, likeCount 3 shows "3".
        goodCount.text =
                if (item?.likeCount == 0) "" else item?.likeCount.toString()    //点赞总数
        val commentPhoto = view.findViewById<CircleImageView>(R.id.comment_photo)
        ImageLoader.with(commentPhoto) // 传递 ImageView
         .load(item?.headImage) // 传递 String URL
         .centerCrop()
         .placeholder(R.mipmap.avatar)
         .error(R.mipmap.avatar)
         .into(commentPhoto)

        val goodImg = view.findViewById<ImageView>(R.id.good_img)
        // The !! means a bean whose like flag is null, or a null item, throws while being bound.
        goodImg.setImageResource(if (item?.like!!) R.mipmap.liked_small else R.mipmap.like_small)


        val linearGood = view.findViewById<LinearLayout>(R.id.linear_good_layout)
        // Tapping a comment already marked liked does nothing; otherwise a like is sent for this
        // comment's id.
        linearGood.setOnClickListener {
            if (!item?.like!!) {

                val id = item?.id
                if (id != null) {
                    // The views are fetched again from the captured row so the callback updates
                    // this row's icon and count.
                    val goodImg = view.findViewById<ImageView>(R.id.good_img)
                    val goodCount = view.findViewById<TextView>(R.id.good_count)

                    addLike(id,goodImg,goodCount,item)

                }else{
                    // A comment without an id cannot be liked; the click throws instead of sending
                    // a request.
                    throw  NullPointerException()
                }
            }

        }
    }

    /**
     * Redraws a row's reply label, like count and like icon from the bean; for example,
     * contentCount 5 shows "5" before the reply label on the reply background, while 0 shows only
     * the label on a transparent background.
     */
    fun refreshUi(
        goodCount: TextView,
        replyCount: TextView,
        goodImg: ImageView,
        item: NewsCommentDataBean
    ) {
        replyCount.text =
            if (item!!.contentCount != 0) "${item?.contentCount}" + "回复" else "回复"   //回复数量
        if (item.contentCount == 0) {
            replyCount.setBackgroundColor(Color.argb(0, 0, 0, 0))
        } else {
            replyCount.setBackgroundResource(R.drawable.reply_comment_text_bg)
        }
        goodCount.text =
            if (item?.likeCount == 0) "" else item?.likeCount.toString()    //点赞总数
        // Comparing with == true makes a null like flag show the unliked icon instead of throwing.
        goodImg.setImageResource(if (item?.like == true) R.mipmap.liked_small else R.mipmap.like_small)

    }

    /**
     * Sends a like for the comment id; the row views and the bean are handed to the callback,
     * which changes them only after the server confirms.
     */
    private fun addLike(
         id : String,
         goodImg: ImageView,
         goodCount: TextView,
         bean:NewsCommentDataBean?) {

        // Without a network connection, a short toast is shown and nothing is sent or changed.
        if (!NetworkUtils.isNetworkAvailable(context.requireContext())) {
            ToastUtils.showShort("网络不给力")
            return
        }

        // isLoggedIn() is used as a logged-in test; when false the login screen opens
        // instead of sending the like.
        if (!SportsApplication.isLoggedIn()) {
            val tentToLogin = Intent(context.requireContext(), LoginActivity::class.java)
            context.requireContext().startActivity(tentToLogin)
            return
        }



        val chatLikeData: RequestLike
        // The user id comes from parsing the JSON saved under the "user" key into a UserBean; the
        // else branch would send an empty user id.
        if (SportsApplication.isLoggedIn()) {
            val userJson = SPUtils.get(context.requireContext(), "user", "").toString()
            val userData = Gson().fromJson(userJson, UserBean::class.java)
            chatLikeData = RequestLike(2,id,userData.id)
        } else {
            chatLikeData = RequestLike(2,id,"")
        }
        val requestJson = Gson().toJson(chatLikeData)
        // The post is asynchronous, so the row does not change until AddLikeCallback runs.
        HttpManager.postJsonAsync(
            "https://api.sports.example/sport-api//cl/addLike",
            requestJson,
            AddLikeCallback(bean,goodImg,goodCount)
        )

    }

    /**
     * Mirrors addLike with the same checks and request body, but posts to the cancel endpoint and
     * hands the row to CancelLikeCallback.
     */
    private fun cancelLike(
        id : String,
        goodImg: ImageView,
        goodCount: TextView,
        bean:NewsCommentDataBean?) {

        if (!NetworkUtils.isNetworkAvailable(context.requireContext())) {
            ToastUtils.showShort("网络不给力")
            return
        }

        if (!SportsApplication.isLoggedIn()) {
            val tentToLogin = Intent(context.requireContext(), LoginActivity::class.java)
            context.requireContext().startActivity(tentToLogin)
            return
        }

        val chatLikeData: RequestLike
        if (SportsApplication.isLoggedIn()) {
            val userJson = SPUtils.get(context.requireContext(), "user", "").toString()
            val userData = Gson().fromJson(userJson, UserBean::class.java)
            chatLikeData = RequestLike(2,id,userData.id)
        } else {
            chatLikeData = RequestLike(2,id,"")
        }
        val requestJson = Gson().toJson(chatLikeData)
        HttpManager.postJsonAsync(
            "https://api.sports.example/sport-api//cl/cancelLike",
            requestJson,
            CancelLikeCallback(goodImg,bean,goodCount)
        )

    }



    /**
     * Applies a confirmed like to the bean and row; only a code of 200 whose data string parses to
     * ok true changes anything.
     */
    private class AddLikeCallback(
        private val bean: NewsCommentDataBean?,
        private val goodImg: ImageView,
        private val goodCount: TextView
    ) :
        ResultCallback<BaseData>() {
        override fun onError(request: Request, exception: Exception) {
            ToastUtils.showShort("点赞失败")
        }

        override fun onResponse(response: BaseData) {
            logE(response.data)
            if (response.code == 200) {
                // The data field must be a JSON string here; any other type makes this cast throw.
                val result = response.data as String
                val responseData = Gson().fromJson(result, ResponseDataBean::class.java)
                if (responseData.ok) {
                    // If the bean is already liked, for example after a repeated tap whose first
                    // request already succeeded, the count is not raised a second time.
                    if (bean?.like!!) return
                    goodImg.setImageResource(R.mipmap.liked_small)
                    bean?.like = true

                    var currentLike = bean?.likeCount
                    val finalGoodCount = if (currentLike != null) {
                        // The count is raised locally instead of being fetched again: likeCount 4
                        // becomes 5 and is written back to the bean, so later binds show 5.
                        ++currentLike
                    } else {
                        throw NullPointerException()
                    }
                    // A non-positive result blanks the label and stores 0 in the bean.
                    if (finalGoodCount > 0) {
                        goodCount.text = "$finalGoodCount"
                        bean?.likeCount = finalGoodCount
                    } else {
                        goodCount.text = ""
                        bean?.likeCount = 0
                    }

                }
            }
        }
    }
    /**
     * Applies a confirmed unlike by setting the unliked icon and flag and lowering the count by
     * one, clamped at zero.
     */
    private class CancelLikeCallback(
            private val goodImg: ImageView,
            private val bean: NewsCommentDataBean?,
            private val goodCount: TextView
        ) :
        ResultCallback<BaseData>() {
        override fun onError(request: Request, exception: Exception) {
            ToastUtils.showShort("取消点赞失败")
        }

        override fun onResponse(response: BaseData) {
            logE(response.data)
            if (response.code == 200) {
                val result = response.data as String
                val responseData = Gson().fromJson(result, ResponseDataBean::class.java)
                if (responseData.ok) {
                    goodImg.setImageResource(R.mipmap.like_small)
                    bean?.like = false
                    val finalGoodCount = if (bean?.likeCount != null) {
                        // For example, likeCount 1 gives 0, which shows empty text and stores 0;
                        // likeCount 0 gives -1, which is also stored as 0.
                        bean.likeCount.dec()
                    } else {
                        throw NullPointerException()
                    }
                    if (finalGoodCount > 0) {
                        goodCount.text = "$finalGoodCount"
                        bean?.likeCount = finalGoodCount
                    } else {
                        goodCount.text = ""
                        bean?.likeCount = 0
                    }

                }
            }
        }
    }
    /**
     * Item and child clicks are accepted but do nothing; liking is handled by the listener set in
     * convert.
     */
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int){

    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {

    }

}
