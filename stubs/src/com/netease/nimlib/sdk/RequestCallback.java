// Stand-in for NetEase NIM SDK (not served): the result of a request to the chat server.
package com.netease.nimlib.sdk;

public interface RequestCallback<T> {
    void onSuccess(T result);

    void onFailed(int code);

    void onException(Throwable exception);
}
