/*
 * Checks and requests runtime permissions for an activity. hasPermissions tests the current
 * grants, and requestPermissions asks for the given permissions through the system dialog.
 */
package com.tellerel.flnews.utils

import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

object PermissionUtils {
    /**
     * True only if every permission is granted; an empty array gives true.
     */
    fun hasPermissions(activity: Activity, permissions: Array<String>) =
        permissions.all { ContextCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_GRANTED }

    /** The answer comes to the activity's onRequestPermissionsResult with requestCode. */
    fun requestPermissions(activity: Activity, permissions: Array<String>, requestCode: Int) =
        ActivityCompat.requestPermissions(activity, permissions, requestCode)
}
