// Stand-in for SmartRefreshLayout 1.x's internal.ProgressDrawable (not served): 2.x's spinner under its 1.x name.
package com.scwang.smartrefresh.layout.internal;

public class ProgressDrawable extends com.scwang.smart.drawable.ProgressDrawable {
}
