/*
 * Handles the server reply to an unlike request for one news item. On success it clears the liked
 * state and lowers both the stored and the shown count, never below zero.
 */
package com.tellerel.flnews.fragment

import android.annotation.SuppressLint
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

class UnlikeSuccessCallback(private val likeIcon: ImageView, private val like: NewsBean, private val likeCountView: TextView) : ResultCallback<BaseData>() {


    /**
     * A failed request only logs and shows a fixed network-problem toast, and the item stays
     * marked as liked.
     */
    override fun onError(request: Request, e: Exception) {
        logE(e)
        ToastUtils.showShort("网络不给力")
    }

    @SuppressLint("SetTextI18n")
    override fun onResponse(response: BaseData) {
        logE(response.data)
        if (response.code == 200) {
            //获取响应数据
            val json = response.data as String
            val newsRespBody = Gson().fromJson(json, ResponseDataBean::class.java)

            // The model changes only when the HTTP code is 200 and the parsed payload reports ok;
            // otherwise the payload's message or the code is toasted.
            if (newsRespBody.ok) {
                likeIcon.setImageResource(R.mipmap.like_small)
                like.like = false

                // The decrement stops at zero: 3 becomes 2 and shows 2, 1 becomes 0 and shows 0,
                // and a count already at 0 stays 0.
                var likeCount = like.likeAmount
                if (likeCount > 0) {
                    --likeCount
                    if (likeCount > 0) {
                        likeCountView.text = likeCount.toString()
                    } else {
                        likeCountView.text = "0"
                    }
                } else {
                    likeCountView.text = "0"
                }

                // The model keeps the clamped value, so a later like counts up from the number
                // shown.
                like.likeAmount = likeCount
            } else {
                ToastUtils.showShort(newsRespBody.msg)
            }
        } else {
            ToastUtils.showShort(response.code.toString())
        }
    }
}
