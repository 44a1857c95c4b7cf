// Stand-in for SmartSwipe (not served): the swipe that takes an activity back; its listener finishes the activity.
package com.billy.android.swipe.consumer;

import android.app.Activity;

import com.billy.android.swipe.SwipeConsumer;

public class ActivitySlidingBackConsumer extends SwipeConsumer {
    /**
     * The activity is ignored here; the library's consumer finishes it when opened.
     */
    public ActivitySlidingBackConsumer(Activity activity) {
    }
}
