/*
 * Runs the phone-number login screen and the third-party login buttons. The phone field controls
 * whether the code button is enabled, and the code field controls the login button. The code
 * button posts a code request and, on success, starts a 60-second countdown; the login button
 * posts the phone number and the code. The third-party buttons ask UMShareAPI for platform user
 * info, and the listener turns the platform into a bind type and calls loginByOther. Either login,
 * on success, stores the user JSON under "user", marks the app logged in, reports the saved city,
 * sends three broadcasts and finishes the screen.
 */
package com.tellerel.flnews.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import com.blankj.utilcode.util.ToastUtils
import com.tellerel.flnews.AddAreaCallback
import com.tellerel.flnews.R
import com.tellerel.flnews.SportsApplication
import com.tellerel.flnews.base.BaseAppActivity
import com.tellerel.flnews.jpush.sendLiveChatFragmentBroadCast
import com.tellerel.flnews.jpush.sendLoginBroadCast
import com.tellerel.flnews.jpush.sendMyLiveBookFragmentBroadCast
import com.tellerel.flnews.model.BaseData
import com.tellerel.flnews.model.PhoneCode
import com.tellerel.flnews.model.PhoneNo
import com.tellerel.flnews.model.RequestAddArea
import com.tellerel.flnews.model.RequestThirdLogin
import com.tellerel.flnews.model.ResponseDataBean
import com.tellerel.flnews.model.ResponseLoginAPBean
import com.tellerel.flnews.model.UserBean
import com.tellerel.flnews.net.HttpManager
import com.tellerel.flnews.net.ResultCallback
import com.tellerel.flnews.utils.ActivityHelper
import com.tellerel.flnews.utils.ClickThrottle
import com.tellerel.flnews.utils.NetworkUtils
import com.tellerel.flnews.utils.RegionUtils
import com.tellerel.flnews.utils.SPUtils
import com.tellerel.flnews.utils.logE
import com.google.gson.Gson
import com.umeng.socialize.UMAuthListener
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.UMShareConfig
import com.umeng.socialize.bean.SHARE_MEDIA
import kotlinx.android.synthetic.main.activity_login.*
import okhttp3.Request

class LoginActivity : BaseAppActivity() {

    /**
     * Counts 60 seconds in 1-second ticks for the resend label. It is started only after a code
     * request succeeds, and its finish is what enables the code button again.
     */
    private val countDownTimer = object : CountDownTimer(60000, 1000) {
        override fun onTick(millisUntilFinished: Long) {
            // Integer division truncates, so 59400 ms left shows 59. The first tick fires right at
            // start, near 60000 ms, so the label begins at about 60.
            val num = millisUntilFinished / 1000
            //更新界面上UI控件的显示数值，剩余秒数在millisUntilFinished÷1000
            phone_code_bt.text = "($num) 重新获取"
        }

        @SuppressLint("SetTextI18n")
        override fun onFinish() {
            //结束时界面的显示
            phone_code_bt.text = "重新获取"
            // This undoes the disable done in getLoginCode's success branch, so the user can
            // request another code.
            phone_code_bt.isEnabled = true
        }
    }

