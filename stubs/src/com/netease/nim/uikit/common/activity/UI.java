// Stand-in for NetEase NIM UIKit (not served): the kit's base activity, with a handler on the main thread.
package com.netease.nim.uikit.common.activity;

import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

public class UI extends AppCompatActivity {
    private final Handler handler = new Handler(Looper.getMainLooper());

    protected final Handler getHandler() {
        return handler;
    }
}
