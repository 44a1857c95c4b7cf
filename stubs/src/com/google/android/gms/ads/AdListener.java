// Stand-in for play-services-ads 19 (not served): the ad load callbacks; no ad is ever loaded.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdFailedToLoad(int errorCode) {
    }
}
