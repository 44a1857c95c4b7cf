// Stand-in for VasSonic (not served): a session loads its URL into the bound client once the client is ready; nothing is cached.
package com.tencent.sonic.sdk;

public class SonicSession {
    private final String url;
    private SonicSessionClient client;

    SonicSession(String url) {
        this.url = url;
    }

    public boolean bindClient(SonicSessionClient client) {
        this.client = client;
        client.bindSession(this);
        return true;
    }

    public SonicSessionClient getSessionClient() {
        return client;
    }

    boolean onClientReady() {
        if (client == null) {
            return false;
        }
        client.loadUrl(url, null);
        return true;
    }

    public void destroy() {
        client = null;
    }
}
