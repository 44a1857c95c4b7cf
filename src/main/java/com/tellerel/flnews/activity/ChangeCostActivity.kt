/*
 * Lets the user type a value limited by DecimalInputFilter and, on save, passes the text to a
 * listener held in the companion object before closing the screen. The caller must register that
 * listener with updateGameInfoRefresh before opening the screen, or the value is dropped silently.
 */
package com.tellerel.flnews.activity

import android.os.Bundle
import android.text.InputFilter
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.tellerel.flnews.R
import com.tellerel.flnews.activity.listener.UrlListener
import com.tellerel.flnews.base.BaseAppActivity
import com.tellerel.flnews.utils.ClickThrottle
import com.tellerel.flnews.utils.DecimalInputFilter
import com.google.android.material.textfield.TextInputEditText

class ChangeCostActivity : BaseAppActivity() {

    companion object {
        /**
         * Lives in the companion object, so it outlives any single instance and keeps the last
         * registered listener until a new one replaces it.
         */
        var GameInfoRefresh: UrlListener? = null
        fun updateGameInfoRefresh(gameInfoRefresh: UrlListener) {
            GameInfoRefresh = gameInfoRefresh
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.change_cost_layout)
        (findViewById<View>(R.id.change_et) as TextInputEditText?)!!.filters = arrayOf<InputFilter>(
            DecimalInputFilter()
        )
        findViewById<ImageView>(R.id.nav_back)!!.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                finish()
            }
        })
        findViewById<TextView>(R.id.save)!!.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // When ClickThrottle refuses the click, nothing happens: no callback runs and the
                // screen stays open.
                if (ClickThrottle.isClickAllowed()){
                    // The raw text is passed on even when empty; the input filter is the only
                    // limit on its content.
                    val url: String = findViewById<TextInputEditText>(R.id.change_et)!!.text.toString()
                    if (GameInfoRefresh != null) {
                        val urlListener = GameInfoRefresh
                        urlListener?.onUrl(url)
                    }
                    finish()
                }
            }
        })

    }
}
