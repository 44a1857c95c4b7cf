package com.tellerel.flnews.utils

import android.app.Activity
import java.lang.ref.WeakReference

/** Screens of one flow (login, then register) that are closed together when the flow ends. */
object ActivityHelper {
    /**
     * Weak references, so a screen that finished without finishAll can still be collected.
     */
    private val activities = mutableListOf<WeakReference<Activity>>()

    fun attach(activity: Activity) {
        activities.add(WeakReference(activity))
    }

    fun finishAll() {
        activities.forEach { it.get()?.finish() }
        // Cleared after finishing, so the next flow starts with an empty list.
        activities.clear()
    }
}
