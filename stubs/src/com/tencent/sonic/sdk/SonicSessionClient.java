// Stand-in for VasSonic (not served): the WebView side of a session; with no cache, every resource comes from the network.
package com.tencent.sonic.sdk;

import android.os.Bundle;

public abstract class SonicSessionClient {
    private SonicSession session;

    void bindSession(SonicSession session) {
        this.session = session;
    }

    public boolean clientReady() {
        return session != null && session.onClientReady();
    }

    /** Null: the WebView loads the resource itself. */
    public Object requestResource(String url) {
        return null;
    }

    public void pageFinish(String url) {
    }

    public abstract void loadUrl(String url, Bundle extraData);
}
