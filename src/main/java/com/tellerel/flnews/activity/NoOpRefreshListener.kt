/*
 * A refresh listener that does nothing, shared through one instance so a refresh layout can be
 * given an empty handler.
 */
package com.tellerel.flnews.activity

import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

internal class NoOpRefreshListener : OnRefreshListener {
    override fun onRefresh(it: RefreshLayout) { }

    companion object {
        val instance: OnRefreshListener = NoOpRefreshListener()
    }
}
