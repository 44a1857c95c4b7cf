/*
 * Callback that reports a visibility change as one boolean value.
 */
package com.tellerel.flnews.activity.listener

interface VisibilityListener {
    fun onVisibilityChanged(visible: Boolean)
}
