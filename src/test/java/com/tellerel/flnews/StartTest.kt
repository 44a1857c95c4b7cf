/*
 * Follows the launch path under Robolectric. The launcher intent opens SplashActivity,
 * AdvertiseActivity is current 2.1 s of app time later, and MainAppActivity 3.5 s after that; its
 * main_tabs must hold seven titles in this order.
 */
package com.tellerel.flnews

import com.google.android.material.tabs.TabLayout
import com.tellerel.flnews.activity.AdvertiseActivity
import com.tellerel.flnews.activity.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun launcherGoesThroughSplashAndAdToTheMainScreen() {
        val driver = AppDriver()
        assertTrue(driver.start() is SplashActivity)
        assertTrue(driver.settle(2100) is AdvertiseActivity)
        assertTrue(driver.settle(3500) is MainAppActivity)
        val tabs = driver.find("main_tabs") as TabLayout
        assertEquals(listOf("首页", "视频", "直播", "有约", "课程", "约球", "我的"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
    }
}
