/*
 * Click listener that dismisses the UpdateDialog it was built with, whichever view was clicked.
 */
package com.tellerel.flnews

import android.view.View
import com.tellerel.flnews.update.UpdateDialog

class DismissClickListener(private val dialog: UpdateDialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
    }

}
