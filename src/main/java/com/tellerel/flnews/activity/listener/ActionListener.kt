/*
 * Single-method callback, taking no arguments, for signalling an action.
 */
package com.tellerel.flnews.activity.listener

interface ActionListener {
    fun onAction()
}
