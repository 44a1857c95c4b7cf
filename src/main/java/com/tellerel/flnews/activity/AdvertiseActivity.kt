package com.tellerel.flnews.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.ImageView
import android.widget.TextView
import com.tellerel.flnews.MainAppActivity
import com.tellerel.flnews.R
import com.tellerel.flnews.base.BaseAppActivity
import com.tellerel.flnews.net.UrlConstants
import com.tellerel.flnews.utils.ImageLoader

/**
 * The splash ad step between SplashActivity and the main screen: counts down on its skip button
 * and goes on to the main screen when the count ends or skip is tapped; the ad (its image) opens its page.
 */
class AdvertiseActivity : BaseAppActivity() {
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Seconds shown on skip. The first tick runs at once and shows 3, then 2 and 1 follow a second
     * apart, and goMain runs about three seconds after start.
     */
    private var remaining = 3

    private val tick = object : Runnable {
        override fun run() {
            if (remaining <= 0) {
                goMain()
                return
            }
            findViewById<TextView>(R.id.skip).text = getString(R.string.skip, remaining)
            remaining--
            handler.postDelayed(this, 1000)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_advertise)
        findViewById<TextView>(R.id.skip).setOnClickListener { goMain() }
        val ad = findViewById<ImageView>(R.id.advertise_img)
        ImageLoader.with(ad).load(UrlConstants.START_IMAGE_URL).into(ad)
        // The ad's page; its Back goes on to the main screen.
        ad.setOnClickListener {
            // Stops the countdown so the main screen is not started over the ad's page.
            handler.removeCallbacks(tick)
            startActivity(Intent(this, SplashAdvertiseWebViewActivity::class.java).putExtra("url", UrlConstants.START_PAGE_URL))
            finish()
        }
        handler.post(tick)
    }

    private fun goMain() {
        handler.removeCallbacks(tick)
        startActivity(Intent(this, MainAppActivity::class.java))
        finish()
    }

    override fun onDestroy() {
        // A tick still queued after the screen is gone would otherwise start the main screen
        // again.
        handler.removeCallbacks(tick)
        super.onDestroy()
    }
}
