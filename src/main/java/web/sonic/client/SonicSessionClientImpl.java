package web.sonic.client;

import android.os.Bundle;
import android.webkit.WebView;

import com.tencent.sonic.sdk.SonicSessionClient;

/**
 * Binds a Sonic session to a WebView: the session's page is loaded into it.
 */
public class SonicSessionClientImpl extends SonicSessionClient {
    /**
     * Every page of the session loads into this WebView.
     */
    private final WebView webView;

    public SonicSessionClientImpl(WebView webView) {
        this.webView = webView;
    }

    @Override
    public void loadUrl(String url, Bundle extraData) {
        // Only the url reaches the WebView.
        webView.loadUrl(url);
    }
}
