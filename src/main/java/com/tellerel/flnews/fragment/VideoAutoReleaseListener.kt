package com.tellerel.flnews.fragment

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import cn.jzvd.Jzvd
import com.tellerel.flnews.R

/**
 * Watches rows entering and leaving a RecyclerView and acts only on rows that contain a video
 * player.
 */
class VideoAutoReleaseListener : RecyclerView.OnChildAttachStateChangeListener {
    override fun onChildViewDetachedFromWindow(view: View) {}

    override fun onChildViewAttachedToWindow(view: View) {
        val jzvd = view.findViewById<Jzvd>(R.id.videoplayer)
        if (jzvd != null) {
            val mCurrentJzvd = Jzvd.CURRENT_JZVD
            // release the playing video when a view showing the same source is attached
            if (mCurrentJzvd != null && jzvd.jzDataSource.containsTheUrl(Jzvd.CURRENT_JZVD.jzDataSource.getCurrentUrl())) {
                // The screen check skips release when the current player is fullscreen (screen 1).
                if (mCurrentJzvd != null && mCurrentJzvd.screen != Jzvd.SCREEN_FULLSCREEN) {
                    Jzvd.releaseAllVideos()
                }
            }
        }
    }

}
