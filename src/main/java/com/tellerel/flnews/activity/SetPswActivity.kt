/*
 * Lets a signed-in user set a new password: two input fields gate the save button, and a save tap
 * checks them, encrypts the password and posts it with the stored user's id. The user record is
 * kept as JSON in SPUtils under "user". It is read before the request, and read again on success
 * to set haspwd to true and write it back. A static listener in the companion object is then told
 * true and the activity finishes. initView must run after setContentView, since every view it
 * touches comes from findViewById.
 */
package com.tellerel.flnews.activity

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.google.gson.Gson
import com.blankj.utilcode.util.ToastUtils
import com.tellerel.flnews.R
import com.tellerel.flnews.activity.listener.BooleanListener
import com.tellerel.flnews.base.BaseAppActivity
import com.tellerel.flnews.model.BaseData
import com.tellerel.flnews.model.RequestUpdataUserBean
import com.tellerel.flnews.model.ResponseDataBean
import com.tellerel.flnews.model.UserBean
import com.tellerel.flnews.net.HttpManager
import com.tellerel.flnews.net.ResultCallback
import com.tellerel.flnews.utils.ClickThrottle
import com.tellerel.flnews.utils.CryptoUtils
import com.tellerel.flnews.utils.NetworkUtils
import com.tellerel.flnews.utils.SPUtils
import com.tellerel.flnews.utils.logE
import okhttp3.Request

class SetPswActivity : BaseAppActivity() {
    companion object {
        // Notified with true once the password has been set successfully
        private var pswRefresh: BooleanListener? = null

        fun getPswRefresh(): BooleanListener? {
            return pswRefresh
        }

        fun setPswRefresh(listener: BooleanListener?) {
            pswRefresh = listener
        }

        /**
         * Has the same effect as setPswRefresh; it only forwards its argument.
         */
        fun updatePswRefresh(setPswRefresh: BooleanListener) {
            setPswRefresh(setPswRefresh)
        }

    }

    private fun initView() {
        findViewById<ImageView>(R.id.nav_back).setOnClickListener {
            finish()
        }
        // The save button starts disabled and greyed out, and only the two watchers below can
        // enable it.
        findViewById<TextView>(R.id.save).setTextColor(resources.getColor(R.color.color_999999))
        findViewById<TextView>(R.id.save).isEnabled = false
        findViewById<EditText>(R.id.new_psw).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Both watchers run the same check, so the button is enabled only while both fields
            // are non-empty, whichever one changed; for example, typing in new_psw while
            // confirm_psw is still empty keeps it disabled.
            override fun afterTextChanged(s: Editable?) {
                if (findViewById<EditText>(R.id.new_psw).text.toString().isEmpty() || findViewById<EditText>(R.id.confirm_psw).text.toString().isEmpty()) {
                    findViewById<TextView>(R.id.save).setTextColor(resources.getColor(R.color.color_999999))
                    findViewById<TextView>(R.id.save).isEnabled = false
                } else {
                    findViewById<TextView>(R.id.save).setTextColor(resources.getColor(R.color.color_0070f5))
                    findViewById<TextView>(R.id.save).isEnabled = true
                }
            }
        })

        findViewById<EditText>(R.id.confirm_psw).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                if (findViewById<EditText>(R.id.new_psw).text.toString().isEmpty() || findViewById<EditText>(R.id.confirm_psw).text.toString().isEmpty()) {
                    findViewById<TextView>(R.id.save).setTextColor(resources.getColor(R.color.color_999999))
                    findViewById<TextView>(R.id.save).isEnabled = false
                } else {
                    findViewById<TextView>(R.id.save).setTextColor(resources.getColor(R.color.color_0070f5))
                    findViewById<TextView>(R.id.save).isEnabled = true
                }
            }
        })
        // The throttle keeps rapid repeated taps from sending duplicate update requests.
        findViewById<TextView>(R.id.save).setOnClickListener {
            if (ClickThrottle.isClickAllowed()) {
                // Only trailing whitespace is trimmed, so "abc " and "abc" match while a leading
                // space stays part of the password. A field holding only spaces becomes empty here
                // and takes the empty branch, even though the button was enabled.
                val newPsw = findViewById<EditText>(R.id.new_psw).text.toString().trimEnd()
                val confirmPsw = findViewById<EditText>(R.id.confirm_psw).text.toString().trimEnd()
                if (newPsw != "") {
                    if (newPsw == confirmPsw) {
                        updateUserInfo(newPsw)
                    } else {
                        ToastUtils.showShort("两次输入的密码不一致")
                    }
                } else {
                    ToastUtils.showShort("请输入新密码")
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.set_psw_layout)
        findViewById<TextView>(R.id.top_title).text = "设置密码"
        initView()
    }

    /**
     * With no network it only shows a toast. Otherwise the request is sent asynchronously and the
     * outcome is handled entirely in the callback.
     */
    fun updateUserInfo(newPsw: String) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            // The cached JSON must parse into a UserBean, because its id identifies the account in
            // the request.
            val user = SPUtils[this, "user", ""].toString()
            val gson = Gson()
            val userBean: UserBean = gson.fromJson(
                user, UserBean::class.java
            )
            val key = newPsw
            // Only the encrypted form of the password goes into the request; the !! makes a null
            // result from encrypt throw before anything is sent.
            val encryptedPsw: String = CryptoUtils.encrypt(key)!!
            val request = RequestUpdataUserBean(
                "",
                "",
                "",
                "",
                "",
                encryptedPsw,
                "",
                userBean.id,
                6
            )
            val response = Gson().toJson(request)
            HttpManager.postJsonAsync(
                "https://api.sportnews.example/sport-api/user/updateUserInfo ",
                response,
                object : ResultCallback<BaseData>() {
                    // A transport failure is logged and shown as a failure toast, and the activity
                    // stays open so the user can try again.
                    override fun onError(request: Request, exception: Exception) {
                        logE(exception)
                        ToastUtils.showShort("密码设置失败")
                    }

                    override fun onResponse(response: BaseData) {
                        logE(response.data)
                        // Only code 200 is acted on. In that case data is a JSON string decoded
                        // into ResponseDataBean, and its ok flag decides success.
                        if (response.code == 200) {
                            val data =
                                Gson().fromJson(
                                    response.data as String,
                                    ResponseDataBean::class.java
                                )
                            if (data.ok == true) {
                                ToastUtils.showShort("密码设置成功")
                                // The record is read again rather than reused from before the
                                // request. It is updated with haspwd = true and saved, so later
                                // reads see that a password exists.
                                val user = SPUtils[this@SetPswActivity, "user", ""]
                                val userBean = Gson().fromJson(
                                    user as String,
                                    UserBean::class.java
                                )
                                userBean.haspwd = true
                                val userBeanRes = Gson().toJson(userBean)
                                SPUtils.put(this@SetPswActivity, "user", userBeanRes)
                                // The listener is notified only after the stored record already
                                // says haspwd, and before the activity finishes.
                                getPswRefresh()?.onBooleanChanged(true)
                                finish()
                            } else {
                                // When ok is not true, the server's msg is shown and the screen
                                // stays open.
                                ToastUtils.showShort(data.msg)
                            }
                        }
                    }
                }
            )
        } else {
            ToastUtils.showShort("网络不给力")
        }
    }
}
