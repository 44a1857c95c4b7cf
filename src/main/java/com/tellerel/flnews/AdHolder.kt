package com.tellerel.flnews

import com.google.android.gms.ads.formats.UnifiedNativeAd

/**
 * Keeps the native ad shown last in the news list, so that the next one loaded can destroy it.
 */
object AdHolder {
    private var lastNativeAd: UnifiedNativeAd? = null

    fun getLastNativeAd(): UnifiedNativeAd? = lastNativeAd

    /**
     * Stores only the reference. A null clears it, and nothing here destroys the ad it replaces.
     */
    fun setLastNativeAd(ad: UnifiedNativeAd?) {
        lastNativeAd = ad
    }
}
