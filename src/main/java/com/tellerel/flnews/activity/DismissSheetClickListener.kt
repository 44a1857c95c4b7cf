package com.tellerel.flnews.activity

import android.view.View
import com.google.android.material.bottomsheet.a_2

/**
 * Closes the given sheet whenever the bound view is clicked.
 */
class DismissSheetClickListener(private val sheet: a_2) : View.OnClickListener {
    override fun onClick(v: View?) {
        sheet.dismiss()
    }
}
