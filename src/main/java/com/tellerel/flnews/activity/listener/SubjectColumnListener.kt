/*
 * Two callbacks: loaded SubjectColumnBean items as a mutable list, and a count update.
 */
package com.tellerel.flnews.activity.listener

import com.tellerel.flnews.model.SubjectColumnBean

interface SubjectColumnListener {
    fun onSubjectColumnsLoaded(columns: MutableList<SubjectColumnBean>)
    fun onCountChanged(count: Int)
}
