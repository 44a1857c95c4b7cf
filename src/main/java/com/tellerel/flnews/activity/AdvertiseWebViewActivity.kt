package com.tellerel.flnews.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import web.sonic.client.SonicSessionClientImpl
import com.tellerel.flnews.R
import com.tellerel.flnews.base.BaseAppActivity
import com.tellerel.flnews.sonic.SonicRuntimeImpl
import com.tencent.sonic.sdk.SonicConfig
import com.tencent.sonic.sdk.SonicEngine
import com.tencent.sonic.sdk.SonicSession
import com.tencent.sonic.sdk.SonicSessionConfig

class AdvertiseWebViewActivity : BaseAppActivity() {

    private var sonicSession: SonicSession? = null
    /**
     * Read lazily on first use; when the extra is missing it is null, and the webUrl!! argument to
     * createSession then throws.
     */
    private val webUrl: String? by lazy { intent?.getStringExtra("url") }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.advertise_webview)

        // Initialize Sonic engine.
        val sessionConfigBuilder = SonicSessionConfig.Builder()
        sessionConfigBuilder.setSupportLocalServer(true)
        val sessionConfig = sessionConfigBuilder.build()
        val engine = SonicEngine.createInstance(SonicRuntimeImpl(this), SonicConfig.Builder().build())

        // createSession may return null; each later use checks for that, and loading falls back to
        // a plain loadUrl.
        sonicSession = engine.createSession(webUrl!!, sessionConfig)
        if (null != sonicSession) {
            sonicSession?.bindClient(SonicSessionClientImpl(findViewById(R.id.webView)))
        }

        findViewById<WebView>(R.id.webView)?.settings?.run {
            javaScriptEnabled = true
            databaseEnabled = true
            domStorageEnabled = true
            setAppCacheEnabled(true)
            savePassword = false
            saveFormData = false
            useWideViewPort = true
            loadWithOverviewMode = true
            javaScriptCanOpenWindowsAutomatically = true
            allowFileAccess = false
            setSupportZoom(false)
            // Appends to the WebView's existing user agent instead of replacing it.
            userAgentString = userAgentString + ";com.tellerel.flnews}"
        }
        findViewById<WebView>(R.id.webView)?.removeJavascriptInterface("searchBoxJavaBridge_")
        // Captured by the client object below, so it persists across callbacks; it is set only
        // when the failing request is the start page itself.
        var error = false
        findViewById<WebView>(R.id.webView)?.webViewClient = object : WebViewClient() {

            override fun onPageCommitVisible(view: WebView?, url: String?) {
                super.onPageCommitVisible(view, url)
            }

            // The request-based overloads delegate to the string-based ones below, so both entry
            // points share one implementation; a null request turns into the string "null".
            override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
                return shouldInterceptRequest(view, request?.url.toString())
            }

            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                return shouldOverrideUrlLoading(view, request?.url.toString())
            }

            override fun onPageFinished(view: WebView, reqUrl: String) {
                super.onPageFinished(view, reqUrl)
                // Forwards page completion to the session client, or does nothing when no session
                // exists.
                sonicSession?.sessionClient?.pageFinish(reqUrl)
                if (reqUrl == webUrl){
                    if (error){

                    }
                }
            }


            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                val uri = Uri.parse(url)
                if (uri != null) {
                    if (uri!!.getScheme() == "js") {
                        if (uri!!.getAuthority() == "jstojava") {
                            return true
                        }
                    }
                }
                // mailto links are handed to an external activity; any failure to start it is
                // swallowed, and true is returned either way so the WebView never loads the link.
                if (uri!!.getScheme() == "mailto") {
                    try {
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        startActivity(intent)
                    } catch (e: Throwable) {
                    }
                    return true
                }
                // Every other URL gets the default handling.
                return super.shouldOverrideUrlLoading(view, url)
            }

            override fun shouldInterceptRequest(view: WebView?, url: String?): WebResourceResponse? {
                // Any result that is not a WebResourceResponse, including null when there is no
                // session, returns null, and the WebView then loads the resource itself.
                val requestResource = sonicSession?.sessionClient?.requestResource(url)
                return if (requestResource is WebResourceResponse) {
                    requestResource
                } else null
            }

            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, e: WebResourceError?) {
                super.onReceivedError(view, request, e)
                // Only an error on the start URL sets the flag; failed sub-resources leave it
                // unchanged.
                if(request?.url.toString() == webUrl){
                    error = true
                }
            }
        }

        findViewById<WebView>(R.id.webView)?.webChromeClient = JsAlertWebChromeClient()

        // With a session, clientReady lets the session start the load; without one, the URL is
        // loaded directly.
        if (null != sonicSession) {
            sonicSession?.sessionClient?.clientReady()
        } else (
                findViewById<WebView>(R.id.webView)?.loadUrl(webUrl)
                )
        findViewById<ImageView>(R.id.nav_back)!!.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                finish()
            }
        })

    }



    override fun onDestroy() {
        // The field is cleared before super.onDestroy, so any later WebView callback sees null
        // through its safe calls and skips the released session.
        sonicSession?.destroy()
        sonicSession = null
        super.onDestroy()
    }

    /**
     * Confirms every JavaScript alert at once and returns true, so no dialog appears; the URL and
     * message are only printed to standard output.
     */
    class JsAlertWebChromeClient : WebChromeClient() {

        override fun onJsAlert(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
            result?.confirm()
            System.out.print(url)
            System.out.print(message)
            return true
        }
    }
}
