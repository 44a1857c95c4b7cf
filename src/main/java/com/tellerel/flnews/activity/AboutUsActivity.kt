/*
 * Fills the shared info layout with the app's launcher icon, name and version; Back just finishes
 * the screen.
 */
package com.tellerel.flnews.activity

import android.os.Bundle
import com.tellerel.flnews.R
import com.tellerel.flnews.base.BaseAppActivity
import kotlinx.android.synthetic.main.info_layout.*

/** The app's icon, name and version. */
class AboutUsActivity : BaseAppActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.info_layout)
        nav_back.setOnClickListener { finish() }
        top_title.text = "关于我们"
        info_image.setImageResource(R.mipmap.launcher)
        info_title.setText(R.string.app_name)
        // A null versionName leaves the text empty rather than a bare label; version 1.2 gives "版本
        // 1.2".
        info_text.text = packageManager.getPackageInfo(packageName, 0).versionName?.let { "版本 $it" }
    }
}
