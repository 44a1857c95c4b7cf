// Stand-in for play-services-ads 19 (not served): initialisation has nothing to set up and completes at once.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        if (listener != null) {
            // Called before initialize returns, whereas the real SDK reports completion later,
            // asynchronously.
            listener.onInitializationComplete(new InitializationStatus() {
            });
        }
    }
}
