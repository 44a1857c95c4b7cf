package com.tellerel.flnews.utils

import android.content.Context

/**
 * The app's one SharedPreferences file. A value is read back with the type of the default given,
 * so a key must always be read with a default of the type it was stored with. The logged-in user
 * is stored as JSON under "user".
 */
object SPUtils {
    private const val FILE_NAME = "share_data"

    val instance get() = this

    private fun prefs(context: Context) = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)

    operator fun get(context: Context, key: String, default: Any?): Any? {
        val sp = prefs(context)
        // The default's type picks the getter, and a null or String default reads a string.
        // Reading a key stored with another type throws ClassCastException.
        return when (default) {
            is Int -> sp.getInt(key, default)
            is Boolean -> sp.getBoolean(key, default)
            is Long -> sp.getLong(key, default)
            is Float -> sp.getFloat(key, default)
            else -> sp.getString(key, default?.toString())
        }
    }

    /** Null contexts (a detached fragment's activity) store nothing. */
    fun put(context: Context?, key: String, value: Any?) {
        val editor = prefs(context ?: return).edit()
        // A Double, or any type not listed, is stored as its toString(), so it reads back as a
        // String.
        when (value) {
            is Int -> editor.putInt(key, value)
            is Boolean -> editor.putBoolean(key, value)
            is Long -> editor.putLong(key, value)
            is Float -> editor.putFloat(key, value)
            else -> editor.putString(key, value?.toString())
        }
        // apply() writes to disk in the background, but get sees the new value at once.
        editor.apply()
    }

    fun remove(context: Context, key: String) = prefs(context).edit().remove(key).apply()
}
