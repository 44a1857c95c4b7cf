/*
 * Callback with no arguments, used to signal that a refresh is wanted.
 */
package com.tellerel.flnews.activity.listener

interface RefreshListener {

    fun onRefresh()
}
