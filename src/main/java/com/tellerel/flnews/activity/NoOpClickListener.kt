/*
 * Shared click listener that ignores every click it receives.
 */
package com.tellerel.flnews.activity

import android.view.View

object NoOpClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
        // 空的点击事件处理代码
    }
}
