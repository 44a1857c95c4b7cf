/*
 * Load-more footer for the SmartRefresh layout, built on its classic footer base: an arrow, a
 * progress image and a title whose text follows the load states. The constructor inflates the
 * layout and reads sizes, colors, drawables and each label from XML attributes. A missing label
 * falls back to the class-wide static defaults and then to string resources. After
 * setNoMoreData(true), the footer holds its no-more-data text and ignores initialization, state
 * changes and finish until the flag is set back to false.
 */
package com.tellerel.flnews.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tellerel.flnews.R;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.internal.InternalClassics;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.internal.ArrowDrawable;
import com.scwang.smartrefresh.layout.internal.ProgressDrawable;
import com.scwang.smartrefresh.layout.util.SmartUtil;

public class JackFooter extends InternalClassics<ClassicsFooter> implements RefreshFooter {

    /**
     * Class-wide label defaults. When set before a footer is built, they replace the string
     * resources for that and later instances, though a value from XML still wins.
     */
    public static String defaultPullingText;
    public static String defaultReleaseText;
    public static String defaultLoadingText;
    public static String defaultRefreshingText;
    public static String defaultFinishText;
    public static String defaultFailedText;
    public static String defaultNoMoreDataText;

    /**
     * When true, the footer shows noMoreDataText and ignores state changes and finish.
     */
    protected boolean noMoreData = false;
    /**
     * Per-instance labels, resolved once in the constructor.
     */
    protected String pullingText;
    protected String releaseText;
    protected String loadingText;
    protected String refreshingText;
    protected String finishText;
    protected String failedText;
    protected String noMoreDataText;
    public JackFooter(Context context) {
        this(context, null);
    }
    public JackFooter(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public JackFooter(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflates into this view, so the child lookups below find the arrow, progress image and
        // title inside it.
        View.inflate(context, R.layout.srl_classics_footer, this);
        mArrowView = findViewById(R.id.srl_classics_arrow);
        mProgressView = (ImageView) findViewById(R.id.srl_classics_progress);
        mTitleText = (TextView) findViewById(R.id.srl_classics_title);

        // Reuses the library's ClassicsFooter attribute set, so XML written for that footer also
        // styles this one.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ClassicsFooter);

        RelativeLayout.LayoutParams lpArrow = (RelativeLayout.LayoutParams) mArrowView.getLayoutParams();
        RelativeLayout.LayoutParams lpProgress = (RelativeLayout.LayoutParams) mProgressView.getLayoutParams();
        // Arrow and progress always share one right margin, taken from srlDrawableMarginRight with a 20
        // dp fallback.
        lpProgress.rightMargin = lpArrow.rightMargin = ta.getDimensionPixelSize(R.styleable.ClassicsFooter_srlDrawableMarginRight, SmartUtil.dp2px(20.0F));
        // The arrow- and progress-specific sizes are read first, keeping the inflated size when an
        // attribute is absent.
        lpArrow.width = ta.getLayoutDimension(R.styleable.ClassicsFooter_srlDrawableArrowSize, lpArrow.width);
        lpArrow.height = ta.getLayoutDimension(R.styleable.ClassicsFooter_srlDrawableArrowSize, lpArrow.height);
        lpProgress.width = ta.getLayoutDimension(R.styleable.ClassicsFooter_srlDrawableProgressSize, lpProgress.width);
        lpProgress.height = ta.getLayoutDimension(R.styleable.ClassicsFooter_srlDrawableProgressSize, lpProgress.height);

        // The shared srlDrawableSize is applied afterwards, so when both are given it overrides
        // the specific sizes.
        lpArrow.width = ta.getLayoutDimension(R.styleable.ClassicsFooter_srlDrawableSize, lpArrow.width);
        lpArrow.height = ta.getLayoutDimension(R.styleable.ClassicsFooter_srlDrawableSize, lpArrow.height);
        lpProgress.width = ta.getLayoutDimension(R.styleable.ClassicsFooter_srlDrawableSize, lpProgress.width);
        lpProgress.height = ta.getLayoutDimension(R.styleable.ClassicsFooter_srlDrawableSize, lpProgress.height);

        // Keeps the inherited finish duration unless the attribute sets one.
        mFinishDuration = ta.getInt(R.styleable.ClassicsFooter_srlFinishDuration, mFinishDuration);
        // The stored int indexes the spinner style values and defaults to the current style's
        // ordinal.
        mSpinnerStyle = SpinnerStyle.values[ta.getInt(R.styleable.ClassicsFooter_srlClassicsSpinnerStyle, mSpinnerStyle.ordinal)];

        // An XML drawable wins. Otherwise a gray arrow drawable is created, but only if the
        // inflated layout left the view empty.
        if (ta.hasValue(R.styleable.ClassicsFooter_srlDrawableArrow)) {
            mArrowView.setImageDrawable(ta.getDrawable(R.styleable.ClassicsFooter_srlDrawableArrow));
        } else if (mArrowView.getDrawable() == null) {
            mArrowDrawable = new ArrowDrawable();
            mArrowDrawable.setColor(0xff666666);
            mArrowView.setImageDrawable(mArrowDrawable);
        }

        // The same rule applies to the progress image, using the library's gray progress drawable.
        if (ta.hasValue(R.styleable.ClassicsFooter_srlDrawableProgress)) {
            mProgressView.setImageDrawable(ta.getDrawable(R.styleable.ClassicsFooter_srlDrawableProgress));
        } else if (mProgressView.getDrawable() == null) {
            mProgressDrawable = new ProgressDrawable();
            mProgressDrawable.setColor(0xff666666);
            mProgressView.setImageDrawable(mProgressDrawable);
        }

        // The text size is set in pixels only when the attribute is present; the 16 dp value is
        // just the getter's fallback.
        if (ta.hasValue(R.styleable.ClassicsFooter_srlTextSizeTitle)) {
            mTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ta.getDimensionPixelSize(R.styleable.ClassicsFooter_srlTextSizeTitle, SmartUtil.dp2px(16.0F)));
        }

        // Colors are passed to the base class only when given, so absent attributes leave its
        // defaults in place.
        if (ta.hasValue(R.styleable.ClassicsFooter_srlPrimaryColor)) {
            super.setPrimaryColor(ta.getColor(R.styleable.ClassicsFooter_srlPrimaryColor, 0));
        }
        if (ta.hasValue(R.styleable.ClassicsFooter_srlAccentColor)) {
            super.setAccentColor(ta.getColor(R.styleable.ClassicsFooter_srlAccentColor, 0));
        }
        // Each label resolves in the same order: the XML attribute, then the static default, then
        // a string resource.
        if (ta.hasValue(R.styleable.ClassicsFooter_srlTextPulling)) {
            pullingText = ta.getString(R.styleable.ClassicsFooter_srlTextPulling);
        } else {
            if (JackFooter.defaultPullingText != null) {
                pullingText = JackFooter.defaultPullingText;
            } else {
                pullingText = context.getString(R.string.srl_footer_pulling);
            }
        }
        if (ta.hasValue(R.styleable.ClassicsFooter_srlTextRelease)) {
            releaseText = ta.getString(R.styleable.ClassicsFooter_srlTextRelease);
        } else {
            if (JackFooter.defaultReleaseText != null) {
                releaseText = JackFooter.defaultReleaseText;
            } else {
                releaseText = context.getString(R.string.srl_footer_release);
            }
        }
        if (ta.hasValue(R.styleable.ClassicsFooter_srlTextLoading)) {
            loadingText = ta.getString(R.styleable.ClassicsFooter_srlTextLoading);
        } else {
            if (JackFooter.defaultLoadingText != null) {
                loadingText = JackFooter.defaultLoadingText;
            } else {
                loadingText = context.getString(R.string.srl_footer_loading);
            }
        }
        if (ta.hasValue(R.styleable.ClassicsFooter_srlTextRefreshing)) {
            refreshingText = ta.getString(R.styleable.ClassicsFooter_srlTextRefreshing);
        } else {
            if (JackFooter.defaultRefreshingText != null) {
                refreshingText = JackFooter.defaultRefreshingText;
            } else {
                refreshingText = context.getString(R.string.srl_footer_refreshing);
            }
        }
        if (ta.hasValue(R.styleable.ClassicsFooter_srlTextFinish)) {
            finishText = ta.getString(R.styleable.ClassicsFooter_srlTextFinish);
        } else {
            if (JackFooter.defaultFinishText != null) {
                finishText = JackFooter.defaultFinishText;
            } else {
                finishText = context.getString(R.string.srl_footer_finish);
            }
        }
        if (ta.hasValue(R.styleable.ClassicsFooter_srlTextFailed)) {
            failedText = ta.getString(R.styleable.ClassicsFooter_srlTextFailed);
        } else {
            if (JackFooter.defaultFailedText != null) {
                failedText = JackFooter.defaultFailedText;
            } else {
                failedText = context.getString(R.string.srl_footer_failed);
            }
        }
        if (ta.hasValue(R.styleable.ClassicsFooter_srlTextNothing)) {
            noMoreDataText = ta.getString(R.styleable.ClassicsFooter_srlTextNothing);
        } else {
            if (JackFooter.defaultNoMoreDataText != null) {
                noMoreDataText = JackFooter.defaultNoMoreDataText;
            } else {
                // The no-more-data label ends in a literal string rather than a resource.
                noMoreDataText = "没有更多数据";
            }
        }


        // The typed array is recycled after the last read and must not be used past this point.
        ta.recycle();

        mProgressView.animate().setInterpolator(null);
        // In the layout editor, the footer shows its loading look with the arrow hidden. At run
        // time it starts in the pulling look with the progress image hidden.
        mTitleText.setText(isInEditMode() ? loadingText : pullingText);
        if (isInEditMode()) {
            mArrowView.setVisibility(GONE);
        } else {
            mProgressView.setVisibility(GONE);
        }
    }

