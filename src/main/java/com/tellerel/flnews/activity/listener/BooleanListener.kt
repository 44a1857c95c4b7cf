/*
 * Callback that delivers a single boolean flag change to its implementer.
 */
package com.tellerel.flnews.activity.listener

interface BooleanListener {
    fun onBooleanChanged(flag: Boolean)
}
