/*
 * Loads the page named by the extra inside the screen's own WebView.
 */
package com.tellerel.flnews.activity

import android.os.Bundle
import android.webkit.WebViewClient
import com.tellerel.flnews.R
import com.tellerel.flnews.base.BaseAppActivity
import kotlinx.android.synthetic.main.webview_layout.*

/** Shows the terms page whose address comes in the "webUrl" extra. */
class UserTermsActivity : BaseAppActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.webview_layout)
        // A plain WebViewClient keeps link navigation in this WebView instead of handing it to a
        // browser.
        web.webViewClient = WebViewClient()
        web.loadUrl(intent.getStringExtra("webUrl") ?: return)
    }
}
