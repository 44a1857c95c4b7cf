/*
 * Handles JPush system broadcasts and the app's login broadcast, dispatching on the intent action.
 * Registration and login both recompute the push alias from the stored user. A received
 * notification with extra _type 1 raises the new-message broadcast and stores a flag. An opened
 * notification with _type 0 or 1 and a non-empty _id opens a livesports deep link. The outer catch
 * swallows every exception, so onReceive never throws.
 */
package com.tellerel.flnews.jpush

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.Uri

import cn.jpush.android.api.JPushInterface

import com.tellerel.flnews.utils.SPUtils
import com.tellerel.flnews.utils.logE

import org.json.JSONObject

class PushReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        try {
            logE("Action：${intent.action}")
            when (intent.action) {
                //别名和注册ID
                JPushInterface.ACTION_REGISTRATION_ID -> {
                    //设置别名
                    context.setJPushAlias()
                    // The registration id is only logged; setting the alias does not use it.
                    val registrationId =
                        intent.extras?.getString(JPushInterface.EXTRA_REGISTRATION_ID) ?: ""
                    logE("激光推送注册id：$registrationId")
                }
                //自定义参数
                JPushInterface.ACTION_NOTIFICATION_RECEIVED -> {
                    //获得广本通知的附加信息
                    val extras = intent.getStringExtra(JPushInterface.EXTRA_EXTRA)
                    var type: Int
                    try {
                        // Null or unparsable extras, or a missing or non-integer _type, throw here
                        // and end handling silently.
                        type = JSONObject(extras).getInt("_type")
                    } catch (e: Exception) {
                        return
                    }
                    // For example, {"_type":1} broadcasts and stores new_message=true, while
                    // {"_type":0} does nothing on arrival.
                    if (type == 1) {
                        context.sendNewMessageBroadCast()
                        // The stored flag keeps the new-message state after the broadcast itself
                        // has been delivered.
                        SPUtils.instance.put(context, "new_message", true)
                    }
                }
                //设置别名
                LOGIN_ACTION -> {
                    //设置别名
                    context.setJPushAlias()
                }
                //打开通知
                JPushInterface.ACTION_NOTIFICATION_OPENED -> {
                    val extras = intent.getStringExtra(JPushInterface.EXTRA_EXTRA)
                    // Unlike the received branch, this branch returns on null or empty extras
                    // before any parsing.
                    if (extras.isNullOrEmpty()) return
                    var id: String
                    val type: Int
                    try {
                        // A missing _id becomes "", which then stops both deep links from opening.
                        id = JSONObject(extras).getString("_id") ?: ""
                    } catch (e: Exception) {
                        id = ""
                    }
                    try {
                        // If _type cannot be read as an integer, the tap is ignored.
                        type = JSONObject(extras).getInt("_type")
                    } catch (e: Exception) {
                        return
                    }
                    when (type) {
                        //直播
                        0 -> {
                            // The inner catch drops failures such as no activity handling the
                            // livesports scheme, so the tap has no effect.
                            try {
                                if (id.isNotEmpty()) {
                                    logE("_id：$id")
                                    val intent = Intent()
                                    // NEW_TASK is needed because the receiver's context is not an
                                    // Activity.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                    intent.action = Intent.ACTION_VIEW
                                    intent.data = Uri.parse("livesports://liveDetail?id=$id")
                                    context.startActivity(intent)
                                }
                            } catch (e: Exception) {
                            }
                        }
                        //追球
                        1 -> {
                            try {
                                if (id.isNotEmpty()) {
                                    logE("_id：$id")
                                    val intent = Intent()
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                    intent.action = Intent.ACTION_VIEW
                                    // Same handling as the live branch, with meetBall as the host.
                                    intent.data = Uri.parse("livesports://meetBall?id=$id")
                                    context.startActivity(intent)
                                }
                            } catch (e: Exception) {
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
        }
    }
}
