/*
 * Shows one fixed news page in a WebView, turning on JavaScript, built-in zoom and the app cache,
 * extending the user agent and attaching a WebChromeClient before the page loads.
 */
package com.tellerel.flnews.activity

import android.os.Bundle
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import com.tellerel.flnews.R
import com.tellerel.flnews.base.BaseAppActivity
import com.tellerel.flnews.utils.logE

class WebViewActivity : BaseAppActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.webview_layout)
        // The later loadUrl call looks this view up again by the same id, so it loads into the
        // instance configured here.
        val web = findViewById<View>(R.id.web) as WebView
        val webSettings = web.settings
        webSettings.javaScriptEnabled = true
        val userAgent = webSettings.userAgentString
        logE(userAgent)
        // The token is appended straight after the stock user agent with no separator, so the
        // server receives the stock string followed by that fixed suffix.
        webSettings.userAgentString = "$userAgent${"com.fl.livesports"}"
        webSettings.builtInZoomControls = true
        webSettings.setAppCacheEnabled(true)
        web.webChromeClient = WebChromeClient()

        // The page is fetched over HTTPS and its identity comes from the fixed id query
        // parameter.
        val url  = "https://203.0.113.10/sport-api/news.html?id=6c01a7c08d794a4f9531f5c9e465478e"
        findViewById<WebView>(R.id.web).loadUrl(url)
    }
}
