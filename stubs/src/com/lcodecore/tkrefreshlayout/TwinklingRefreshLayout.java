// Stand-in for TwinklingRefreshLayout (not served): a frame around one scrolling view; with auto load-more on, reaching that view's end shows the bottom view and asks the listener for more, until finishLoadmore. There is no pull gesture and no pull-down refresh.
package com.lcodecore.tkrefreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class TwinklingRefreshLayout extends FrameLayout {
    private final ViewTreeObserver.OnScrollChangedListener scrollListener = this::checkLoadMore;
    private IBottomView bottomView;
    private RefreshListenerAdapter listener;
    private boolean enableLoadmore = true;
    private boolean autoLoadMore;
    private boolean loading;

    public TwinklingRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The argument is ignored in this stub, unlike the library, where it turns pull-down refresh
     * on or off.
     */
    public void setEnableRefresh(boolean enableRefresh) {
    }

    public void setEnableLoadmore(boolean enableLoadmore) {
        this.enableLoadmore = enableLoadmore;
    }

    /** Auto load-more turns load-more on as well. */
    public void setAutoLoadMore(boolean autoLoadMore) {
        this.autoLoadMore = autoLoadMore;
        if (autoLoadMore) {
            enableLoadmore = true;
        }
    }

    public void setBottomView(IBottomView bottomView) {
        if (this.bottomView != null) {
            removeView(this.bottomView.getView());
        }
        this.bottomView = bottomView;
        if (bottomView != null) {
            bottomView.getView().setVisibility(GONE);
            addView(bottomView.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }
    }

    public void setOnRefreshListener(RefreshListenerAdapter listener) {
        this.listener = listener;
    }

    public void finishLoadmore() {
        loading = false;
        if (bottomView != null) {
            bottomView.onFinish();
            bottomView.getView().setVisibility(GONE);
        }
    }

    private void checkLoadMore() {
        View content = getChildAt(0);
        // Unlike the library, a load here needs auto load-more on: with only load-more enabled
        // nothing ever triggers it, since there is no pull-up gesture.
        if (loading || !enableLoadmore || !autoLoadMore || listener == null || content == null
                || content.canScrollVertically(1)) {
            return;
        }
        loading = true;
        if (bottomView != null) {
            bottomView.getView().setVisibility(VISIBLE);
            bottomView.startAnim(getHeight(), bottomView.getView().getHeight());
        }
        listener.onLoadMore(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnScrollChangedListener(scrollListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
        super.onDetachedFromWindow();
    }
}
