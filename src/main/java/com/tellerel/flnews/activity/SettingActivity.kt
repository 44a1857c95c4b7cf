package com.tellerel.flnews.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.google.gson.Gson
import com.tellerel.flnews.R
import com.tellerel.flnews.SportsApplication
import com.tellerel.flnews.base.BaseAppActivity
import com.tellerel.flnews.jpush.sendLoginBroadCast
import com.tellerel.flnews.jpush.sendMyLiveBookFragmentBroadCast
import com.tellerel.flnews.model.UserBean
import com.tellerel.flnews.utils.SPUtils
import kotlinx.android.synthetic.main.setting_layout.*

/** Password (set a first one, or change it) and logout; both only while a user is logged in. */
class SettingActivity : BaseAppActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.setting_layout)
        nav_back.setOnClickListener { finish() }
        set_psw.setOnClickListener {
            // Chosen at tap time from the stored user, so a password set meanwhile leads to
            // ChangePswActivity.
            startActivity(Intent(this, if (storedUser()?.haspwd == true) ChangePswActivity::class.java else SetPswActivity::class.java))
        }
        logout.setOnClickListener {
            // The login broadcast makes the Mine tab redraw and the push alias be deleted.
            SPUtils.remove(this, "user")
            SPUtils.remove(this, "isThird")
            // The stored user and the flags are cleared before the broadcasts, so receivers see
            // the logged-out state.
            SportsApplication.setLoggedIn(false)
            SportsApplication.isThirdLogin = false
            sendLoginBroadCast()
            sendMyLiveBookFragmentBroadCast()
            finish()
        }
    }

    // Set again on return, as SetPswActivity stores haspwd in the user.
    override fun onResume() {
        super.onResume()
        val user = storedUser()
        // Both entries are hidden when logged out or when no user is stored, and logout follows
        // set_psw.
        set_psw.visibility = if (user == null) View.GONE else View.VISIBLE
        logout.visibility = set_psw.visibility
        set_psw.text = if (user?.haspwd == true) "修改密码" else "设置密码"
    }

    private fun storedUser(): UserBean? =
        if (SportsApplication.isLoggedIn()) Gson().fromJson(SPUtils.get(this, "user", "").toString(), UserBean::class.java) else null
}
