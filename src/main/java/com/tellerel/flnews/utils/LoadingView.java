/*
 * Load-more footer view for the tkrefreshlayout bottom slot. It inflates one layout holding an
 * image, a text line and a progress bar, and adds it as its child. Callers switch between the
 * loading look and the no-more-data look through showLoading and showNoMoreData. The interface
 * callbacks are empty, so pulling and releasing do not change the view.
 */
package com.tellerel.flnews.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tellerel.flnews.R;

public class LoadingView extends FrameLayout implements com.lcodecore.tkrefreshlayout.IBottomView {

    private ImageView arrowView;
    private TextView loadingTextView;
    private ProgressBar progressBar;
    /**
     * Label strings that are only stored through the setters below.
     */
    private String pullDownText = "下拉刷新";
    private String releaseRefreshText = "释放刷新";
    private String refreshingText = "正在刷新";


    public LoadingView(Context context) {
        super(context);
        initView(context);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        // Passes style 0 directly instead of chaining constructors; each constructor runs initView
        // exactly once.
        super(context, attrs, 0);
        initView(context);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // Inflated without a parent, so the root's layout attributes are dropped and addView gives
        // it default FrameLayout params.
        View view = View.inflate(context, R.layout.tk_loadmore, null);
        arrowView = (ImageView) view.findViewById(R.id.iv_arrow);
        // The image shows the loading animation drawable until setArrowResource replaces it.
        arrowView.setImageResource(R.drawable.anim_loading_view);
        loadingTextView = (TextView) view.findViewById(R.id.tv);
        loadingTextView.setText("正在加载中");
        progressBar = (ProgressBar) view.findViewById(R.id.iv_loading);
        this.addView(view);
    }


    /**
     * Hides the image and swaps the text; showLoading undoes both.
     */
    public void showNoMoreData() {
        arrowView.setVisibility(GONE);
        loadingTextView.setText("没有更多数据");
    }
    public void showLoading() {
        arrowView.setVisibility(VISIBLE);
        loadingTextView.setText("正在加载中");
    }

    public void setArrowResource(@androidx.annotation.DrawableRes int resId) {
        arrowView.setImageResource(resId);
    }

    public void setPullDownStr(String pullDownStr) {
        this.pullDownText = pullDownStr;
    }

    public void setRefreshingStr(String refreshingStr) {
        this.refreshingText = refreshingStr;
    }

    public void setReleaseRefreshStr(String releaseRefreshStr) {
        this.releaseRefreshText = releaseRefreshStr;
    }

    public void setTextColor(@androidx.annotation.ColorInt int color) {
        loadingTextView.setTextColor(color);
    }


    @Override
    public View getView() {
        return this;
    }

    /**
     * Empty, so the view keeps whatever look the show methods last set.
     */
    @Override
    public void startAnim(float maxHeadHeight, float headHeight) {

    }

    @Override
    public void onPullingUp(float fraction, float maxHeadHeight, float headHeight) {

    }

    @Override
    public void onPullReleasing(float fraction, float maxHeadHeight, float headHeight) {

    }

    @Override
    public void onFinish() {

    }

    @Override
    public void reset() {

    }

}
