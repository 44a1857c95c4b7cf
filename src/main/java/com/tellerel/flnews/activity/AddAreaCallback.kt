/*
 * Handles the reply to the user-area report that is sent after login. When the response code is
 * 200, it parses the data string with Gson into ResponseAddAreaBean and only logs whether the
 * update succeeded; request errors are logged too.
 */
package com.tellerel.flnews.activity

import com.tellerel.flnews.model.BaseData
import com.tellerel.flnews.model.ResponseAddAreaBean
import com.tellerel.flnews.net.ResultCallback
import com.tellerel.flnews.utils.logE
import com.google.gson.Gson
import okhttp3.Request

/**
 * 增加用户地址信息的回调处理
 * 
 * 当用户登录成功后，会调用此回调来更新用户的地址信息
 */
internal class AddAreaCallback : ResultCallback<BaseData>() {
    override fun onError(request: Request, exception: Exception) {
        exception.logE()
    }

    override fun onResponse(response: BaseData) {
        if (response.code == 200) {
            // Any other code is ignored silently, and data must be a String here or the cast
            // throws.
            val responseJson = response.data as String
            val responseBean = Gson().fromJson(responseJson, ResponseAddAreaBean::class.java)
            if (!responseBean.ok) {
                "更新用户地址失败".logE()
            } else {
                "用户地址更新成功".logE()
            }
        }
    }
}
