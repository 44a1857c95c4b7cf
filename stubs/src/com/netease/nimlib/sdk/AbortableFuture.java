// Stand-in for NetEase NIM SDK (not served): a pending request, whose result goes to its callback unless it is aborted first.
package com.netease.nimlib.sdk;

public interface AbortableFuture<T> {
    void setCallback(RequestCallback<T> callback);

    boolean abort();
}
