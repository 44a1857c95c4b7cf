package com.tellerel.flnews.activity

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.tellerel.flnews.R
import com.tellerel.flnews.base.BaseAppActivity
import com.tellerel.flnews.model.CommonConfig
import com.tellerel.flnews.model.MeetBallDetailBean

/**
 * The place of a meet-ball game (extra "meetBallBean", the detail as JSON). A map view is a
 * renderer that is not rebuilt here: the screen names the game and shows its address.
 */
class AmapActivity : BaseAppActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.amap_layout)
        // A missing or unparsable extra leaves bean null, and both texts are then set to null
        // instead of the screen failing.
        val bean = intent.getStringExtra("meetBallBean")?.let { CommonConfig.fromJson(it, MeetBallDetailBean::class.java) }
        findViewById<TextView>(R.id.game_title).text = bean?.name
        findViewById<TextView>(R.id.game_address).text = bean?.addrs
        findViewById<ImageView>(R.id.nav_back).setOnClickListener { finish() }
    }
}
