package com.tellerel.flnews.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import web.sonic.client.SonicSessionClientImpl
import com.tellerel.flnews.MainAppActivity
import com.tellerel.flnews.R
import com.tellerel.flnews.base.BaseAppActivity
import com.tellerel.flnews.sonic.SonicRuntimeImpl
import com.tencent.sonic.sdk.SonicConfig
import com.tencent.sonic.sdk.SonicEngine
import com.tencent.sonic.sdk.SonicSession
import com.tencent.sonic.sdk.SonicSessionConfig

class SplashAdvertiseWebViewActivity: BaseAppActivity() {
    private var sonicSession: SonicSession? = null

    /**
     * Read once, on first use, from the launching intent; null when the extra is absent.
     */
    private val webUrl: String? by lazy { intent?.getStringExtra("url") }

    override fun onBackPressed() {
        backToMain()
    }
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.advertise_webview)

        val sonicSessionConfig = SonicSessionConfig.Builder().setSupportLocalServer(true).build();
        val sonic = SonicEngine.createInstance(SonicRuntimeImpl(this), SonicConfig.Builder().build());
        // The !! throws NullPointerException if the activity was started without a "url" extra.
        sonicSession = sonic.createSession(webUrl!!, sonicSessionConfig)

        if (sonicSession != null) {
            // The session client wraps the same WebView that the settings and clients below are
            // applied to.
            sonicSession?.bindClient(SonicSessionClientImpl(findViewById(R.id.webView)));
        }

        findViewById<WebView>(R.id.webView)?.settings?.run {
            javaScriptEnabled = true
            databaseEnabled = true
            domStorageEnabled = true
            setAppCacheEnabled(true)
            setSavePassword(false)
            saveFormData = false
            useWideViewPort = true                              //将图片调整到适合webview的大小
            loadWithOverviewMode = true                         // 缩放至屏幕的大小
            javaScriptCanOpenWindowsAutomatically = true        //支持通过JS打开新窗口
            allowFileAccess = true                              //设置可以访问文件
            setSupportZoom(false)                               //支持缩放，默认为true。
            // The WebView's existing user agent is kept, and the literal suffix, closing brace
            // included, is appended to it.
            userAgentString = "$userAgentString;com.tellerel.flnews}"
        }

        // Drops the interface named searchBoxJavaBridge_, which some older Android WebViews
        // registered on their own.
        findViewById<WebView>(R.id.webView)?.removeJavascriptInterface("searchBoxJavaBridge_")
        // Captured by the client below and set only when an error's request URL equals webUrl.
        var loadFailed = false
        findViewById<WebView>(R.id.webView)?.setWebViewClient(object : WebViewClient() {
            /**
             * 内核优先调用的方法，自定义拦截相关的内容
             */
            override fun shouldInterceptRequest(view: WebView?, url: String?): android.webkit.WebResourceResponse? {
                // Null, when there is no session or the result is not a WebResourceResponse, lets
                // WebView fetch the resource itself.
                return sonicSession?.sessionClient?.requestResource(url) as? android.webkit.WebResourceResponse
            }

            override fun onPageFinished(view: WebView, reqUrl: String) {
                super.onPageFinished(view, reqUrl)
                // Tells the session that this URL has finished loading.
                sonicSession?.sessionClient?.pageFinish(reqUrl)
                if (reqUrl == webUrl) {
                    if (loadFailed) {

                    }
                }
            }

            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                e: WebResourceError?
            ) {
                super.onReceivedError(view, request, e)
                // For a null request the left side becomes the string "null", which matches only
                // if webUrl is that exact text.
                if((request?.url).toString() == webUrl) {
                    loadFailed = true
                }
            }

            override fun onPageCommitVisible(view: WebView?, url: String?) {
                super.onPageCommitVisible(view, url)
            }

            override fun shouldOverrideUrlLoading(
                view: WebView?,    
                view1: WebResourceRequest?): Boolean {      
                // The request-based overload converts the URL to a string and reuses the String
                // overload, so both paths share one set of rules.
                return shouldOverrideUrlLoading(view, (view1?.url).toString())
            }

            override fun shouldInterceptRequest(
                view: WebView?,
                view1: WebResourceRequest?
            ): android.webkit.WebResourceResponse? {         
                // Same forwarding as above, so resource interception follows the String-based
                // session lookup.
                return shouldInterceptRequest(view, (view1?.url).toString())
            }

            /**
             * 在加载页面之前调用的，通过JS控制相应的事件
             */
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                val uri = Uri.parse(url)
                if (uri != null && uri.scheme.equals("js") && uri.authority.equals("jstojava")) {
                    return true
                }
                // mailto links are sent to an external app; any failure, such as no app handling
                // the intent, is swallowed.
                if (uri.scheme.equals("mailto")) {
                    try {
                        val sendIntent = android.content.Intent(
                            android.content.Intent.ACTION_VIEW,
                            android.net.Uri.parse(url)
                        )
                        // NEW_TASK lets the mail handler open in its own task.
                        sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        startActivity(sendIntent)
                    } catch (ignore: Throwable) {
                    }

                    // The WebView never navigates to a mailto link, whether or not the launch
                    // succeeded.
                    return true
                }
                // Every other URL gets WebViewClient's default handling.
                return super.shouldOverrideUrlLoading(view, url)
            }
        })

        findViewById<WebView>(R.id.webView)?.setWebChromeClient(JsAlertChromeClient())

        if (sonicSession != null) {
            // With a session, the session client drives loading; loadUrl is used only when no
            // session was created.
            sonicSession?.sessionClient?.clientReady();
        } else {
            findViewById<WebView>(R.id.webView)?.loadUrl(webUrl)
        }

        findViewById<ImageView>(R.id.nav_back).setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View?) {
                backToMain()
            }
        })
    }
    
    /**
     * Starts MainAppActivity as a new launch instead of returning to the previous screen, then
     * removes this one.
     */
    private fun backToMain() {
        val intent = Intent()
        intent.setClass(this, MainAppActivity::class.java)
        startActivity(intent)
        finish()
    }
    
}
