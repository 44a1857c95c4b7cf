/*
 * Binds comment rows and lets the user like or unlike each comment from its thumb icon. convert
 * fills the row from a NewsCommentDataBean and adds a click listener, which reads the bean's like
 * flag to choose cancelLike or addLike. Each of those posts a Gson-serialized RequestLike
 * asynchronously. Its callback then updates the icon, the bean's like flag and the count text of
 * that row. The bean's like flag is shared by binding, clicks and callbacks.
 */
package com.tellerel.flnews.activity.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tellerel.flnews.R
import com.tellerel.flnews.SportsApplication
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

class NewsCommentDetailAdapter(context: Context, data: MutableList<NewsCommentDataBean>)
    : BaseMultiItemQuickAdapter<NewsCommentDataBean, BaseViewHolder>(data) {
    init {
        // Items of type 0 are inflated with the head view layout, the only type registered here.
        addItemType(0, R.layout.news_comment_detail_headview)
    }

    override fun convert(helper: BaseViewHolder, item: NewsCommentDataBean?) {
        helper.itemView.findViewById<TextView>(R.id.comment_nickname).setText(item?.nickName)
        helper.itemView.findViewById<TextView>(R.id.publish_time).text =
                DateUtils.formatDate(item?.createTime)
        helper.itemView.findViewById<TextView>(R.id.publish_content).text = item?.content
        helper.itemView.findViewById<TextView>(R.id.user_tag).visibility = View.GONE
        // A count of 0 shows an empty label rather than "0"; the callbacks read empty text back as
        // 0.
        helper.itemView.findViewById<TextView>(R.id.good_count).text =
                if (item?.likeCount == 0) "" else item?.likeCount.toString()

        ImageLoader.with(helper.itemView.findViewById<CircleImageView>(R.id.comment_user_photo))
                .load(item?.headImage)
                .circleCrop()
                .placeholder(R.mipmap.avatar)
                .error(R.mipmap.avatar)
                .into(helper.itemView.findViewById<CircleImageView>(R.id.comment_user_photo))

        // Binding needs a non-null like flag; a null one throws here before the icon or listener
        // is set.
        val isLike = item?.like ?: throw KotlinNullPointerException()
        helper.itemView.findViewById<ImageView>(R.id.good_img)
                .setImageResource(if (isLike) R.mipmap.liked_small else R.mipmap.like_small)
        helper.itemView.findViewById<ImageView>(R.id.good_img).setOnClickListener {
            // The flag is read again at click time, so a like flipped by an earlier callback
            // decides which request this click sends.
            val isLike = item?.like ?: throw KotlinNullPointerException()
            val commentId = item?.id ?: throw KotlinNullPointerException()
            // 点赞
            if (isLike) cancelLike(commentId,helper.itemView.findViewById<ImageView>(R.id.good_img),helper.itemView.findViewById<TextView>(R.id.good_count),item)
            else addLike(commentId,helper.itemView.findViewById<ImageView>(R.id.good_img),helper.itemView.findViewById<TextView>(R.id.good_count),item)
        }
    }

    /**
     * When logged in, the user id comes from the user JSON stored under the "user" key; otherwise
     * the request is built without it. The views and bean go to the callback so it can update the
     * same row.
     */
    private fun cancelLike(commentId: String, likeGood: ImageView,  likeCount: TextView, bean: NewsCommentDataBean?) {
        val cl =   if (SportsApplication.isLoggedIn()) {
            val userBean = Gson().fromJson(SPUtils.get(likeGood.context,"user","").toString(), UserBean::class.java)
            RequestLike(2, commentId, userBean.id)
        }else{
            RequestLike(2, commentId, "")
        }
        val json = Gson().toJson(cl)
        HttpManager.postJsonAsync("https://api.newsapp.example/sport-api/news/cancelLike", json, CancelLikeCallback(likeGood, bean,likeCount))
    }

    /**
     * Same request shape as cancelLike, posted to the add-like endpoint with AddLikeCallback.
     */
    private fun addLike(commentId: String, likeGood: ImageView,  likeCount: TextView, bean: NewsCommentDataBean?) {
        val cl =   if (SportsApplication.isLoggedIn()) {
            val userBean = Gson().fromJson(SPUtils.get(likeGood.context,"user","").toString(), UserBean::class.java)
            RequestLike(2, commentId, userBean.id)
        }else{
            RequestLike(2, commentId, "")
        }
        val json = Gson().toJson(cl)
        HttpManager.postJsonAsync("https://api.newsapp.example/sport-api/news/addNewsLike", json, AddLikeCallback(likeGood, bean,likeCount))
    }


    class AddLikeCallback(val likeGood: ImageView, val bean: NewsCommentDataBean?, val likeCount: TextView) : ResultCallback<BaseData>() {
        /**
         * Failures are only logged; icon, count and flag stay unchanged, so a later tap sends the
         * same request again.
         */
        override fun onError(request: Request, exception: Exception) {
            exception.logE()
        }

        override fun onResponse(response: BaseData) {
            response.data.logE()

            // Only a 200 code whose data string parses to an ok ResponseDataBean changes the row.
            // A body that is not ok toasts its msg, and any other code is toasted as is.
            if (response.code == 200) {
                val responseBean=Gson().fromJson(response.data as String,ResponseDataBean::class.java)
                if (responseBean.ok){
                    likeGood.setImageResource(R.mipmap.liked_small)
                    bean?.like = true
                    // The new count comes from the displayed text, and bean.likeCount is never
                    // updated. For example "3" becomes "4", and an empty label counts as 0 and
                    // becomes "1".
                    val count = if (likeCount.text.toString().isEmpty()) 0 else likeCount.text.toString().toInt()
                    if (count + 1 > 0) {
                        likeCount.text = (count + 1).toString()
                    } else {
                        likeCount.text = ""
                    }
                }else{
                    ToastUtils.showShort(responseBean.msg.toString())
                }
            } else {
                ToastUtils.showShort(response.code.toString())
            }
        }
    }

    /**
     * Mirrors AddLikeCallback, but sets the unliked icon, clears the flag and lowers the count.
     */
    class CancelLikeCallback(val likeGood: ImageView, val bean: NewsCommentDataBean?, val likeCount: TextView) : ResultCallback<BaseData>() {
        override fun onError(request: Request, exception: Exception) {
            exception.logE()
        }

        override fun onResponse(response: BaseData) {
            response.data.logE()

            if (response.code == 200) {
                val responseBean=Gson().fromJson(response.data as String,ResponseDataBean::class.java)
                if (responseBean.ok){
                    likeGood.setImageResource(R.mipmap.like_small)
                    bean?.like = false
                    val count = if (likeCount.text.toString().isEmpty()) 0 else likeCount.text.toString().toInt()
                    // A count that would reach 0 or below shows an empty label, as convert does
                    // for 0: "1" becomes "" and "5" becomes "4".
                    if (count - 1 > 0) {
                        likeCount.text = (count - 1).toString()
                    } else {
                        likeCount.text = ""
                    }
                }else{
                    ToastUtils.showShort(responseBean.msg.toString())
                }
            } else {
                ToastUtils.showShort(response.code.toString())
            }
        }
    }

}
