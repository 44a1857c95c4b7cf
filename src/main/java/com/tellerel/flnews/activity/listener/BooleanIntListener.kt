/*
 * Callback that passes a boolean flag together with an integer type value.
 */
package com.tellerel.flnews.activity.listener

interface BooleanIntListener {
    fun onBooleanIntChanged(flag: Boolean, type: Int)
}
