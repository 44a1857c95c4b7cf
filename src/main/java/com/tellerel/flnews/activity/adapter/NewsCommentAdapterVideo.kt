/*
 * Binds comment rows on the video detail screen and lets the user like, unlike or open the replies
 * of each comment. convert fills a row from its NewsCommentDataBean and attaches three click
 * listeners. The like icon calls addLike or cancelLike, which post a JSON body asynchronously.
 * Only when the reply has code 200 and an ok payload do they flip the icon, adjust likeCount and
 * write the new state back into the same bean. Tapping the row or its reply label opens the host
 * activity's comment sheet. It also registers a callback that copies like, likeCount and
 * contentCount from the sheet into the bean before refreshUi redraws the counters, so later
 * rebinds show whatever these callbacks stored.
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
import com.tellerel.flnews.activity.VideoDetailActivity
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
 * The item and child click listener bodies are empty, so per-row clicks are wired inside convert.
 * The host is the concrete VideoDetailActivity because the reply path calls its showFragment and
 * commentBottomSheetDialog.
 */
class NewsCommentAdapterVideo(var context: VideoDetailActivity, data: MutableList<NewsCommentDataBean>) :
    BaseMultiItemQuickAdapter<NewsCommentDataBean, BaseViewHolder>(data), BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.OnItemChildClickListener {


    init {
        // Only view type 0 has a layout, so a comment bean must report item type 0 for its row to
        // inflate with the comment layout.
        addItemType(0, R.layout.news_comment_item)
    }

    /**
     * Does nothing; row taps are handled by the listener that convert sets on itemView.
     */
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
    }

    /**
     * Does nothing; the like icon and reply label get their own listeners in convert.
     */
    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
    }


    /**
     * Runs on every bind, including rebinds of recycled holders. Each listener set here replaces
     * the one left by the previous item and captures this row's helper and item.
     */
    override fun convert(helper: BaseViewHolder, item: NewsCommentDataBean?) {
        helper.itemView.findViewById<TextView>(R.id.comment_nickname).setText(item?.nickName)
        helper.itemView.findViewById<TextView>(R.id.publish_time).setText(
            DateUtils.formatDate(
                item?.createTime
            ).toString()
        )
        helper.itemView.findViewById<TextView>(R.id.publish_content).setText(item?.content)
        val replyCount = helper.itemView.findViewById<TextView>(R.id.reply_count)
        // Zero replies shows the bare reply label; otherwise the count is put in front, so
        // contentCount 3 shows "3" followed by the label.
        replyCount.setText(if (item?.contentCount == 0) "回复" else (item?.contentCount.toString()+"回复"))
        if(item?.contentCount == 0){
            // Both branches set a background, transparent at zero replies and the bubble drawable
            // otherwise, because a recycled view may still carry the other state.
            replyCount.setBackgroundColor(Color.argb(0,0,0,0))
        }else{
            replyCount.setBackgroundResource(R.drawable.reply_comment_text_bg)
        }
        // A like count of 0 leaves the text empty so only the icon shows.
        helper.itemView.findViewById<TextView>(R.id.good_count).setText(if (item?.likeCount == 0) "" else item?.likeCount.toString())
        ImageLoader
            .with(helper.itemView.findViewById<CircleImageView>(R.id.comment_photo))
            .load(item?.headImage)
            .centerCrop()
            .placeholder(R.mipmap.avatar)
            .error(R.mipmap.avatar)
            .into(helper.itemView.findViewById<CircleImageView>(R.id.comment_photo))
        val view2 = helper.itemView.findViewById<ImageView>(R.id.good_img)
        // The like flag must be non-null here; it picks the filled or outline icon.
        view2.setImageResource(if (item?.like!!) R.mipmap.liked_small else R.mipmap.like_small)
        helper.itemView.findViewById<ImageView>(R.id.good_img)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    // logged in: toggle the like, otherwise open the login screen
                    if(SportsApplication.isLoggedIn()){
                        // The bean's current like flag decides which request is sent. The views
                        // and the bean are passed along so the response callback can update them
                        // in place.
                        item!!.let {
                            if (it.like!!) {
                                cancelLike(
                                    it.id!!,
                                    helper.itemView.findViewById<ImageView>(R.id.good_img),
                                    helper.itemView.findViewById<TextView>(R.id.good_count),
                                    it
                                )
                            } else {
                                addLike(
                                    it.id!!,
                                    helper.itemView.findViewById<ImageView>(R.id.good_img),
                                    helper.itemView.findViewById<TextView>(R.id.good_count),
                                    it
                                )
                            }
                        }
                    }else{
                        // Nothing records the tapped like, so the user has to tap again after
                        // logging in.
                        helper.convertView.context.startActivity(Intent().setClass(helper.convertView.context,LoginActivity::class.java))
                    }
                }

            })


        helper.itemView.findViewById<TextView>(R.id.reply_count)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    // showFragment runs before the listener is handed to commentBottomSheetDialog.
                    // Each tap registers a fresh listener bound to this row's views and bean.
                    context.showFragment(item!!)
                    context.commentBottomSheetDialog.backData(object : PositionStateListener {
                        override fun onPositionStateChanged(likeCount: Int, like: Boolean, contentCount: Int) {
                            logE("$likeCount  ****   $like")
                            item!!.let {
                                // Values from the sheet overwrite the bean, so a later rebind of
                                // this row shows them as well.
                                it.like = like
                                it.likeCount = likeCount
                                it.contentCount = contentCount
                                refreshUi(
                                    helper.itemView.findViewById<TextView>(R.id.good_count),
                                    helper.itemView.findViewById<TextView>(R.id.reply_count),
                                    helper.itemView.findViewById<ImageView>(R.id.good_img),
                                    item!!
                                )
                            }
                        }

                    })
                }
            })

        // Same handler body as the reply label, so a tap anywhere else on the row also opens the
        // comment sheet for this item.
        helper.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                context.showFragment(item!!)
                context.commentBottomSheetDialog.backData(object : PositionStateListener {
                    override fun onPositionStateChanged(likeCount: Int, like: Boolean, contentCount: Int) {
                        logE("$likeCount  ****   $like")
                        item!!.let {
                            it.like = like
                            it.likeCount = likeCount
                            it.contentCount = contentCount
                            refreshUi(
                                helper.itemView.findViewById<TextView>(R.id.good_count),
                                helper.itemView.findViewById<TextView>(R.id.reply_count),
                                helper.itemView.findViewById<ImageView>(R.id.good_img),
                                item!!
                            )
                        }
                    }

                })
            }
        })

    }



    /**
     * Redraws only the reply label, like count and like icon, not the name, time or avatar. It
     * uses the same rules as convert: empty like text at zero, transparent reply background at
     * zero replies.
     */
    fun refreshUi(good_count: TextView, reply_count: TextView, good_img: ImageView, item: NewsCommentDataBean) {
        reply_count.setText(if (item.contentCount == 0) "回复" else item.contentCount.toString()+"回复")
        if(item.contentCount == 0){
            reply_count.setBackgroundColor(Color.argb(0,0,0,0))
        }else{
            reply_count.setBackgroundResource(R.drawable.reply_comment_text_bg)
        }
        good_count.setText(if (item.likeCount == 0) "" else item.likeCount.toString())
        good_img.setImageResource(if (item.like!!) R.mipmap.liked_small else R.mipmap.like_small)
    }



    private fun addLike(
        newsId: String, good_img: ImageView, good_count: TextView,
        it: NewsCommentDataBean?
    ) {
        // The body is a RequestLike built from a fixed first value of 2, the comment id and a user
        // id. The user id comes from the "user" preference, which holds JSON parsed into UserBean.
        val jsonString: String
        if(SportsApplication.isLoggedIn()){
            val user = SPUtils.get(context, "user", "").toString()
            val userBean= Gson().fromJson(user, UserBean::class.java)
            val like= RequestLike(2, newsId,userBean.id)
            jsonString = Gson().toJson(like)
        }else{
            // Without a login the user id is an empty string. The click handler in convert only
            // calls this method after its own login check.
            val like= RequestLike(2, newsId,"")
            jsonString = Gson().toJson(like)
        }

        // The post runs asynchronously, and its callbacks touch the views and bean directly.
        HttpManager.postJsonAsync(
            "https://api.sportsnews.example/sport-api/news/addNewsLike", jsonString,
            object : ResultCallback<BaseData>() {
                // Failures are only logged, so the icon and count keep showing the state from
                // before the tap.
                override fun onError(request: Request, exception: Exception) {
                    logE(exception)
                }

                override fun onResponse(response: BaseData) {
                    logE(response?.data)
                    // Success needs two checks: the envelope code must be 200, and its data, a
                    // JSON string, must parse into a ResponseDataBean whose ok flag is true.
                    if (response?.code == 200) {
                        val dataBean: ResponseDataBean = Gson().fromJson(
                            response?.data as String, ResponseDataBean::class.java
                        )
                        if (dataBean.ok) {
                            good_img.setImageResource(R.mipmap.liked_small)
                            it?.like = true
                            // For example, likeCount 4 becomes 5, which is shown and stored in the
                            // bean. A result at or below zero shows empty text and stores 0.
                            val count = it?.likeCount!! + 1
                            if (count > 0) {
                                good_count.setText(count.toString())
                                it?.likeCount = count
                            } else {
                                good_count.setText("")
                                it?.likeCount = 0
                            }
                        } else {
                            // The server refused the like, so its message is shown and the icon
                            // and count stay unchanged.
                            ToastUtils.showShort(dataBean.msg.toString())
                        }
                    } else {
                        // Any code other than 200 shows that code as a toast and changes nothing.
                        ToastUtils.showShort(response?.code.toString())
                    }
                }
            }
        )
    }

    /**
     * Mirrors addLike with the same request body, posted to the cancel endpoint, and reverses the
     * icon and count on success.
     */
    private fun cancelLike(
        newsId: String, good_img: ImageView,
        good_count: TextView, it: NewsCommentDataBean?) {
        val jsonString: String
        if(SportsApplication.isLoggedIn()){
            val user = SPUtils.get(context, "user", "").toString()
            val userBean= Gson().fromJson(user, UserBean::class.java)
            val like= RequestLike(2, newsId,userBean.id)
            jsonString = Gson().toJson(like)
        }else{
            val like= RequestLike(2, newsId,"")
            jsonString = Gson().toJson(like)
        }
        HttpManager.postJsonAsync(
            "https://api.sportsnews.example/sport-api/news/cancelLike", jsonString,
            object : ResultCallback<BaseData>() {
                // Only logged; the row keeps its liked icon and count.
                override fun onError(request: Request, exception: Exception) {
                    logE(exception)
                }

                override fun onResponse(response: BaseData) {
                    logE(response?.data)
                    if (response?.code == 200) {
                        val dataBean: ResponseDataBean = Gson().fromJson(
                            response?.data as String,
                            ResponseDataBean::class.java
                        )
                        // The outline icon is set and like cleared only after the server reports
                        // ok.
                        if (dataBean.ok) {
                            good_img.setImageResource(R.mipmap.like_small)
                            it?.like = false
                            // The decrement has a floor of zero. likeCount 1 gives 0, which clears
                            // the label and stores 0, and likeCount 0 would give -1, which also
                            // stores 0.
                            val count = it?.likeCount!! - 1
                            if (count > 0) {
                                good_count.setText(count.toString())
                                it?.likeCount = count
                            } else {
                                good_count.setText("")
                                it?.likeCount = 0
                            }

                        } else {
                            // A refusal leaves the row liked and shows the server's message.
                            ToastUtils.showShort(dataBean.msg.toString())
                        }
                    } else {
                        // Any code other than 200 shows that code and leaves the bean and views
                        // untouched.
                        ToastUtils.showShort(response?.code.toString())

                    }
                }
            }
        )
    }
}
