/*
 * Shows a list of comments on a ball detail screen and keeps each row's reply label in step with a
 * bottom sheet owned by the hosting activity. When a row is bound, it fills in the nickname, time,
 * content, reply label and avatar. It also sets click handlers that open the sheet for that
 * comment. The sheet reports back new like and reply counts, which are written into the bean and
 * then redrawn. Two private helpers post like and unlike requests as JSON, and on success they
 * change the like icon, the bean's like flag and its like count.
 */
package com.tellerel.flnews.activity.adapter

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
import com.tellerel.flnews.activity.MeetBallDetailActivity
import com.tellerel.flnews.activity.listener.PositionStateListener
import com.tellerel.flnews.model.BaseData
import com.tellerel.flnews.model.NewsCommentDataBean
import com.tellerel.flnews.model.RequestLike
import com.tellerel.flnews.model.ResponseDataBean
import com.tellerel.flnews.model.UserBean
import com.tellerel.flnews.net.HttpManager
import com.tellerel.flnews.net.ResultCallback
import com.tellerel.flnews.utils.DateUtils
import com.tellerel.flnews.utils.ImageLoader
import com.tellerel.flnews.utils.SPUtils
import com.tellerel.flnews.utils.logE
import com.google.gson.Gson
import kotlinx.android.synthetic.main.ball_detail_comment_item.view.*
import okhttp3.Request

/**
 * The context is typed as the concrete activity, because the click handlers call its showFragment
 * and its commentBottomSheetDialog.
 */
