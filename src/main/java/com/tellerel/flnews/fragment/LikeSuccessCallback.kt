/*
 * Handles the server reply to a like request for one news item, and on success updates the item
 * model and its icon and counter views.
 */
package com.tellerel.flnews.fragment

import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.ToastUtils
import com.tellerel.flnews.R
import com.tellerel.flnews.model.BaseData
import com.tellerel.flnews.model.NewsBean
import com.tellerel.flnews.model.ResponseDataBean
import com.tellerel.flnews.net.ResultCallback
import com.tellerel.flnews.utils.logE
import com.google.gson.Gson
import okhttp3.Request

class LikeSuccessCallback(private val likeIcon: ImageView
                          , private val like: NewsBean, private val likeCountView: TextView) : ResultCallback<BaseData>() {
    /**
     * A transport failure is only logged and shown as a fixed network-problem toast; the model and
     * views stay unchanged.
     */
    override fun onError(request: Request, e: Exception) {
        logE(e)
        ToastUtils.showShort("网络不给力")
    }

    override fun onResponse(response: BaseData) {
        logE(response.data)
        // The like state changes only when the HTTP code is 200 and the inner JSON payload reports
        // ok.
        if (response.code == 200) {
            val json = response.data as String
            val newsRespBody = Gson().fromJson(json, ResponseDataBean::class.java)

            if (newsRespBody.ok) {
                likeIcon.setImageResource(R.mipmap.liked_small)
                like.like = true

                // The count rises by exactly one, so 4 becomes 5, and the view shows the new model
                // value.
                var likeCount = like.likeAmount
                like.likeAmount = ++likeCount
                likeCountView.text = like.likeAmount.toString()
            } else {
                ToastUtils.showShort(newsRespBody.msg.toString())
            }

        } else {
            // A non-200 code is shown to the user as its bare number.
            ToastUtils.showShort(response.code.toString())
        }
    }
}
