/*
 * Fills the Sonic SDK's runtime hooks with Android services. Logs go to android.util.Log, cookies
 * to the WebView CookieManager, background tasks to new threads, and responses are wrapped in
 * WebResourceResponse objects. Every URL is accepted as a Sonic URL and the network is reported as
 * usable. Toasts and error notices are dropped.
 */
package com.tellerel.flnews.sonic;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.WebResourceResponse;

import com.tencent.sonic.sdk.SonicRuntime;
import com.tencent.sonic.sdk.SonicSessionClient;

import java.io.File;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

public class SonicRuntimeImpl extends SonicRuntime {

    public SonicRuntimeImpl(Context context) {
        super(context);
    }

    @Override
    public void showToast(CharSequence text, int duration) {
    }

    @Override
    public boolean isSonicUrl(String url) {
        // Every URL is accepted, so Sonic may handle any page the app loads.
        return true;
    }

    @Override
    public String getCurrentUserAccount() {
        // The same fixed account name is returned for every user.
        return "sonic-demo-master";
    }

    @Override
    public File getSonicCacheDir() {
        return super.getSonicCacheDir();
    }

    @Override
    public void log(String tag, int level, String message) {
        // Only ERROR and INFO have their own mapping. Any other level, such as Log.WARN, is
        // written at debug level.
        switch (level) {
            case Log.ERROR:
                Log.e(tag, message);
                break;
            case Log.INFO:
                Log.i(tag, message);
                break;
            case Log.DEBUG:
            default:
                Log.d(tag, message);
                break;
        }
    }

    @Override
    public void postTaskToThread(Runnable task, long delayMillis) {
        // Each call starts a new thread named SonicThread that runs the task.
        new Thread(task, "SonicThread").start();
    }

    @Override
    public boolean setCookie(String url, List<String> cookies) {
        // Returns false without setting anything when the URL is null or empty or there are no
        // cookies. Otherwise each cookie is stored for the URL in list order.
        if(!TextUtils.isEmpty(url) && cookies != null && cookies.size() > 0){
            CookieManager instance = CookieManager.getInstance();
            for(String cookie : cookies){
                instance.setCookie(url, cookie);
            }
            return true;
        }

        return false;
    }

    @Override
    public String getCookie(String url) {
        return CookieManager.getInstance().getCookie(url);
    }

    @Override
    public String getUserAgent() {
        // The app's package name is appended directly to the okgo user agent, with no separator.
        return com.lzy.okgo.model.HttpHeaders.getUserAgent() + "com.tellerel.flnews";
    }

    @Override
    public String getHostDirectAddress(String host) {
        // Returning null means hosts are not mapped to direct addresses.
        return null;
    }

    @Override
    public void notifyError(SonicSessionClient client, String url, int errorCode) {
    }

    @Override
    public Object createWebResourceResponse(String mimeType, String encoding, InputStream data, Map<String, String> headers) {
        WebResourceResponse resourceResponse = new WebResourceResponse(mimeType, encoding, data);
        // setResponseHeaders exists only from API 21 (LOLLIPOP), so older devices get the response
        // without the headers.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            resourceResponse.setResponseHeaders(headers);
        }
        return resourceResponse;
    }

    @Override
    public boolean isNetworkValid() {
        return true;
    }
}
