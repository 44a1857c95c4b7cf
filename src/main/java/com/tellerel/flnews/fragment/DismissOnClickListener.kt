package com.tellerel.flnews.fragment

import android.view.View
import com.google.android.material.bottomsheet.a_2

/**
 * Lets any view close the given dialog when clicked.
 */
class DismissOnClickListener(private val dialog: a_2) : View.OnClickListener {

    override fun onClick(v: View) {
        dialog.dismiss()
    }
}
