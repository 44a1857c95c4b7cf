/*
 * Bottom sheet dialog fragment that, on each start, stretches its sheet to the full screen height
 * and opens it fully expanded. The sheet frame is fetched from the started dialog and sized to the
 * display height. The same height is used as the peek height, so the sheet never rests half open.
 */
package com.tellerel.flnews.utils;

import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.tellerel.flnews.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

/**
 * 高度为屏幕高度并默认展开的底部弹窗
 */
public class FullHeightBottomSheetDialog extends com.google.android.material.bottomsheet.BottomSheetDialogFragment {
    private FrameLayout bottomSheetView;
    /**
     * Public so callers can change the sheet state; it stays null until onStart finds the sheet.
     */
    public BottomSheetBehavior<FrameLayout> behavior;

    // 获取屏幕的高度
    protected int getScreenHeight() {
        return getResources().getDisplayMetrics().heightPixels;
    }

    @Override
    public int getTheme() {
        return R.style.basedialog_anim_style;
    }
    @Override
    public void onStart() {
        super.onStart();
        com.google.android.material.bottomsheet.BottomSheetDialog dialog = (com.google.android.material.bottomsheet.BottomSheetDialog) getDialog();
        // Looked up after super.onStart has run. If the frame is not found, the sheet keeps its
        // default size and behavior stays unset.
        bottomSheetView = (FrameLayout) dialog.getDelegate().findViewById(R.id.design_bottom_sheet);
        if (bottomSheetView != null) {
            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) bottomSheetView.getLayoutParams();
            params.height = getScreenHeight();
            bottomSheetView.setLayoutParams(params);
            behavior = BottomSheetBehavior.from(bottomSheetView);
            // A peek height equal to the full height means even a collapsed sheet fills the
            // screen.
            behavior.setPeekHeight(getScreenHeight());
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }
}
