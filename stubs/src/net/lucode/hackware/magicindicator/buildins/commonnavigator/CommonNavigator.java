// Stand-in for MagicIndicator (not served): a scrolling row of the adapter's titles with its indicator under the selected one.
package net.lucode.hackware.magicindicator.buildins.commonnavigator;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

/**
 * Titles are built once, by build, which MagicIndicator.setNavigator calls. The indicator moves
 * only when a page is selected, with no scroll offsets, unlike MagicIndicator, which follows the
 * pager as it scrolls. A position past the last title is ignored.
 */
public class CommonNavigator extends HorizontalScrollView {
    private CommonNavigatorAdapter adapter;
    private final FrameLayout box;
    private final LinearLayout titles;
    private IPagerIndicator indicator;

    public CommonNavigator(Context context) {
        super(context);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        box = new FrameLayout(context);
        titles = new LinearLayout(context);
        box.addView(titles, new FrameLayout.LayoutParams(-2, -1));
        addView(box, new LayoutParams(-2, -1));
    }

    public CommonNavigatorAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(CommonNavigatorAdapter adapter) {
        this.adapter = adapter;
    }

    /** Makes the title views and the indicator from the adapter. */
    public void build() {
        if (adapter == null) return;
        for (int i = 0; i < adapter.getCount(); i++) {
            titles.addView((View) adapter.getTitleView(getContext(), i), new LinearLayout.LayoutParams(-2, -1));
        }
        indicator = adapter.getIndicator(getContext());
        if (indicator != null) box.addView((View) indicator, 0, new FrameLayout.LayoutParams(-1, -1));
    }

    /** Marks the page's title; ViewPagerHelper.bind calls it for the current page and each page selected. */
    public void onPageSelected(int position) {
        int count = titles.getChildCount();
        if (position >= count) return;
        for (int i = 0; i < count; i++) {
            IPagerTitleView title = (IPagerTitleView) titles.getChildAt(i);
            if (i == position) title.onSelected(i, count);
            else title.onDeselected(i, count);
        }
        View title = titles.getChildAt(position);
        post(() -> {
            if (indicator != null) indicator.onTitleSelected(title);
            smoothScrollTo(title.getLeft() - (getWidth() - title.getWidth()) / 2, 0);
        });
    }
}
