/*
 * The same two callbacks, but the loaded columns arrive as a read-only List.
 */
package com.tellerel.flnews.activity.listener

import com.tellerel.flnews.model.SubjectColumnBean

interface SubjectColumnsListener {
    fun onSubjectColumnsLoaded(columns: List<SubjectColumnBean>)
    fun onCountChanged(count: Int)
}
