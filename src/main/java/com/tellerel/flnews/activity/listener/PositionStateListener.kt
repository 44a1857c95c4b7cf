/*
 * Callback reporting a position index, a boolean flag and an integer named seen.
 */
package com.tellerel.flnews.activity.listener

interface PositionStateListener {
    fun onPositionStateChanged(position: Int, flag: Boolean, seen: Int)
}
