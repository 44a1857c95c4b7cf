/*
 * Callback that hands a single URL string to its implementer.
 */
package com.tellerel.flnews.activity.listener

interface UrlListener {

    fun onUrl(url: String)
}
