/*
 * Static helpers for RecyclerView items that hold Jzvd players, all measuring visibility through
 * getVisibleRatio. On Wi-Fi, autoPlayVisibleVideo starts the first fully visible player. Off
 * Wi-Fi, checkPlayingVideo rebinds the whole list when the chosen child is less visible than the
 * given offset. In both cases it then releases the current player if that player sits near the
 * visible edges and is not fully on screen.
 */
package com.tellerel.flnews.utils;

import android.graphics.Rect;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import cn.jzvd.Jzvd;

public class JzvdScrollHelper {

    /**
     * Starts at -1 and no method here writes it. checkPlayingVideo compares it against the visible
     * adapter positions.
     */
    public static int currentPosition = -1;

    private JzvdScrollHelper(){}



    // 自动播放可见的视频
    public static void autoPlayVisibleVideo(RecyclerView recyclerView, int resId, int firstVisibleItemPosition, int lastVisibleItemPosition) {
        if (recyclerView.getAdapter().getItemCount() > 0 && cn.jzvd.JZUtils.isWifiConnected(recyclerView.getContext())) {
            // Child index i counts from the first visible child over as many children as there are
            // visible positions; it is not an adapter position.
            for (int i = 0; i <= lastVisibleItemPosition - firstVisibleItemPosition; i++) {
                View view = recyclerView.getChildAt(i).findViewById(resId);
                if (view != null && view instanceof Jzvd) {
                    Jzvd jzvd = (Jzvd) view;
                    float ratio = getVisibleRatio(jzvd);
                    // Only a player with a ratio of exactly 1 is started, by simulating a tap on
                    // its start button, and the loop stops after the first one.
                    if (ratio == 1f) {
                        //自动播放第一个完全可见的视频
                        jzvd.startButton.performClick();
                        return;
                    }
                }
            }
        }
    }

    public static void checkPlayingVideo(RecyclerView recyclerView, int resId, int firstVisibleItemPosition,
                                         int lastVisibleItemPosition, float offset) {
        if (!cn.jzvd.JZUtils.isWifiConnected(recyclerView.getContext())) {
            //找到recycler中完全显示的item
            int pos = 0;
            // pos stays 0, the first child, when no player is fully visible.
            for (int i = 0; i <= lastVisibleItemPosition - firstVisibleItemPosition; i++) {
                View child = recyclerView.getChildAt(i);
                View view = child == null ? null : child.findViewById(resId);
                if (view != null && view instanceof Jzvd) {
                    Jzvd jzvd = (Jzvd) view;
                    float currentRatio = getVisibleRatio(jzvd);
                    if (currentRatio == 1f) {
                        pos = i;
                        break;
                    }
                }
            }

            Log.e("com.example.newsapp", "currentPosition: " + pos);
            View view = recyclerView.getChildAt(pos);
            // For example, with an offset of 0.6, a child 300 px tall with only 150 px showing has
            // a ratio of 0.5, so the adapter is told to rebind everything.
            float currentRatio = getVisibleRatio(view);
            if (currentRatio < offset) {
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        }

        if (Jzvd.CURRENT_JZVD == null) { //当前无视频正在播放
            return;
        }
        // With first 3 and last 6, a player whose position is 3 or below, or 5 or above, is
        // released once any part of it is hidden.
        if (
                (currentPosition <= firstVisibleItemPosition ||
                        currentPosition >= lastVisibleItemPosition - 1)
                        &&
                        getVisibleRatio(Jzvd.CURRENT_JZVD) < 1
        ) { //滑动后播放的视频，可见率不足100%，释放资源
            Jzvd.releaseAllVideos();
        }
    }

    /**
     * Divides the visible height by the full height: 150 visible out of 200 gives 0.75. A null or
     * off-screen view gives 0.
     */
    public static float getVisibleRatio(View view) {
        if (view == null) {
            return 0;
        }
        float total = view.getHeight();
        Rect rect = new Rect();
        if (!view.getLocalVisibleRect(rect)) {//view 不可见
            return 0;
        }
        return  (float) (rect.bottom - rect.top) / total;
    }
}
