/*
 * Click listener that dismisses the bottom sheet it was given, whichever view was clicked.
 */
package com.tellerel.flnews.activity

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetDialog

class DismissSheetClickListener(private val sheet: BottomSheetDialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        sheet.dismiss()
    }
}
