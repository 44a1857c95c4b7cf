package com.tellerel.flnews.activity

import android.os.Bundle
import android.text.InputType
import android.widget.ImageView
import android.widget.TextView
import com.tellerel.flnews.R
import com.tellerel.flnews.activity.listener.UrlListener
import com.tellerel.flnews.base.BaseAppActivity
import com.tellerel.flnews.utils.ClickThrottle
import com.google.android.material.textfield.TextInputEditText

/**
 * Edits one line of text (extras "title" and "hint"; "type" 1 is a game's name) and hands it back
 * through a static listener when the user saves, as ChangeCostActivity does for the cost.
 */
class GameNameActivity : BaseAppActivity() {

    companion object {
        /** Static, so the listener registered last gets the text. */
        private var nameRefresh: UrlListener? = null

        fun setNameRefresh(nameListener: UrlListener) {
            // Replaces any earlier listener. Being static, it outlives the screen that registered
            // it.
            nameRefresh = nameListener
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.change_cost_layout)
        findViewById<TextView>(R.id.title).text = intent.getStringExtra("title")
        val edit = findViewById<TextInputEditText>(R.id.change_et)
        edit.inputType = InputType.TYPE_CLASS_TEXT
        edit.hint = intent.getStringExtra("hint")
        findViewById<ImageView>(R.id.nav_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.save).setOnClickListener {
            if (ClickThrottle.isClickAllowed()) {
                // The text is handed back even when empty after trimming. With no listener set it
                // is dropped, and the screen still closes.
                nameRefresh?.onUrl(edit.text.toString().trim())
                finish()
            }
        }
    }
}
