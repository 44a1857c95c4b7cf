/*
 * Builds a comment dialog in code, anchored to the bottom: a stretching text field beside a send
 * label, with the keyboard asked to show when it opens. The builder remembers the last field it
 * made, so callers can clear or refocus it after a send.
 */
package com.tellerel.flnews.activity.comment

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

/**
 * Input bar at the bottom of the screen for writing a comment. The builder keeps the text field;
 * "发送" hands the trimmed text to the listener and closes the dialog, and empty text is not sent.
 */
class CommentDialog(context: Context) : Dialog(context) {

    class Builder(private val context: Context, private val listener: OnCommentSubmitListener) {
        private var input: EditText? = null

        /**
         * Each call makes a new dialog and field and replaces the remembered one, so resetContent
         * and clearContent act only on the most recent dialog.
         */
        fun create(): CommentDialog {
            val dialog = CommentDialog(context)
            val edit = EditText(context)
            edit.hint = "写评论..."
            input = edit
            val send = TextView(context)
            send.text = "发送"
            send.setPadding(32, 24, 32, 24)
            send.setOnClickListener {
                val comment = edit.text.toString().trim()
                // Text of only whitespace trims to empty and is ignored, and the dialog stays
                // open.
                if (comment.isNotEmpty()) {
                    listener.onCommentSubmit(comment)
                    dialog.dismiss()
                }
            }
            val bar = LinearLayout(context)
            bar.gravity = Gravity.CENTER_VERTICAL
            bar.setBackgroundColor(Color.WHITE)
            // Width 0 with weight 1 lets the field take all the space the send label does not use.
            bar.addView(edit, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            bar.addView(send)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(bar)
            dialog.window?.setGravity(Gravity.BOTTOM)
            dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
            return dialog
        }

        /**
         * Before create() the field is null, and both reset calls do nothing.
         */
        fun resetContent() {
            clearContent()
            input?.requestFocus()
        }

        fun clearContent() {
            input?.setText("")
        }

        interface OnCommentSubmitListener {
            fun onCommentSubmit(comment: String)
        }
    }
}
