// Stand-in for SmartRefreshLayout 1.x's internal.ArrowDrawable (not served): 2.x's arrow under its 1.x name.
package com.scwang.smartrefresh.layout.internal;

public class ArrowDrawable extends com.scwang.smart.refresh.classics.ArrowDrawable {
}
