/*
 * Checks the typed phone number and password, then posts the number with the encrypted password as
 * JSON. On a successful reply it stores the returned user, marks the app logged in, reports the
 * located city and broadcasts the login before closing. Input checks run before the click
 * throttle, so only taps that pass them reach ClickThrottle.
 */
package com.tellerel.flnews.activity

import android.content.Intent
import android.os.Bundle
import com.blankj.utilcode.util.ToastUtils
import com.google.gson.Gson
import com.tellerel.flnews.AddAreaCallback
import com.tellerel.flnews.R
import com.tellerel.flnews.SportsApplication
import com.tellerel.flnews.base.BaseAppActivity
import com.tellerel.flnews.jpush.sendLiveChatFragmentBroadCast
import com.tellerel.flnews.jpush.sendLoginBroadCast
import com.tellerel.flnews.jpush.sendMyLiveBookFragmentBroadCast
import com.tellerel.flnews.model.BaseData
import com.tellerel.flnews.model.PhonePsw
import com.tellerel.flnews.model.RequestAddArea
import com.tellerel.flnews.model.ResponseLoginAPBean
import com.tellerel.flnews.net.HttpManager
import com.tellerel.flnews.net.ResultCallback
import com.tellerel.flnews.utils.ClickThrottle
import com.tellerel.flnews.utils.CryptoUtils
import com.tellerel.flnews.utils.NetworkUtils
import com.tellerel.flnews.utils.RegionUtils
import com.tellerel.flnews.utils.SPUtils
import com.tellerel.flnews.utils.logE
import kotlinx.android.synthetic.main.account_login_layout.*
import okhttp3.Request

/** Login with phone number and password; "forget" opens RegisterActivity in reset mode (type 2). */
class AccountPswLoginActivity : BaseAppActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.account_login_layout)
        nav_back.setOnClickListener { finish() }
        forget_psw.setOnClickListener { startActivity(Intent(this, RegisterActivity::class.java).putExtra("type", 2)) }
        login_btn.setOnClickListener {
            val phone = phone_edt.text.toString().trim()
            val psw = psw_edt.text.toString()
            // The first matching branch wins: a bad number is reported before an empty password,
            // and a tap the throttle refuses does nothing.
            when {
                !RegionUtils.isValidMobile(phone) -> ToastUtils.showShort("请输入正确的手机号码")
                psw.isEmpty() -> ToastUtils.showShort("请输入密码")
                ClickThrottle.isClickAllowed() -> loginByPsw(phone, psw)
            }
        }
    }

    private fun loginByPsw(phoneNo: String, psw: String) {
        // This is checked after the throttle, so an offline tap still counts as a click for
        // ClickThrottle.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.showShort("网络不给力")
            return
        }
        // If encryption gives null, the request is never sent and the user sees no message.
        val body = Gson().toJson(PhonePsw(phoneNo, CryptoUtils.encrypt(psw) ?: return))
        HttpManager.postJsonAsync("https://api.newsapp.example/sport-api/user/loginBypwd", body, object : ResultCallback<BaseData>() {
            override fun onError(request: Request, exception: Exception) {
                exception.logE()
                ToastUtils.showShort("登录失败")
            }

            override fun onResponse(response: BaseData) {
                // There are two levels of failure: a non-200 code shows the code itself, and a 200
                // whose inner data is not ok shows its msg.
                if (response.code != 200) return ToastUtils.showShort(response.code.toString())
                val responseBean = Gson().fromJson(response.data as String, ResponseLoginAPBean::class.java)
                if (!responseBean.ok) return ToastUtils.showShort(responseBean.msg.toString())
                val activity = this@AccountPswLoginActivity
                // The user JSON is stored before setLoggedIn, so any screen that checks isLoggedIn
                // and then reads "user" finds it.
                SPUtils.put(activity, "user", Gson().toJson(responseBean.data))
                SportsApplication.setLoggedIn(true)
                // Reports the located city, as the other logins do.
                val city = RegionUtils.normalizeCity(SPUtils.get(activity, "locationCityName", "").toString())
                // Sent with AddAreaCallback and not awaited, so its result does not hold up the
                // login.
                HttpManager.postJsonAsync("https://api.newsapp.example/sport-api/act/addAtcMsgArea",
                    Gson().toJson(RequestAddArea(city, responseBean.data.id)), AddAreaCallback())
                // The broadcasts come after the user and flag are stored, so receivers that redraw
                // see the new login.
                activity.sendLoginBroadCast()
                activity.sendMyLiveBookFragmentBroadCast()
                activity.sendLiveChatFragmentBroadCast()
                finish()
            }
        })
    }
}
