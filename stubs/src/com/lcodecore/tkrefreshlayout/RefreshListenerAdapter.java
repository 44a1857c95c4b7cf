// Stand-in for TwinklingRefreshLayout (not served): the layout's callbacks; a subclass overrides the ones it needs.
package com.lcodecore.tkrefreshlayout;

public abstract class RefreshListenerAdapter {
    public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
    }
}
