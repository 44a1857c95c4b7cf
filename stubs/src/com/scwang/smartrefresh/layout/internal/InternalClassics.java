// Stand-in for SmartRefreshLayout 1.x's internal.InternalClassics (not served): 2.x's ClassicsAbstract, handing on its finish and state callbacks in 1.x types.
package com.scwang.smartrefresh.layout.internal;

import android.content.Context;
import android.util.AttributeSet;

import com.scwang.smart.refresh.classics.ClassicsAbstract;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;

/**
 * Only the six states in this stub's RefreshState reach the 1.x onStateChanged; others are
 * dropped, though 1.x has many more states.
 */
public abstract class InternalClassics<T extends InternalClassics<?>> extends ClassicsAbstract<T> {
    public InternalClassics(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int onFinish(com.scwang.smart.refresh.layout.api.RefreshLayout layout, boolean success) {
        return onFinish((RefreshLayout) layout, success);
    }

    public int onFinish(RefreshLayout layout, boolean success) {
        return super.onFinish(layout, success);
    }

    @Override
    public void onStateChanged(com.scwang.smart.refresh.layout.api.RefreshLayout layout,
                               com.scwang.smart.refresh.layout.constant.RefreshState oldState,
                               com.scwang.smart.refresh.layout.constant.RefreshState newState) {
        RefreshState state = RefreshState.of(newState);
        if (state != null) {
            onStateChanged((RefreshLayout) layout, RefreshState.of(oldState), state);
        }
    }

    public void onStateChanged(RefreshLayout layout, RefreshState oldState, RefreshState newState) {
    }
}
