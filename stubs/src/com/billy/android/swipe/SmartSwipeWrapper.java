// Stand-in for SmartSwipe (not served): a frame that takes a drag starting at its left edge; dragged past a third of its width and let go, it opens its consumers.
package com.billy.android.swipe;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SmartSwipeWrapper extends FrameLayout {
    private final List<SwipeConsumer> consumers = new ArrayList<>();
    private float downX;
    private float downY;
    private boolean fromEdge;

    public SmartSwipeWrapper(Context context) {
        super(context);
    }

    public <T extends SwipeConsumer> T addConsumer(T consumer) {
        consumers.add(consumer);
        return consumer;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
            fromEdge = downX < 24 * getResources().getDisplayMetrics().density;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && fromEdge) {
            float dx = event.getX() - downX;
            return dx > 8 * getResources().getDisplayMetrics().density && dx > Math.abs(event.getY() - downY);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The consumers open at once on release and nothing slides with the finger, unlike
        // SmartSwipe, whose sliding-back consumer moves the content during the drag.
        if (event.getActionMasked() == MotionEvent.ACTION_UP && fromEdge && event.getX() - downX > getWidth() / 3f) {
            for (SwipeConsumer consumer : new ArrayList<>(consumers)) {
                consumer.open(this, SwipeConsumer.DIRECTION_LEFT);
            }
        }
        return fromEdge;
    }
}
