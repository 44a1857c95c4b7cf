package com.tellerel.flnews.activity

import com.google.android.gms.ads.VideoController

/**
 * Overrides onVideoEnd only to call the parent, keeping its default behaviour.
 */
class AdLoadCallbackAdapter : VideoController.VideoLifecycleCallbacks() {
    override fun onVideoEnd() {
        super.onVideoEnd()
    }
}
