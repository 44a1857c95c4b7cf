/*
 * Changes the signed-in user's password from the change_psw_layout screen. initView attaches the
 * same watcher logic to all three input fields, so the save button stays grey and disabled until
 * old_psw, new_psw and confirm_psw all hold text. A save click then trims and checks the inputs
 * before calling updateUserInfo. That method takes the user id from the "user" JSON stored through
 * SPUtils, encrypts both values with CryptoUtils and posts them as a RequestUpdataUserBean through
 * HttpManager. The screen closes only when the nested response reports ok; every other handled
 * outcome shows a toast and leaves the screen open.
 */
package com.tellerel.flnews.activity

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText

import com.blankj.utilcode.util.ToastUtils
import com.tellerel.flnews.R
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
import com.google.android.material.textfield.TextInputEditText
import com.google.gson.Gson

import okhttp3.Request

class ChangePswActivity:BaseAppActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The content view has to be set before initView runs, because every findViewById lookup
        // there needs this layout.
        setContentView(R.layout.change_psw_layout)
        val top_title =findViewById<TextView>(R.id.top_title)
        top_title.text="修改密码"
        initView()
    }

    private fun initView(){
        val navBack = findViewById<ImageView>(R.id.nav_back)
        navBack.setOnClickListener {
            finish()
        }

        // Save starts disabled in grey because no watcher has fired yet while all three fields are
        // empty.
        val save =findViewById<TextView>(R.id.save)
        save.setTextColor(resources.getColor(R.color.color_999999))
        save.isEnabled = false

        // All three watchers share one rule that re-reads every field by id instead of using s, so
        // editing any field re-checks all three together; a change to the rule must be repeated in
        // each watcher.
        findViewById<TextInputEditText>(R.id.old_psw).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // 文本变化之前的回调
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // 文本变化时的回调
            }

            override fun afterTextChanged(s: Editable?) {
                // 文本变化之后的回调
                if (findViewById<AppCompatEditText>(R.id.old_psw).text.toString().isNotEmpty()&&findViewById<EditText>(R.id.new_psw).text.toString().isNotEmpty()&&findViewById<EditText>(R.id.confirm_psw).text.toString().isNotEmpty()){
                    findViewById<TextView>(R.id.save).setTextColor(resources.getColor(R.color.color_0070f5))
                    findViewById<TextView>(R.id.save).isEnabled = true
                }else{
                    findViewById<TextView>(R.id.save).setTextColor(resources.getColor(R.color.color_999999))
                    findViewById<TextView>(R.id.save).isEnabled = false
                }
            }
        })
        findViewById<EditText>(R.id.new_psw).addTextChangedListener(object :TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // 文本变化之前的回调
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // 文本变化时的回调
            }

            override fun afterTextChanged(s: Editable?) {
                // 文本变化之后的回调
                if (findViewById<AppCompatEditText>(R.id.old_psw).text.toString().isNotEmpty()&&findViewById<EditText>(R.id.new_psw).text.toString().isNotEmpty()&&findViewById<EditText>(R.id.confirm_psw).text.toString().isNotEmpty()){
                    findViewById<TextView>(R.id.save).setTextColor(resources.getColor(R.color.color_0070f5))
                    findViewById<TextView>(R.id.save).isEnabled = true
                }else{
                    findViewById<TextView>(R.id.save).setTextColor(resources.getColor(R.color.color_999999))
                    findViewById<TextView>(R.id.save).isEnabled = false
                }
            }
        })
        findViewById<EditText>(R.id.confirm_psw).addTextChangedListener(object :TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // 文本变化之前的回调
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // 文本变化时的回调
            }

            override fun afterTextChanged(s: Editable?) {
                // 文本变化之后的回调
                if (findViewById<AppCompatEditText>(R.id.old_psw).text.toString().isNotEmpty()&&findViewById<EditText>(R.id.new_psw).text.toString().isNotEmpty()&&findViewById<EditText>(R.id.confirm_psw).text.toString().isNotEmpty()){
                    findViewById<TextView>(R.id.save).setTextColor(resources.getColor(R.color.color_0070f5))
                    findViewById<TextView>(R.id.save).isEnabled = true
                }else{
                    findViewById<TextView>(R.id.save).setTextColor(resources.getColor(R.color.color_999999))
                    findViewById<TextView>(R.id.save).isEnabled = false
                }
            }
        })

        findViewById<TextView>(R.id.save).setOnClickListener {
            if (ClickThrottle.isClickAllowed()) {
                // trimEnd drops only trailing whitespace, so "abc " matches "abc" but " abc" does
                // not.
                val new_psw = findViewById<EditText>(R.id.new_psw).text.toString().trimEnd().toString()
                val confirm_psw = findViewById<EditText>(R.id.confirm_psw).text.toString().trimEnd().toString()
                val old_psw =  findViewById<AppCompatEditText>(R.id.old_psw).text.toString().trimEnd().toString()

                // The checks run in a fixed order (old present, new present, new equals confirm)
                // and only the first one that fails shows its toast. An empty confirm with a
                // non-empty new is caught by the equality check.
                if (old_psw!=""){
                    if (new_psw!=""){
                        if (new_psw==confirm_psw){
                            updateUserInfo(new_psw,old_psw)
                        }else{
                            ToastUtils.showShort("两次输入的密码不一致")
                        }
                    }else{
                        ToastUtils.showShort("请输入新密码")
                    }
                }else{
                    ToastUtils.showShort("请输入旧密码")
                }
            }
        }
    }

    /**
     * Needs the "user" preference to hold UserBean JSON with an id. When the network check fails,
     * nothing is parsed or sent.
     */
    fun updateUserInfo(newPsw:String,old:String){
        if (NetworkUtils.isNetworkAvailable(this)){
            val user = SPUtils.get(this,"user","").toString()
            val userbean = Gson().fromJson(user, UserBean::class.java)

            // The !! operator turns a null result from encrypt into a NullPointerException before
            // any request is built.
            val newsw = CryptoUtils.encrypt(newPsw)!!
            val oldpsw = CryptoUtils.encrypt(old)!!
            val id = userbean.id
            // Arguments are positional: five empty strings, the encrypted new value, the encrypted
            // old value, the id and 6.
            val body = RequestUpdataUserBean("","","","","",newsw,oldpsw,id,6)
            val json_request = Gson().toJson(body)

            HttpManager.postJsonAsync("https://api.sports-app.example/sport-api/user/updateUserInfo ",
                json_request,object : ResultCallback<BaseData>() {
                    override fun onError(request: Request, e: Exception) {
                        logE(e)
                        ToastUtils.showShort("密码修改失败")
                    }

                    // Only code 200 is examined. Any other code ends here with no toast and the
                    // screen stays open.
                    override fun onResponse(response: BaseData) {
                        logE(response.data)
                        if (response.code==200){
                            // data is cast to String and parsed a second time as ResponseDataBean.
                            // Because the check is ok==true, a null ok is handled the same as
                            // false and shows res.msg.
                            val res = Gson().fromJson(response.data as String,ResponseDataBean::class.java)
                            if (res.ok==true){
                                ToastUtils.showShort("密码修改成功")
                                finish()

                            }else{
                                ToastUtils.showShort(res.msg)
                            }
                        }
                    }
                })
        }else{
            // When offline, no request is sent and the fields keep their contents.
            ToastUtils.showShort("网络不给力")
        }
    }
}
