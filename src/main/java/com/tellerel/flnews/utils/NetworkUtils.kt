package com.tellerel.flnews.utils

import android.content.Context
import android.net.ConnectivityManager

object NetworkUtils {
    /** True when the device has a connected network; a null context counts as offline. */
    @Suppress("DEPRECATION")
    fun isNetworkAvailable(context: Context?): Boolean {
        val manager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        // A null manager, no active network, or one still connecting all give false.
        return manager?.activeNetworkInfo?.isConnected == true
    }
}
