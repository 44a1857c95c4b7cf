/*
 * Touch listener that consumes every touch event by returning true.
 */
package com.tellerel.flnews.activity

import android.view.MotionEvent
import android.view.View

class NoOpTouchListener : View.OnTouchListener {
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        return true
    }
}
