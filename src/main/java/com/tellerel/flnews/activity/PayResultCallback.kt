/*
 * When the watched view becomes visible, fires and clears the shared profile-refresh listener held
 * by VIPListActivity, then finishes the pay flow's activity.
 */
package com.tellerel.flnews.activity

import com.tellerel.flnews.activity.listener.VisibilityListener
import com.tellerel.flnews.utils.logE

class PayResultCallback(private val pay: PayFlow): VisibilityListener {
    override fun onVisibilityChanged(visible: Boolean) {
        if(visible) {
            logE("回调OK")
            VIPListActivity.profileInfoRefresh?.onComplete()
            VIPListActivity.profileInfoRefresh = null
            pay.activity.finish()
        }
    }
}
