/*
 * Handles the reply to an add-area request, logging errors and, for a code-200 reply, the result
 * parsed from its JSON data string.
 */
package com.tellerel.flnews

import com.google.gson.Gson
import com.tellerel.flnews.model.BaseData
import com.tellerel.flnews.model.ResponseAddAreaBean
import com.tellerel.flnews.net.ResultCallback
import com.tellerel.flnews.utils.logE
import okhttp3.Request

class AddAreaCallback : ResultCallback<BaseData>() {
    override fun onError(request: Request, exception: Exception) {
        exception.logE()
    }

    override fun onResponse(response: BaseData) {
        // Replies with any other code log nothing.
        if (response.code == 200) {
            val data = response.data as String
            val dataBean = Gson().fromJson(data, ResponseAddAreaBean::class.java)
            // A null ok counts as failure.
            if (dataBean.ok == true) {
                "用户地址更新成功".logE()
            } else {
                "更新用户地址失败".logE()
            }
        }
    }
}
