package com.tellerel.flnews.activity

import com.scwang.smartrefresh.layout.b.j
import com.scwang.smartrefresh.layout.d.d_2

/**
 * Refresh callback that does nothing; pull-to-refresh is disabled, and only load-more drives
 * requests.
 */
internal class NoOpRefreshListener : d_2 {
    override fun b(it: j) { }

    companion object {
        /**
         * Holds no state, so one shared instance is enough.
         */
        val instance: d_2 = NoOpRefreshListener()
    }
}
