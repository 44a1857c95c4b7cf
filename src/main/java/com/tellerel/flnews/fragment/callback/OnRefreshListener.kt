/*
 * Callback interface with a single no-argument refresh notification.
 */
package com.tellerel.flnews.fragment.callback

interface OnRefreshListener {
    fun onRefresh()
}
