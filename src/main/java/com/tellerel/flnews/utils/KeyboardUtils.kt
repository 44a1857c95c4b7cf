/*
 * Shows or hides the soft keyboard for an EditText through the system InputMethodManager, which it
 * looks up from the given context.
 */
package com.tellerel.flnews.utils

import android.content.Context
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

object KeyboardUtils {
    private fun manager(context: Context) = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

    fun openKeyboard(editText: EditText, context: Context) {
        // Focus comes first, because showSoftInput acts only on the view that currently has focus.
        editText.requestFocus()
        manager(context).showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
    }

    fun closeKeyboard(editText: EditText, context: Context) {
        manager(context).hideSoftInputFromWindow(editText.windowToken, 0)
    }
}
