/*
 * Reads the stored user and fills the shared info layout with its nickname, VIP expiry and head
 * image.
 */
package com.tellerel.flnews.activity

import android.os.Bundle
import com.google.gson.Gson
import com.tellerel.flnews.R
import com.tellerel.flnews.base.BaseAppActivity
import com.tellerel.flnews.model.UserBean
import com.tellerel.flnews.utils.DateUtils
import com.tellerel.flnews.utils.ImageLoader
import com.tellerel.flnews.utils.SPUtils
import kotlinx.android.synthetic.main.info_layout.*

/** The logged-in user's profile as stored under "user": head image, nickname and VIP expiry. */
class UserInfoActivity : BaseAppActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.info_layout)
        nav_back.setOnClickListener { finish() }
        top_title.text = "个人资料"
        // If the stored text parses to null, the screen stops here with only its title and Back.
        val user = Gson().fromJson(SPUtils.get(this, "user", "").toString(), UserBean::class.java) ?: return
        info_title.text = user.nickname
        // The expiry line appears only for a VIP with a non-empty expiry; otherwise the text stays
        // as the layout has it.
        if (user.isVip == 1 && !user.vipExpire.isNullOrEmpty()) info_text.text = "VIP会员 ${DateUtils.formatDate(user.vipExpire)}到期"
        ImageLoader.with(info_image).load(user.headImage).placeholder(R.mipmap.avatar).error(R.mipmap.avatar).into(info_image)
    }
}
