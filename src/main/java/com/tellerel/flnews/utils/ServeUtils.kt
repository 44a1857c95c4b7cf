package com.tellerel.flnews.utils

import android.content.Context
import android.content.Intent
import com.tellerel.flnews.activity.AdvertiseWebViewActivity

object ServeUtils {
    /** Opens a web item (a special, or a special-mode news item) in the app's web screen. */
    fun startServeActivity(context: Context, title: String?, url: String) {
        // Only the page address goes into the intent, under the "url" extra.
        context.startActivity(Intent(context, AdvertiseWebViewActivity::class.java).putExtra("url", url))
    }
}
