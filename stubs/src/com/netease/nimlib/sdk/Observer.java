// Stand-in for NetEase NIM SDK (not served): receives the events an SDK service reports.
package com.netease.nimlib.sdk;

public interface Observer<T> {
    void onEvent(T event);
}
