package com.tellerel.flnews.utils

import android.content.res.Resources

object ScreenUtils {
    /** Width of the screen in pixels. */
    fun getScreenWidth(): Int = Resources.getSystem().displayMetrics.widthPixels
}
