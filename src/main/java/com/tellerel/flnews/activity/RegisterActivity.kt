/*
 * Drives one screen that either registers a new account or resets a forgotten password with a
 * phone number, an SMS code and a password, chosen by the "type" intent extra. Text watchers on
 * the three fields turn the submit and code buttons on and off, and a 60-second countdown stops
 * repeated code requests. Each server call first checks the network, posts Gson-built JSON through
 * HttpManager, then parses the response's `data` string as its own bean type. A successful
 * registration saves the returned user JSON under "user", marks the app logged in, reports the
 * stored city, broadcasts the login and closes every activity.
 */
package com.tellerel.flnews.activity

import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import com.blankj.utilcode.util.ToastUtils
import com.tellerel.flnews.R
import com.tellerel.flnews.SportsApplication
import com.tellerel.flnews.base.BaseAppActivity
import com.tellerel.flnews.jpush.sendLoginBroadCast
import com.tellerel.flnews.jpush.sendMyLiveBookFragmentBroadCast
import com.tellerel.flnews.model.BaseData
import com.tellerel.flnews.model.PhoneCode
import com.tellerel.flnews.model.PhoneRegister
import com.tellerel.flnews.model.RequestAddArea
import com.tellerel.flnews.model.ResponseAddAreaBean
import com.tellerel.flnews.model.ResponseDataBean
import com.tellerel.flnews.model.ResponseLoginAPBean
import com.tellerel.flnews.model.ResponsePublishBean
import com.tellerel.flnews.model.UserBean
import com.tellerel.flnews.net.HttpManager
import com.tellerel.flnews.net.ResultCallback
import com.tellerel.flnews.utils.ActivityHelper
import com.tellerel.flnews.utils.ClickThrottle
import com.tellerel.flnews.utils.CryptoUtils
import com.tellerel.flnews.utils.NetworkUtils
import com.tellerel.flnews.utils.RegionUtils
import com.tellerel.flnews.utils.SPUtils
import com.tellerel.flnews.utils.logE
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_rigister.*
import okhttp3.Request

class RegisterActivity : BaseAppActivity() {

    // 1 = register, anything else = reset password
    private val type by lazy {
        // A missing extra falls back to 1, so the screen opens in register mode unless the caller
        // passes another value.
        intent.getIntExtra("type", 1)
    }

