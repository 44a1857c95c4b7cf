/*
 * Sets up JPush and defines the app's refresh actions, each with a sender that broadcasts it
 * twice: once explicitly to PushReceiver, and once through LocalBroadcastManager for listeners in
 * this process. setJPushAlias ties the push alias to the user JSON stored under the "user"
 * preference. PushReceiver runs it when the device registers and when sendLoginBroadCast delivers
 * LOGIN_ACTION, so the alias follows whoever is stored at that moment.
 */
package com.tellerel.flnews.jpush

import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.Intent

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.google.gson.Gson

import cn.jpush.android.api.JPushInterface

import com.tellerel.flnews.model.UserBean
import com.tellerel.flnews.utils.SPUtils
import com.tellerel.flnews.utils.logE

/**
 * Initialises the JPush SDK on the Application, with debug mode on so the SDK logs verbosely.
 */
fun Application.initJPush() {
    JPushInterface.setDebugMode(true)
    JPushInterface.init(this)
}

/** 用户 */
const val LOGIN_ACTION = "com.tellerel.flnews.refresh.login"
fun Context.sendLoginBroadCast() {
    val intent = Intent(LOGIN_ACTION)
    // Setting the component makes the broadcast explicit, so it reaches PushReceiver, which
    // responds to LOGIN_ACTION by recomputing the alias.
    intent.component = ComponentName(this, PushReceiver::class.java)
    sendBroadcast(intent)
    // The local broadcast uses a new Intent that carries only the action, so LocalBroadcastManager
    // receivers match it by action filter.
    LocalBroadcastManager.getInstance(this).sendBroadcast(Intent(LOGIN_ACTION))
}

/** 我的预告 */
const val LIVE_ACTION = "com.tellerel.flnews.refresh.live"
/**
 * Each sender below repeats the login sender's two-step pattern, but PushReceiver has no branch
 * for these actions, so only the local broadcast's listeners react.
 */
fun Context.sendMyLiveBookFragmentBroadCast() {
    val intent = Intent(LIVE_ACTION)
    intent.component = ComponentName(this, PushReceiver::class.java)
    sendBroadcast(intent)
    LocalBroadcastManager.getInstance(this).sendBroadcast(Intent((LIVE_ACTION)))
}

/** 直播 聊天 */
const val LIVE_CHAT_ACTION = "com.tellerel.flnews.refresh.live.chat"
fun Context.sendLiveChatFragmentBroadCast() {
    val intent = Intent(LIVE_CHAT_ACTION)
    intent.component = ComponentName(this, PushReceiver::class.java)
    sendBroadcast(intent)
    LocalBroadcastManager.getInstance(this).sendBroadcast(Intent((LIVE_CHAT_ACTION)))
}

/** VIP取消购买 */
const val LIVE_CANCEL_VIP_ACTION = "com.tellerel.flnews.refresh.live.cancelvip"
fun Context.sendLiveCancleVipBroadCast() {
    val intent = Intent(LIVE_CANCEL_VIP_ACTION)
    intent.component = ComponentName(this, PushReceiver::class.java)
    sendBroadcast(intent)
    LocalBroadcastManager.getInstance(this).sendBroadcast(Intent((LIVE_CANCEL_VIP_ACTION)))
}

/** 课程取消购买 */
const val COURSE_CANCEL_BUY_ACTION = "com.tellerel.flnews.refresh.course.cancelbuy"
fun Context.sendCourseCancleBuyBroadCast() {
    val intent = Intent(COURSE_CANCEL_BUY_ACTION)
    intent.component = ComponentName(this, PushReceiver::class.java)
    sendBroadcast(intent)
    LocalBroadcastManager.getInstance(this)
        .sendBroadcast(Intent((COURSE_CANCEL_BUY_ACTION)))
}

/** 课程视频列表 */
const val COURSE_VIDEO_LIST_ACTION = "com.tellerel.flnews.refresh.course.videolist"
fun Context.sendCourseVideoListBroadCast() {
    val intent = Intent(COURSE_VIDEO_LIST_ACTION)
    intent.component = ComponentName(this, PushReceiver::class.java)
    sendBroadcast(intent)
    LocalBroadcastManager.getInstance(this).sendBroadcast(Intent((COURSE_VIDEO_LIST_ACTION)))
}

/** VIP支付 */
const val VIP_PAY_ACTION = "com.tellerel.flnews.refresh.vip.pay"
fun Context.sendVIPPayFragmentBroadCast() {
    val intent = Intent(VIP_PAY_ACTION)
    intent.component = ComponentName(this, PushReceiver::class.java)
    sendBroadcast(intent)
    LocalBroadcastManager.getInstance(this).sendBroadcast(Intent((VIP_PAY_ACTION)))
}

/** 推送消息 */
const val MESSAGE_ACTION = "com.tellerel.flnews.refresh.message"
/**
 * PushReceiver calls this when an arriving notification has extra _type 1.
 */
fun Context.sendNewMessageBroadCast() {
    val intent = Intent(MESSAGE_ACTION)
    intent.component = ComponentName(this, PushReceiver::class.java)
    sendBroadcast(intent)
    LocalBroadcastManager.getInstance(this).sendBroadcast(Intent((MESSAGE_ACTION)))
}

fun Context.setJPushAlias() {
    // A missing entry gives an empty string, which is treated as logged out.
    val userStr = SPUtils.instance.get(this, "user", "").toString()
    val isLog = userStr.isNotEmpty()
    if (isLog) {
        // Malformed JSON makes fromJson throw out of this method. A null bean or a null id both
        // become "" and lead to deleteAlias.
        val bean = Gson().fromJson(userStr, UserBean::class.java)
        val userId = bean?.id ?: ""
        if (userId.isNotEmpty()) {
            // Every alias call here uses sequence 1. JPush reports each outcome asynchronously to
            // PushMessageReceiver.onAliasOperatorResult.
            JPushInterface.setAlias(this, 1, userId)
        } else {
            JPushInterface.deleteAlias(this, 1)
        }
    } else {
        JPushInterface.deleteAlias(this, 1)
    }
    // The current alias is not returned here; it arrives later in that same callback.
    JPushInterface.getAlias(this, 1)
    logE("极光推送别名：$Unit")
}