class MeetBallCommentAdapter(var context: MeetBallDetailActivity, data: List<NewsCommentDataBean>) :
    BaseMultiItemQuickAdapter<NewsCommentDataBean, BaseViewHolder>(data), BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.OnItemChildClickListener {
    init {
        // This is the only view type registered, so each NewsCommentDataBean is expected to report
        // item type 0 to get this layout.
        addItemType(0, R.layout.ball_detail_comment_item)
    }
    override fun convert(helper: BaseViewHolder, bean: NewsCommentDataBean?) {

        helper.itemView.comment_nickname.text = bean?.nickName

        helper.itemView.publish_time.text = DateUtils.formatTime(bean?.createTime)

        helper.itemView.publish_content.text = bean?.content

        val reply_count=helper.itemView.findViewById(R.id.reply_count)as TextView

        // For example, a contentCount of 3 shows "3回复" on the reply_comment_text_bg background,
        // and 0 shows plain "回复" on a fully transparent background.
        reply_count.text = if(bean?.contentCount!=0) "${bean?.contentCount}回复" else "回复"
        if(bean?.contentCount==0){
            reply_count.setBackgroundColor(Color.argb(0, 0, 0, 0))
        }else {
            reply_count.setBackgroundResource(R.drawable.reply_comment_text_bg)
        }




        val headPhoto=bean?.headImage

        // The avatar falls back to R.mipmap.avatar both while loading and when loading fails,
        // including when headImage is null.
        ImageLoader.with(helper.itemView.comment_photo)
            .load(headPhoto)
            .centerCrop()
            .placeholder(R.mipmap.avatar)
            .error(R.mipmap.avatar)
            .into(helper.itemView.comment_photo)

        // Tapping the reply label opens the activity's sheet for this comment, then registers a
        // callback so that changes made in the sheet flow back into this row.
        helper.itemView.reply_count.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The bean!! here throws if the bound bean is null.
                context.showFragment(bean!!)
                context.commentBottomSheetDialog.backData(object : PositionStateListener {
                    // The parameter i is the like count, and it is stored into likeCount. The like
                    // flag and count are only written to the bean, and only the reply label is
                    // redrawn.
                    override fun onPositionStateChanged(i: Int, isLike: Boolean, commentCount: Int) {

                        logE("${i}  ****   $isLike")
                        bean?.like = isLike
                        bean?.likeCount = i
                        bean?.contentCount = commentCount

                        val reply_count=helper.itemView.findViewById(R.id.reply_count)as TextView
                        // The label is redrawn through refreshUi, which applies the same 0 versus
                        // non-zero rule as the binding code above.
                        refreshUi(reply_count,bean)

                    }
                })
            }
        })
        // A tap anywhere on the row does exactly what tapping the reply label does: it opens the
        // sheet and registers the same write-back callback.
        helper.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                context.showFragment(bean!!)
                context.commentBottomSheetDialog.backData(object : PositionStateListener {
                    override fun onPositionStateChanged(i: Int, isLike: Boolean, commentCount: Int) {

                        logE("${i}  ****   $isLike")
                        bean?.like = isLike
                        bean?.likeCount = i
                        bean?.contentCount = commentCount

                        val reply_count=helper.itemView.findViewById(R.id.reply_count)as TextView
                        refreshUi(reply_count,bean)

                    }
                })
            }
        })

    }
    /**
     * Sets the reply label from item.contentCount. A non-zero count is prefixed to "回复" and uses
     * the drawable background, while zero gives bare "回复" on a transparent background.
     */
    fun refreshUi(reply_count:TextView,item:NewsCommentDataBean){
        reply_count.text = if(item.contentCount!=0) "${item.contentCount}回复" else "回复"
        if(item.contentCount==0){
            reply_count.setBackgroundColor(Color.argb(0, 0, 0, 0))
        }else {
            reply_count.setBackgroundResource(R.drawable.reply_comment_text_bg)
        }
    }
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
    }
    /**
     * Builds an unlike request for typeId and posts it. The icon and count views are changed only
     * after the server reports success.
     */
    private fun cancelLike(typeId:String,like_good:ImageView,like_count:TextView,item:NewsCommentDataBean?){
        var like:RequestLike

        //判断用户是否登录，ture是登录状态
        if (SportsApplication.isLoggedIn()) {
            // The logged-in user is read from preferences under the key "user" as a JSON string
            // and parsed into a UserBean to get its id.
            val userInfo = SPUtils.get(context, "user", "").toString()
            val gson = Gson()
            var userBean: UserBean = gson.fromJson(userInfo, UserBean::class.java)
            like= RequestLike( 2,relatedId = typeId,userId = userBean.id)
        }else{
            // When the user is not logged in, the request still goes out, with an empty userId.
            like= RequestLike( 2,relatedId = typeId,userId = "")
        }


        val strJson = Gson().toJson(like)
        HttpManager.postJsonAsync("https://api.newsapp.example/sport-api/news/cancelLike", strJson, object : ResultCallback<BaseData>() {
            override fun onError(request: Request, exception: Exception) {
                logE(exception)
            }

            override fun onResponse(response: BaseData) {
                logE(response.data)
                if (response.code == 200) {
                    // The payload is a second JSON string inside response.data, so it is cast to
                    // String and parsed again into a ResponseDataBean.
                    val dataJson = response.data as String

                    val gson = Gson()
                    var dataBean = gson.fromJson(dataJson, ResponseDataBean::class.java)


                    if (dataBean.ok) {

                        like_good.setImageResource(R.mipmap.like_small)
                        item?.like = false
                        // For example, a likeCount of 4 becomes 3 and shows "3". A likeCount of 1
                        // becomes 0, which clears the text and stores 0, so the count never goes
                        // below 0. The !! throws if item is null.
                        val count=item?.likeCount!!-1
                        if (count > 0) {
                            like_count.text = "$count"
                            item?.likeCount = count
                        } else {
                            like_count.text = ""
                            item?.likeCount = 0
                        }
                    } else {
                        // When the server replies but the operation fails, its msg is shown in a
                        // toast. When the HTTP code is not 200, the code itself is toasted
                        // instead.
                        ToastUtils.showShort(dataBean.msg.toString())
                    }

                } else {
                    ToastUtils.showShort(response.code.toString())
                }
            }

        })
    }

    /**
     * Mirror of cancelLike: it sends the same kind of request to the add endpoint, and on success
     * it sets the liked icon and raises the count.
     */
    private fun addLike(typeId:String,like_good:ImageView,like_count:TextView,item:NewsCommentDataBean?){
        var like:RequestLike

        //判断用户是否登录，ture是登录状态
        if (SportsApplication.isLoggedIn()) {
            val userInfo = SPUtils.get(context, "user", "").toString()
            val gson = Gson()
            var userBean: UserBean = gson.fromJson(userInfo, UserBean::class.java)
            like= RequestLike( 2,relatedId = typeId,userId=userBean.id)
        }else{
            like= RequestLike( 2,relatedId = typeId,userId="")
        }




        val strJson = Gson().toJson(like)
        HttpManager.postJsonAsync("https://api.newsapp.example/sport-api/news/addNewsLike", strJson, object : ResultCallback<BaseData>() {
            override fun onError(request: Request, exception: Exception) {
                logE(exception)
            }

            override fun onResponse(response: BaseData) {
                logE(response.data)
                if (response.code == 200) {
                    val dataJson = response.data as String

                    val gson = Gson()
                    var dataBean = gson.fromJson(dataJson, ResponseDataBean::class.java)


                    if (dataBean.ok) {
                        like_good.setImageResource(R.mipmap.liked_small)
                        item?.like = true
                        // For example, a likeCount of 4 becomes 5 and shows "5". The zero branch
                        // is reached only if the stored count was negative.
                        val count=item?.likeCount!!+1
                        if (count > 0) {
                            like_count.text = "$count"
                            item?.likeCount = count
                        } else {
                            like_count.text = ""
                            item?.likeCount = 0
                        }
                    } else {
                        ToastUtils.showShort(dataBean.msg.toString())
                    }

                } else {
                    ToastUtils.showShort(response.code.toString())
                }
            }

        })
    }
}
