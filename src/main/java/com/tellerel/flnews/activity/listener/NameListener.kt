/*
 * Callback that hands a single name string to its implementer.
 */
package com.tellerel.flnews.activity.listener

interface NameListener {

    fun onName(name: String)
}
