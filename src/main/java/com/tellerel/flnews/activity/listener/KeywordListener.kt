/*
 * Callback that hands a keyword string to whoever implements it.
 */
package com.tellerel.flnews.activity.listener

interface KeywordListener {

    fun onKeyword(keyword: String)
}