    /**
     * Counts down 60 s in 1 s steps. It is started only after the server accepts a code request,
     * and it holds the code button disabled until onFinish.
     */
    private val countDownTimer = object : CountDownTimer(60000, 1000) {
        // Restores the retry label and re-enables the button so a new code can be requested after
        // the minute is up.
        override fun onFinish() {
            phone_code_register_bt.text = "重新获取"
            phone_code_register_bt.isEnabled = true

        }

        override fun onTick(millisUntilFinished: Long) {
            // Integer division shows whole seconds left, for example 59400 ms gives "(59)" and 999
            // ms gives "(0)".
            phone_code_register_bt.text = "(" + millisUntilFinished / 1000 + ") 重新获取"
        }


    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rigister)
        // Must run after setContentView, because the synthetic view properties used in initView
        // resolve against the inflated layout.
        initView()
    }

    private fun testRegisterOk() {
        "***********register".logE()
        "{\n\"id\": \"00000000000000000000000000000000\",\n  \"nickname\": \"TestUser\",\n  \"headImage\": \"https://avatar.example/head.png\",\n  \"status\": 1,\n  \"createTime\": \"\",\n  \"isVip\": 1,\n  \"vipExpire\": \"2019-10-27\",\n  \"addrArea\": \"\",\n  \"club\": \"\",\n  \"imToken\": \"IM_TOKEN_PLACEHOLDER\",\n  \"account\": \"ACCOUNT_PLACEHOLDER\"    }".logE()
        SPUtils.put(
            this,
            "user",
            "{\n\"id\": \"00000000000000000000000000000000\",\n  \"nickname\": \"TestUser\",\n  \"headImage\": \"https://avatar.example/head.png\",\n  \"status\": 1,\n  \"createTime\": \"\",\n  \"isVip\": 1,\n  \"vipExpire\": \"2019-10-27\",\n  \"addrArea\": \"\",\n  \"club\": \"\",\n  \"imToken\": \"IM_TOKEN_PLACEHOLDER\",\n  \"account\": \"ACCOUNT_PLACEHOLDER\"    }"
        )
        SportsApplication.setLoggedIn(true)
        sendLoginBroadCast()
        sendMyLiveBookFragmentBroadCast()
        ActivityHelper.finishAll()
        finish()
    }

    private fun initView() {
        // Only the value 1 gets the register title, and the same type check later picks the
        // endpoints and the submit action.
        if (type == 1) {
            tv_title.text = "注册"
        } else {
            tv_title.text = "找回密码"
        }
        nav_back.setOnClickListener {
            finish()
        }


        // Starts the code button disabled when the phone field is empty, because the watcher below
        // changes it only after an edit.
        if (phone_edt.text.isNullOrEmpty()) {
            phone_code_register_bt.isEnabled = false
        }

        phone_edt.addTextChangedListener(object : TextWatcher {

            override fun afterTextChanged(s: Editable?) {
                // The same three-field check appears in all three watchers, so the submit button
                // tracks edits to whichever field changes. It is enabled only when phone, code and
                // password are all non-empty.
                if (phone_edt.text.isNullOrEmpty() || code_edt.text.isNullOrEmpty() || psw_edt.text.isNullOrEmpty()) {
                    register_bt.background = getDrawable(R.drawable.login_bt_bg_unchose)
                    register_bt.isEnabled = false
                } else {
                    register_bt.background = getDrawable(R.drawable.shape_bt)
                    register_bt.isEnabled = true
                }
                if (!phone_edt.text.isNullOrEmpty()) {
                    // Trailing spaces are trimmed before the length test, so "13800000000 " still
                    // counts as 11 characters and enables the code button in black. Any other
                    // non-empty length disables it and greys it out.
                    val phone = phone_edt.text.toString().trimEnd()
                    if (phone.length == 11) {
                        phone_code_register_bt.isEnabled = true
                        phone_code_register_bt.setTextColor(
                            resources.getColor(
                                R.color.black,
                                null
                            )
                        )
                    } else {
                        phone_code_register_bt.isEnabled = false
                        phone_code_register_bt.setTextColor(
                            resources.getColor(
                                R.color.color_999999,
                                null
                            )
                        )
                    }
                }


            }

            // Runs before the edit is applied, so it sees the old text: typing into an empty phone
            // field disables both buttons until afterTextChanged re-evaluates them.
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                if (phone_edt.text.isNullOrEmpty()) {
                    register_bt.isEnabled = false
                }
                if (phone_edt.text.isNullOrEmpty()) {
                    phone_code_register_bt.isEnabled = false
                }
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
        phone_code_register_bt.setOnClickListener {
            if (!phone_edt.text.isNullOrEmpty()) {
                // The 11-digit check in the watcher only controls the button, so the number is
                // validated again here with RegionUtils before any request. The click throttle
                // then drops rapid repeat taps.
                if (RegionUtils.isValidMobile(phone_edt.text.toString())) {
                    if (ClickThrottle.isClickAllowed()) {
                        getRegCode(phone_edt.text.toString())
                    }
                } else {
                    ToastUtils.showShort("请输入正确的手机号码")
                }
            } else {
                return@setOnClickListener
            }

        }
        code_edt.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (phone_edt.text.isNullOrEmpty() || code_edt.text.isNullOrEmpty() || psw_edt.text.isNullOrEmpty()) {
                    register_bt.background = getDrawable(R.drawable.login_bt_bg_unchose)
                    register_bt.isEnabled = false
                } else {
                    register_bt.background = getDrawable(R.drawable.shape_bt)
                    register_bt.isEnabled = true
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                if (code_edt.text.isNullOrEmpty()) {
                    register_bt.isEnabled = false
                }
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
        // Caps the password at 16 characters while typing. The 8-character minimum is enforced
        // only when submit is tapped.
        psw_edt.filters = arrayOf(InputFilter.LengthFilter(16))
        psw_edt.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (phone_edt.text.isNullOrEmpty() || code_edt.text.isNullOrEmpty() || psw_edt.text.isNullOrEmpty()
                ) {
                    register_bt.background = getDrawable(R.drawable.login_bt_bg_unchose)
                    register_bt.isEnabled = false
                } else {
                    register_bt.background = getDrawable(R.drawable.shape_bt)
                    register_bt.isEnabled = true
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                if (psw_edt.text.isNullOrEmpty()) {
                    register_bt.isEnabled = false
                }
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
        register_bt.setOnClickListener {
            // Re-checks the fields on click, because the button's enabled state can lag the text
            // when beforeTextChanged fires.
            if (!phone_edt.text.isNullOrEmpty() && !code_edt.text.isNullOrEmpty() && !psw_edt.text.isNullOrEmpty()) {

                if (RegionUtils.isValidMobile(phone_edt.text.toString())) {
                    // Length is measured after trimming trailing spaces, so "abc1234 " counts as 7
                    // and is rejected with the 8–16 hint.
                    val psw = psw_edt.text.toString().trimEnd()
                    if (psw.length < 8) {
                        ToastUtils.showShort("请输入8-16位密码")
                        return@setOnClickListener
                    }

                    // The throttle is checked only after validation passes, so rejected taps do
                    // not use up the throttle window.
                    if (ClickThrottle.isClickAllowed()) {
                        if (type == 1) {
                            regUserByPhone(
                                phone_edt.text.toString(),
                                code_edt.text.toString(),
                                psw_edt.text.toString()
                            )
                        } else {
                            forgetPwdByCode(
                                phone_edt.text.toString(),
                                code_edt.text.toString(),
                                psw_edt.text.toString()
                            )
                        }
                    }

                } else {
                    ToastUtils.showShort("请输入正确的手机号码")
                }
            }

        }
    }

    //获取验证
    fun getRegCode(phoneNo: String) {
        // With no network, the method toasts and returns before any request, leaving the countdown
        // and button untouched.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.showShort("网络不给力")
            return
        }
        // Only the endpoint depends on type. The request body (a PhoneCode holding the number) and
        // the response handling are the same in both modes.
        val URL: String
        if (type == 1) {
            URL =
                "https://api.sportnews.example/sport-api/sms/getRegCode"

        } else {
            URL =
                "https://api.sportnews.example/sport-api/sms/getForgetPwdCode"

        }
        val register = PhoneCode(phoneNo)
        val gson = Gson()
        val postBodyJson = gson.toJson(register)
        HttpManager.postJsonAsync(URL, postBodyJson, object : ResultCallback<BaseData>() {
            override fun onError(request: Request, exception: Exception) {
                exception.logE()
                ToastUtils.showShort("验证码获取失败")
            }

            override fun onResponse(response: BaseData) {
                if (type == 1) {
                    // Non-200 codes are ignored here without a toast. Only a 200 whose inner `ok`
                    // flag is true starts the countdown and disables the button.
                    if (response.code == 200) {
                        // The envelope's `data` is cast to String and parsed a second time, so the
                        // real result is JSON nested inside the outer response.
                        val data = response.data as String
                        val res = Gson().fromJson(data, ResponseDataBean::class.java)
                        if (res.ok) {
                            countDownTimer.start()
                            phone_code_register_bt.isEnabled = false
                            ToastUtils.showShort("验证码已发送，请注意查收")
                        } else {
                            ToastUtils.showShort(res.msg.toString())
                        }
                    }
                } else {
                    if (response.code == 200) {
                        val data = response.data as String
                        val res = Gson().fromJson(data, ResponseDataBean::class.java)
                        if (res.ok) {
                            countDownTimer.start()
                            phone_code_register_bt.isEnabled = false
                            ToastUtils.showShort("验证码已发送，请注意查收")
                        } else {
                            ToastUtils.showShort(res.msg.toString())
                        }
                    }
                }
            }
        })
    }

    //使用手机号和验证码注册
    fun regUserByPhone(phoneNo: String, phoneCode: String, phonePsw: String) {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.showShort("网络不给力")
            return
        }
        val URL =
            "https://api.sportnews.example/sport-api/user/regUserByPhone"

        val psw: String?
        var register: PhoneRegister? = null
        // The password goes through CryptoUtils before it is placed in the request body. The
        // PhoneRegister is built only when encryption returns a non-null value.
        psw = CryptoUtils.encrypt(phonePsw)
        if (psw != null) {
            register = PhoneRegister(
                phoneNo, phoneCode, psw
            )
        }
        val gson = Gson()
        val postBodyJson = gson.toJson(register)
        HttpManager.postJsonAsync(URL, postBodyJson, object : ResultCallback<BaseData>() {
            override fun onError(request: Request, exception: Exception) {
                exception.logE()
                ToastUtils.showShort("注册失败")
            }

            override fun onResponse(response: BaseData) {
                // The account JSON from the response is saved under "user", the same key that
                // addAtcMsgArea and other screens read back.
                if (response.code == 200) {
                    val data = response.data as String
                    val res = Gson().fromJson(data, ResponseLoginAPBean::class.java)
                    if (res.ok) {
                        val loginData = Gson().toJson(res.data)
                        "***********register".logE()
                        SPUtils.put(this@RegisterActivity, "user", loginData)
                        // The login flag and the saved user must be set before addAtcMsgArea,
                        // because that method returns early when not logged in and reads the user
                        // id from the "user" entry.
                        SportsApplication.setLoggedIn(true)
                        addAtcMsgArea()
                        this@RegisterActivity.sendLoginBroadCast()
                        this@RegisterActivity.sendMyLiveBookFragmentBroadCast()
                        // finishAll closes the other tracked activities, and finish closes this
                        // one, so the user leaves the login and register flow entirely.
                        ActivityHelper.finishAll()
                        finish()
                    } else {
                        ToastUtils.showShort(res.msg.toString())
                    }
                } else {
                    // A non-200 envelope shows only the numeric status code as the toast text.
                    ToastUtils.showShort(response.code.toString())
                }
            }
        })
    }


    //使用手机号和验证码忘记密码修改密码。
    private fun forgetPwdByCode(phoneNo: String, phoneCode: String, phonePsw: String) {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.showShort("网络不给力")
            return
        }
        val URL =
            "https://api.sportnews.example/sport-api/user/forgetPwdByCode"

        val psw: String?
        var register: PhoneRegister? = null
        psw = CryptoUtils.encrypt(phonePsw)
        if (psw != null) {
            register = PhoneRegister(
                phoneNo, phoneCode, psw
            )
        }
        val gson = Gson()
        val postBodyJson = gson.toJson(register)
        HttpManager.postJsonAsync(URL, postBodyJson, object : ResultCallback<BaseData>() {
            override fun onError(request: Request, exception: Exception) {
                exception.logE()
                ToastUtils.showShort("修改失败")
            }

            override fun onResponse(response: BaseData) {
                // Reuses the PhoneRegister body but parses a ResponsePublishBean. It changes no
                // login state and closes only this screen, so the previous screen becomes visible
                // again.
                if (response.code == 200) {
                    val data = response.data as String
                    val res = Gson().fromJson(data, ResponsePublishBean::class.java)
                    if (res.ok) {
                        ToastUtils.showShort("密码修改成功")
                        finish()
                    } else {
                        ToastUtils.showShort(res.msg.toString())
                    }
                }
            }
        })
    }

    /**
     * Sends the user's stored city to the server after registration and only logs the result, so a
     * failure never reaches the UI.
     */
    private fun addAtcMsgArea() {
        if (!SportsApplication.isLoggedIn()) {
            return
        }
        if (!NetworkUtils.isNetworkAvailable(this)) {
            return
        }
        // Relies on regUserByPhone having just stored the "user" JSON. The parsed UserBean
        // supplies the id sent with the area.
        val getUser = SPUtils.get(this, "user", "") as String
        val user: UserBean = Gson().fromJson(getUser, UserBean::class.java)
        val url = "https://api.sportnews.example/sport-api/act/addAtcMsgArea"
        // The city name comes from the "locationCityName" preference and is passed through
        // RegionUtils.normalizeCity before it is sent with the user id.
        val getArea = SPUtils.get(this, "locationCityName", "") as String
        val area = RegionUtils.normalizeCity(getArea)
        val requestArea = RequestAddArea(area, user.id)
        HttpManager.postJsonAsync(
            url,
            Gson().toJson(requestArea),
            object : ResultCallback<BaseData>() {
                override fun onError(request: Request, exception: Exception) {
                    exception.logE()
                }

                // Only a 200 envelope is inspected. Any other code and onError are recorded only
                // in the log.
                override fun onResponse(response: BaseData) {
                    if (response.code == 200) {
                        val data = response.data as String
                        val res = Gson().fromJson(data, ResponseAddAreaBean::class.java)
                        if (!res.ok) {
                            "更新用户地址失败".logE()
                        } else {
                            "用户地址更新成功".logE()
                        }
                    }
                }
            }
        )
    }
}