    /**
     * While no more data is flagged, the base class is not initialized with the kernel and
     * heights.
     */
    @Override public void onInitialized(@androidx.annotation.NonNull com.scwang.smart.refresh.layout.api.RefreshKernel kernel, int footerHeight, int maxDragHeight) {
        if (!noMoreData) {
            super.onInitialized(kernel, footerHeight, maxDragHeight);
        }
    }

    /**
     * In no-more-data mode this returns 0 and leaves the no-more-data text showing. Otherwise the
     * title shows the finish or failed text before the base class handles the finish and its
     * result is returned.
     */
    @Override public int onFinish(@androidx.annotation.NonNull RefreshLayout layout, boolean success) {
        if (noMoreData) {
            return 0;
        } else {
            mTitleText.setText(success ? finishText : failedText);
            return super.onFinish(layout, success);
        }
    }

    @Override
    public void onStateChanged(@androidx.annotation.NonNull RefreshLayout layout,
                  @androidx.annotation.NonNull RefreshState oldState,
                  @androidx.annotation.NonNull RefreshState newState) {
        // Nothing changes while no more data is flagged, so the no-more-data text stays.
        View arrowView = mArrowView;
        if (!noMoreData) {
            switch (newState) {
                // None has no break: it shows the arrow, then falls into PullUpToLoad, which sets
                // the pulling text and turns the arrow to 180 degrees.
                case None:
                    arrowView.setVisibility(VISIBLE);
                case PullUpToLoad:
                    mTitleText.setText(pullingText);
                    arrowView.animate().rotation(180);
                    break;
                // Both loading states hide the arrow and show the loading text; the progress image
                // is not touched here.
                case Loading:
                case LoadReleased:
                    arrowView.setVisibility(GONE);
                    mTitleText.setText(loadingText);
                    break;
                // Turning the arrow back to 0 degrees flips it against the 180 degrees used while
                // pulling.
                case ReleaseToLoad:
                    mTitleText.setText(releaseText);
                    arrowView.animate().rotation(0);
                    break;
                case Refreshing:
                    mTitleText.setText(refreshingText);
                    arrowView.setVisibility(GONE);
                    break;
            }
        }
    }

    /**
     * Acts only on a real change. True shows the no-more-data text and hides the arrow; false
     * restores the pulling text and the arrow.
     */
    @Override
    public boolean setNoMoreData(boolean noMoreData) {
        if (this.noMoreData != noMoreData) {
            this.noMoreData = noMoreData;
            View arrowView = mArrowView;
            if (noMoreData) {
                mTitleText.setText(noMoreDataText);
                arrowView.setVisibility(GONE);
            } else {
                mTitleText.setText(pullingText);
                arrowView.setVisibility(VISIBLE);
            }
        }
        // Returns true whether or not the flag changed.
        return true;
    }

    /**
     * Primary colors are passed on only for the FixedBehind spinner style; for other styles the
     * call does nothing.
     */
    @Override @Deprecated
    public void setPrimaryColors(@androidx.annotation.ColorInt int... colors) {
        if (mSpinnerStyle == SpinnerStyle.FixedBehind) {
            super.setPrimaryColors(colors);
        }
    }
}