    private fun initView() {
        go_register.setOnClickListener {
            val intent = Intent()
            intent.setClass(this, RegisterActivity::class.java)
            startActivity(intent)
        }

        // Sets the starting state: with an empty code field the login button begins disabled, and
        // only the code watcher below enables it.
        if (edit_code.text.isNullOrEmpty()) {
            login_btn.isEnabled = false
        }


        // With an empty phone field the code button begins disabled; the phone watcher enables it
        // once the entry reaches 11 characters.
        if (phone_edt.text.isNullOrEmpty()) {
            phone_code_bt.isEnabled = false
        }

        phone_edt.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                if (!phone_edt.text.isNullOrEmpty()) {
                    val phone = phone_edt.text.toString()
                    // Only trailing spaces are trimmed, so an 11-character entry followed by
                    // spaces still counts as 11, while leading spaces add to the length.
                    if (phone.trimEnd().length == 11) {
                        phone_code_bt.isEnabled = true
                        phone_code_bt.setTextColor(resources.getColor(R.color.black, null))
                    } else {
                        // A phone entry that is not 11 characters also disables login, even if a
                        // code has already been typed.
                        login_btn.isEnabled = false
                        phone_code_bt.setTextColor(resources.getColor(R.color.color_999999, null))
                    }
                } else {
                    login_btn.isEnabled = false
                    phone_code_bt.setTextColor(resources.getColor(R.color.color_999999, null))
                }
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                // This runs before each edit, so the code button is disabled whenever editing
                // starts from an empty field.
                if (phone_edt.text.isNullOrEmpty()) {
                    phone_code_bt.isEnabled = false
                }
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }
        })

        // The code request goes out only when ClickThrottle.isClickAllowed() returns true, and the
        // phone text is sent as typed, without trimming.
        phone_code_bt.setOnClickListener {
            if (ClickThrottle.isClickAllowed()) {
                getLoginCode(phone_edt.text.toString())
            }
        }


        edit_code.addTextChangedListener(object : TextWatcher {
            // Login availability follows only whether the code field has text, and the button
            // background drawable changes along with it.
            override fun afterTextChanged(p0: Editable?) {
                if (!edit_code.text.isNullOrEmpty()) {
                    login_btn.background = getDrawable(R.drawable.shape_bt)
                    login_btn.isEnabled = true
                } else {
                    login_btn.background = getDrawable(R.drawable.login_bt_bg_unchose)
                    login_btn.isEnabled = false
                }
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                if (edit_code.text.isNullOrEmpty()) {
                    login_btn.isEnabled = false
                }
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }
        })

        login_btn.setOnClickListener {
            // Both fields are checked again at click time, and the number is validated with
            // RegionUtils.isValidMobile. An invalid number shows a toast, while an empty field
            // does nothing at all.
            if (!phone_edt.text.isNullOrEmpty() && !edit_code.text.isNullOrEmpty()) {
                if (RegionUtils.isValidMobile(phone_edt.text.toString())) {
                    if (ClickThrottle.isClickAllowed()) {
                        getLoginByPhone(phone_edt.text.toString(), edit_code.text.toString())
                    }
                } else {
                    ToastUtils.showShort("请输入正确的手机号码")
                }
            }
        }

        nav_back.setOnClickListener {
            this.finish()
        }

        // Switches to account and password login, and finishes this screen so it does not remain
        // underneath.
        app_login.setOnClickListener {
            val intent = Intent()
            intent.setClass(this, AccountPswLoginActivity::class.java)
            startActivity(intent)
            this.finish()
        }

        // Each third-party button builds a config that asks for authorization when user info is
        // fetched, then requests platform info. The result reaches umAuthListener only because
        // onActivityResult forwards it to UMShareAPI.
        wechat.setOnClickListener {
            if (ClickThrottle.isClickAllowed()) {
                val config = UMShareConfig()
                config.isNeedAuthOnGetUserInfo(true)
                UMShareAPI.get(this).setShareConfig(config)
                UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.WEIXIN, umAuthListener)
            }
        }

        qq.setOnClickListener {
            if (ClickThrottle.isClickAllowed()) {
                val config = UMShareConfig()
                config.isNeedAuthOnGetUserInfo(true)
                UMShareAPI.get(this).setShareConfig(config)
                UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.QQ, umAuthListener)
            }
        }

        fb.setOnClickListener {
            if (ClickThrottle.isClickAllowed()) {
                val config = UMShareConfig()
                config.isNeedAuthOnGetUserInfo(true)
                UMShareAPI.get(this).setShareConfig(config)
                UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.FACEBOOK, umAuthListener)
            }
        }

        // Opens the terms page in UserTermsActivity, passing the page address as the "webUrl"
        // extra.
        user_agreement.setOnClickListener {
            val intent = Intent()
            intent.setClass(this, UserTermsActivity::class.java)
            intent.putExtra("webUrl", "https://www.newsapp.example/news/privacy.html")
            startActivity(intent)
        }

    }

    /**
     * Receives the third-party authorization results. onStart shows the loading view; after
     * completion the view stays up until loginByOther's callback hides it, while cancel and error
     * hide it right here.
     */
    private var umAuthListener = object : UMAuthListener {
        override fun onStart(p0: SHARE_MEDIA?) {
            login_loading.visibility = View.VISIBLE
        }

        override fun onComplete(p0: SHARE_MEDIA?, p1: Int, p2: Map<String, String>?) {
            // Reads uid, name and iconurl from the returned map; a missing map or a missing key
            // yields null.
            val uid = p2?.get("uid")
            val name = p2?.get("name")
            val img = p2?.get("iconurl")
            val bindType: Int
            // Maps the platform's enum name to the server's bind type: WEIXIN is 1, SINA 2, QQ 3,
            // FACEBOOK 4 and anything else 5. For example, a Facebook authorization sends
            // otherType 4.
            if (p0?.name == "QQ") {
                bindType = 3
            } else if (p0?.name == "WEIXIN") {
                bindType = 1
            } else {
                bindType = if (p0?.name == "SINA") {
                    2
                } else if (p0?.name == "FACEBOOK") {
                    4
                } else {
                    5
                }
            }
            (" bindType = $bindType + uid = $uid + name = $name + img = $img").logE()
            loginByOther(img, name, uid, bindType)
        }

        override fun onCancel(p0: SHARE_MEDIA?, p1: Int) {
            login_loading.visibility = View.GONE
            ToastUtils.showShort("取消授权")
        }

        override fun onError(p0: SHARE_MEDIA?, p1: Int, p2: Throwable?) {
            p2?.logE()
            login_loading.visibility = View.GONE
            ToastUtils.showShort("授权失败")
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwarding here is what lets UMShareAPI deliver the authorization result to
        // umAuthListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        ActivityHelper.attach(this)
        initView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the UMShareAPI resources held for this activity once it is destroyed.
        UMShareAPI.get(this).release()
    }

    private fun getLoginByPhone(phoneNo: String, phoneCode: String) {
        // Without a network this shows a toast and sends no request.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.showShort("网络不给力")
            return
        }
        val loginData = PhoneNo(phoneNo, phoneCode)
        val gson = Gson().toJson(loginData)
        HttpManager.postJsonAsync("https://api.newsapp.example/sport-api/user/loginByPhone", gson, object : ResultCallback<BaseData>() {
            override fun onError(request: Request, exception: java.lang.Exception) {
                exception.logE()
                ToastUtils.showShort("登录失败")
            }

            override fun onResponse(response: BaseData) {
                response.data.logE()
                if (response.code == 200) {
                    // Success needs both code 200 and responseBean.ok. The data must be a String
                    // holding JSON or the cast throws, and a code other than 200 is shown as a raw
                    // number in a toast.
                    val responseJson = response.data as String
                    val responseBean = Gson().fromJson(responseJson, ResponseLoginAPBean::class.java)
                    if (responseBean.ok) {
                        // The order matters here: the user JSON and the logged-in flag must be set
                        // before addAtcMsgArea, which returns early unless the app is logged in
                        // and reads "user" back from SPUtils.
                        val user = Gson().toJson(responseBean.data)
                        SPUtils.put(this@LoginActivity, "user", user)
                        SportsApplication.setLoggedIn(true)
                        addAtcMsgArea()
                        this@LoginActivity.sendLoginBroadCast()
                        this@LoginActivity.sendMyLiveBookFragmentBroadCast()
                        this@LoginActivity.sendLiveChatFragmentBroadCast()
                        finish()
                    } else {
                        ToastUtils.showShort(responseBean.msg.toString())
                    }
                } else {
                    ToastUtils.showShort(response.code.toString())
                }
            }
        })
    }

    /**
     * 获取验证码
     *
     * **/
    private fun getLoginCode(phone: String) {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.showShort("网络不给力")
            return
        }
        val loginData = PhoneCode(phone)
        val gson = Gson().toJson(loginData)
        HttpManager.postJsonAsync("https://api.newsapp.example/sport-api/sms/getLoginCode", gson, object : ResultCallback<BaseData>() {
            override fun onError(request: Request, exception: java.lang.Exception) {
                exception.logE()
                ToastUtils.showShort("验证码获取失败")
            }

            override fun onResponse(response: BaseData) {
                if (response.code == 200) {
                    val responseJson = response.data as String
                    val responseBean = Gson().fromJson(responseJson, ResponseDataBean::class.java)
                    if (responseBean.ok) {
                        // Starts the countdown and disables the button, so no new code can be
                        // requested until the timer's onFinish.
                        countDownTimer.start()
                        phone_code_bt.isEnabled = false
                        ToastUtils.showShort("验证码已发送，请注意查收")
                    } else {
                        ToastUtils.showShort(responseBean.msg.toString())
                    }
                } else {
                    ToastUtils.showShort(response.code.toString())
                }
            }
        })
    }

    /**
     * Posts the third-party account details. A null avatar or nickname becomes an empty string,
     * but a null account id makes the !! throw a NullPointerException before any request is made.
     * There is no network check on this path.
     */
    fun loginByOther(headImage: String?, nickname: String?, otherAccount: String?, otherType: Int) {

        val loginData = RequestThirdLogin(headImage ?: "", nickname ?: "", otherAccount!!, otherType)
        loginData.logE()
        val gson = Gson().toJson(loginData)
        HttpManager.postJsonAsync("https://api.newsapp.example/sport-api/user/loginByOther", gson, object : ResultCallback<BaseData>() {
            override fun onError(request: Request, exception: java.lang.Exception) {
                exception.logE()
                login_loading.visibility = View.GONE
                ToastUtils.showShort("登录失败")
            }

            override fun onResponse(response: BaseData) {
                response.data.logE()
                if (response.code == 200) {
                    // The loading view is hidden only on this 200 path and in onError.
                    login_loading.visibility = View.GONE
                    val responseJson = response.data as String
                    val responseBean = Gson().fromJson(responseJson, ResponseLoginAPBean::class.java)
                    if (responseBean.ok) {
                        val userJson = Gson().toJson(responseBean.data)
                        SPUtils.put(this@LoginActivity, "user", userJson)
                        SportsApplication.setLoggedIn(true)
                        // Unlike phone login, this path records a third-party session both in
                        // SPUtils under "isThird" and in SportsApplication.isThirdLogin.
                        SPUtils.put(this@LoginActivity, "isThird", true)
                        SportsApplication.isThirdLogin = true
                        addAtcMsgArea()
                        this@LoginActivity.sendLoginBroadCast()
                        this@LoginActivity.sendMyLiveBookFragmentBroadCast()
                        this@LoginActivity.sendLiveChatFragmentBroadCast()
                        finish()
                    } else {
                        ToastUtils.showShort(responseBean.msg.toString())
                    }
                } else {
                    ToastUtils.showShort(response.code.toString())
                }
            }
        })
    }

    /**
     * 上报用户当前定位城市
     */
    private fun addAtcMsgArea() {
        // Returns quietly when the app is not logged in or is offline, so callers can invoke it
        // without checking first.
        val isReady = SportsApplication.isLoggedIn()
        if (!isReady) {
            return
        }
        if (!NetworkUtils.isNetworkAvailable(this)) return
        val json = SPUtils.get(this@LoginActivity, "user", "")
        // Parses the user stored just before by the login callbacks; only its id is used in the
        // request.
        val user = Gson().fromJson(json as String, UserBean::class.java)
        // Reads the city from "locationCityName" and passes it through RegionUtils.normalizeCity
        // before sending it with the user id.
        val city = SPUtils.get(this@LoginActivity, "locationCityName", "")
        val fullCityName = city as String
        val normalizedCityName = RegionUtils.normalizeCity(fullCityName)
        val addAreaData = RequestAddArea(normalizedCityName, user.id)
        val gson = Gson().toJson(addAreaData)
        // AddAreaCallback only logs the outcome, and the login flow does not wait for it, since
        // finish() follows right after this call.
        HttpManager.postJsonAsync("https://api.newsapp.example/sport-api/act/addAtcMsgArea", gson, AddAreaCallback())
    }

}
