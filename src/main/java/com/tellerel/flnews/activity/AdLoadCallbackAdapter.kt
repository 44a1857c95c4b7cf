package com.tellerel.flnews.activity

import com.google.android.gms.ads.s

/**
 * Overrides a only to call the parent, keeping its default behaviour.
 */
class AdLoadCallbackAdapter : s.a_2() {
    override fun a() {
        super.a()
    }
}
