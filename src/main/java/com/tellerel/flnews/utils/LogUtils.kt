@file:JvmName("LogUtils")

package com.tellerel.flnews.utils

import android.util.Log

private const val TAG = "flnews"

/** Logs any value at error level; a Throwable also gets its stack trace. */
fun logE(msg: Any?) {
    // A null msg logs as "null". Values that are not Throwables log without a stack trace.
    Log.e(TAG, msg.toString(), msg as? Throwable)
}

/** Same as logE(this), for chains such as `response.data.logE()`. */
@JvmName("logSelf")
fun Any?.logE() = logE(this)
