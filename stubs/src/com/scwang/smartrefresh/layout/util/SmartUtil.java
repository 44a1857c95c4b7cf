// Stand-in for SmartRefreshLayout 1.x's util.SmartUtil (not served): names 2.x's SmartUtil, whose static dp2px it inherits.
package com.scwang.smartrefresh.layout.util;

public class SmartUtil extends com.scwang.smart.refresh.layout.util.SmartUtil {
    private SmartUtil() {
        super(0);
    }
}
