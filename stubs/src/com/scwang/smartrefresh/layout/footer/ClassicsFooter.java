// Stand-in for SmartRefreshLayout 1.x's footer.ClassicsFooter (not served): the code names it only as InternalClassics' type argument; the working classic footer is 2.x's com.scwang.smart.refresh.footer.ClassicsFooter.
package com.scwang.smartrefresh.layout.footer;

import android.content.Context;
import android.util.AttributeSet;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.internal.InternalClassics;

public abstract class ClassicsFooter extends InternalClassics<ClassicsFooter> implements RefreshFooter {
    protected ClassicsFooter(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
