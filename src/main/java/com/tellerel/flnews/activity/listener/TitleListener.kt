/*
 * Callback that hands a single title string to its implementer.
 */
package com.tellerel.flnews.activity.listener

interface TitleListener {

    fun onTitle(title: String)
}
