/*
 * Binds each comment to a single detail row and updates like state in place through async HTTP
 * calls. convert fills the row from the bean and registers the reply button for the adapter's
 * child-click listener. cancelLike and addLike share one flow: they build a RequestLike from the
 * stored user when logged in and post it as JSON. On a 200 code with ok true, they swap the heart
 * icon, set item.like and recount the number shown in the label. A failing call is only logged,
 * and a refused one shows a toast.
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

class MeetBallCommentDetailAdapter (context: Context, data :MutableList<NewsCommentDataBean>) :
    BaseMultiItemQuickAdapter<NewsCommentDataBean,BaseViewHolder>(data) {
    init {
        // Only type 0 is registered, so every item is expected to report that view type.
        addItemType(0, R.layout.meetball_comment_detail_headview)
    }


    /**
     * All reads use safe calls, so a null item leaves the text fields without content instead of
     * throwing.
     */
    override fun convert(helper: BaseViewHolder, item: NewsCommentDataBean?) {

        helper.itemView.findViewById<TextView>(R.id.comment_nickname).text = item?.nickName
        helper.itemView.findViewById<TextView>(R.id.publish_time).text = "${DateUtils.formatTime(item?.createTime)}"
        helper.itemView.findViewById<TextView>(R.id.publish_content).text = item?.content
        // The user tag is hidden for every row in this list.
        helper.itemView.findViewById<TextView>(R.id.user_tag).visibility= View.GONE
        // Placeholder and error use the same default avatar, so a missing or failing image looks
        // the same as one still loading.
        ImageLoader.with(helper.itemView.findViewById<CircleImageView>(R.id.comment_user_photo))
            .load(item?.headImage)
            .centerCrop()
            .placeholder(R.mipmap.avatar)
            .error(R.mipmap.avatar)
            .into(helper.itemView.findViewById<CircleImageView>(R.id.comment_user_photo))

        // Reply clicks go to the adapter's child-click listener, not the row's item click.
        helper.addOnClickListener(R.id.btn_reply)

    }
    /**
     * The like count is read back from the label text rather than from the bean, so the label must
     * hold only digits or be empty.
     */
    private fun cancelLike(typeId:String, likeGood:ImageView, likeCount:TextView, item: NewsCommentDataBean?){
        var like: RequestLike? = null
        if (SportsApplication.isLoggedIn()) {
            // The user is stored as a JSON string under "user". The template turns whatever is
            // stored into text before Gson parses it into a UserBean.
            val user = "${SPUtils.get(likeGood.context, "user", "")}"
            val bean = Gson().fromJson(user, UserBean::class.java)

            like = RequestLike(2, typeId, bean.id)
        } else {
            // A logged-out request still goes out, with an empty user id.
            like = RequestLike(2, typeId, "")
        }

        val toJson = Gson().toJson(like)

        HttpManager.postJsonAsync("https://api.newsapp.example/sport-api/news/cancelLike", toJson, object : ResultCallback<BaseData>() {
            override fun onError(request: Request, e: Exception) {
                logE(e)
            }

            override fun onResponse(response: BaseData) {
                logE(response.data)
                val code = response.code
                if (code == 200) {
                    // The payload arrives as a JSON string inside data and is decoded a second
                    // time into ResponseDataBean.
                    val string = response.data as String
                    val bean = Gson().fromJson(string, ResponseDataBean::class.java)
                    if (bean.ok) {
                        //点赞数也-1
                        likeGood.setImageResource(R.mipmap.like_small)
                        item?.like = false
                        // An empty label counts as zero. For example, "5" becomes "4", and "1"
                        // becomes 0, which clears the label.
                        val likeCountText = likeCount.text.toString()
                        var likeCountTextInt = 0
                        if (likeCountText.isNotEmpty()) {
                            likeCountTextInt = likeCountText.toInt()
                        }
                        likeCountTextInt--
                        if (likeCountTextInt > 0) {
                            likeCount.text = "$likeCountTextInt"
                        } else {
                            likeCount.text = ""
                        }

                    } else {
                        ToastUtils.showShort("${bean.msg}")
                    }
                } else {
                    ToastUtils.showShort("${response.code}")
                }
            }
        })
    }
    /**
     * Mirrors cancelLike, but uses the add endpoint, sets the filled icon, marks item.like true
     * and increments the count.
     */
    private fun addLike(typeId:String, likeGood:ImageView,likeCount:TextView, item:NewsCommentDataBean?) {
        var like: RequestLike? = null
        if (SportsApplication.isLoggedIn()) {
            val user = "${SPUtils.get(likeGood.context, "user", "")}"
            val bean = Gson().fromJson(user, UserBean::class.java)

            like = RequestLike(2, typeId, bean.id)
        } else {
            like = RequestLike(2, typeId, "")
        }


        val toJson = Gson().toJson(like)

        HttpManager.postJsonAsync("https://api.newsapp.example/sport-api/news/addNewsLike", toJson, object : ResultCallback<BaseData>() {
            override fun onError(request: Request, e: Exception) {
                logE(e)
            }

            override fun onResponse(response: BaseData) {
                logE(response.data)
                val code = response.code
                if (code == 200) {
                    val string = response.data as String
                    val bean = Gson().fromJson(string, ResponseDataBean::class.java)
                    if (bean.ok) {
                        //点赞数+1
                        likeGood.setImageResource(R.mipmap.liked_small)
                        item?.like = true
                        val likeCountText = likeCount.text.toString()
                        var likeCountTextInt = 0
                        if (likeCountText.isNotEmpty()) {
                            likeCountTextInt = likeCountText.toInt()
                        }
                        // Starting from an empty label, the count becomes 1 and the label shows
                        // "1".
                        likeCountTextInt++
                        if (likeCountTextInt > 0) {
                            likeCount.text = "$likeCountTextInt"
                        } else {
                            likeCount.text = ""
                        }
                    } else {
                        ToastUtils.showShort("${bean.msg}")
                    }
                } else {
                    ToastUtils.showShort("${response.code}")
                }
            }
        })
    }

}
