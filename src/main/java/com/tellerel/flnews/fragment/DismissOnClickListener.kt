/*
 * Dismisses the given bottom sheet dialog when any view it is attached to is clicked.
 */
package com.tellerel.flnews.fragment

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetDialog

class DismissOnClickListener(private val dialog: BottomSheetDialog) : View.OnClickListener {

    override fun onClick(v: View) {
        dialog.dismiss()
    }
}
