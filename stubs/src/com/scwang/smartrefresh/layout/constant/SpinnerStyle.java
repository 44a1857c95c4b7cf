// Stand-in for SmartRefreshLayout 1.x's constant.SpinnerStyle (not served): names 2.x's SpinnerStyle, whose values and styles it inherits.
package com.scwang.smartrefresh.layout.constant;

public class SpinnerStyle extends com.scwang.smart.refresh.layout.constant.SpinnerStyle {
    private SpinnerStyle() {
        super(0, false, false);
    }
}
