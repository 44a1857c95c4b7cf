// Stand-in for SmartSwipe (not served): what a swipe does; it tells its listeners when a swipe in an enabled direction opens it.
package com.billy.android.swipe;

import com.billy.android.swipe.listener.SwipeListener;

import java.util.ArrayList;
import java.util.List;

public class SwipeConsumer {
    public static final int DIRECTION_LEFT = 1;
    private final List<SwipeListener> listeners = new ArrayList<>();
    private int enabledDirections;

    public SwipeConsumer enableLeft() {
        enabledDirections |= DIRECTION_LEFT;
        return this;
    }

    public SwipeConsumer addListener(SwipeListener listener) {
        listeners.add(listener);
        return this;
    }

    void open(SmartSwipeWrapper wrapper, int direction) {
        if ((enabledDirections & direction) != 0) {
            for (SwipeListener listener : new ArrayList<>(listeners)) {
                listener.onSwipeOpened(wrapper, this, direction);
            }
        }
    }
}
