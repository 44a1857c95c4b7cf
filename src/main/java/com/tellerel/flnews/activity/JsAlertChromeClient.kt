/*
 * Confirms each JavaScript alert at once, so no dialog appears, and prints URL and message to
 * standard output.
 */
package com.tellerel.flnews.activity

import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebView

// 直接确认js的alert并打印其内容
class JsAlertChromeClient : WebChromeClient() {
    override fun onJsAlert(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
        if (result != null) {
            result.confirm()
        }
        System.out.print(url)
        System.out.print(message)
        // True tells WebView the alert was handled, so its own dialog is skipped.
        return true
    }
}
