/*
 * Callback delivering two strings together, a title and a keyword.
 */
package com.tellerel.flnews.activity.listener

interface TwoStringListener {
    fun onStringPair(title: String, keyword: String)
}
