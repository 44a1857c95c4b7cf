/*
 * Receives the results of JPush alias operations, such as those from setJPushAlias, and only logs
 * the alias each one carries.
 */
package com.tellerel.flnews.jpush

import android.content.Context

import cn.jpush.android.api.JPushMessage
import cn.jpush.android.service.JPushMessageReceiver

import com.tellerel.flnews.utils.logE

class PushMessageReceiver : JPushMessageReceiver() {
    override fun onAliasOperatorResult(context: Context?, jPushMessage: JPushMessage) {
        val alias = jPushMessage.alias
        logE(alias)
    }
}
