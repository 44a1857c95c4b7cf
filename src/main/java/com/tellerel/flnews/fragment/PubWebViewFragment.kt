package com.tellerel.flnews.fragment

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment
import com.tellerel.flnews.R

/**
 * A web channel (column pageType 4): shows the page given by the "url" argument.
 */
class PubWebViewFragment : LazyLoadBaseFragment() {
    /**
     * Empty if the "url" argument is missing. newInstance always sets it.
     */
    private val url: String by lazy { arguments?.getString("url", "") ?: "" }

    override fun getContentViewRes(): Int = R.layout.webview_layout

    override fun onFragmentFirstVisible() {
        requireView().findViewById<WebView>(R.id.web).run {
            // Web channel pages get JavaScript and DOM storage (localStorage).
            settings.javaScriptEnabled = true
            settings.domStorageEnabled = true
            // Links open inside this page rather than in another app.
            webViewClient = WebViewClient()
            loadUrl(this@PubWebViewFragment.url) // the argument, not the WebView's own url
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(name: String, url: String): Fragment =
            PubWebViewFragment().apply {
                arguments = Bundle().apply {
                    putString("name", name)
                    putString("url", url)
                }
            }
    }
}
