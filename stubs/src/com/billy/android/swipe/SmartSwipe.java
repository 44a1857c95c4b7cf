// Stand-in for SmartSwipe (not served): wraps an activity's content in a SmartSwipeWrapper that watches for swipes.
package com.billy.android.swipe;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public class SmartSwipe {
    public static SmartSwipeWrapper wrap(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View content = decor.getChildAt(0);
        if (content instanceof SmartSwipeWrapper) {
            return (SmartSwipeWrapper) content;
        }
        SmartSwipeWrapper wrapper = new SmartSwipeWrapper(activity);
        decor.removeView(content);
        wrapper.addView(content);
        decor.addView(wrapper);
        return wrapper;
    }
}
