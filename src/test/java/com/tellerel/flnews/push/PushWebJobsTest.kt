package com.tellerel.flnews.push

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import cn.jpush.android.api.JPushInterface
import com.tellerel.flnews.*
import com.tellerel.flnews.ApiStandIn.api
import com.tellerel.flnews.activity.*
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import cn.jzvd.JzvdStd
import com.tellerel.flnews.utils.SPUtils
import com.tellerel.flnews.net.UrlConstants
import com.tellerel.flnews.utils.ClickThrottle
import org.junit.Assert.*
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment.getApplication
import org.robolectric.Shadows.shadowOf

/** Push messages and web pages from the app's start against the API stand-in. */
@RunWith(RobolectricTestRunner::class)
class PushWebJobsTest {
    companion object { @BeforeClass @JvmStatic fun api() = ApiStandIn.start() }
    private val d = AppDriver()

    private fun views(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: listOf())

    /** Opens the notification of a push with these extras, as JPush does; the activity its link resolves to, if any. */
    private fun openPush(extras: String?, first: () -> Unit = {}): Activity? {
        // first runs after the app is up and before the push is delivered, for steps that must
        // happen in between.
        d.start(); d.settle(6000); first()
        JPushInterface.deliver(getApplication(), JPushInterface.ACTION_NOTIFICATION_OPENED, extras)
        shadowOf(Looper.getMainLooper()).idle()
        // No started activity means the push opened nothing, and the caller gets null.
        val link = shadowOf(getApplication()).nextStartedActivity ?: return null
        assertEquals(Intent.ACTION_VIEW, link.action)
        // Resolves the link the way the system does for a default-category view intent; !! fails
        // the test when no activity takes it.
        val target = getApplication().packageManager.resolveActivity(link, PackageManager.MATCH_DEFAULT_ONLY)!!.activityInfo
        @Suppress("UNCHECKED_CAST")
        val a = Robolectric.buildActivity(Class.forName(target.name) as Class<Activity>, link).setup().get()
        // 20 rounds of 100 ms looper time and 50 ms real sleep give the activity's network answers
        // time to arrive and be handled.
        repeat(20) { shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); Thread.sleep(50) }
        return a
    }

    /**
     * Only id and nickname are stored; the chat line checked below is built from this nickname.
     */
    private fun login(user: String) { SPUtils.put(getApplication(), "user", """{"id":"$user","nickname":"球迷$user"}"""); SportsApplication.setLoggedIn(true) }
    private fun tap(v: View) { ClickThrottle::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(null, 0)
        v.performClick(); repeat(20) { shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); Thread.sleep(50) } }

    @Test fun pushOfType0OpensTheLiveWithItsStreamAndChatRoom() {
        login("u41")
        val a = openPush("""{"_type":0,"_id":"l03"}""")!! // on now
        assertTrue(a is LiveDetailActivity)
        val player = a.findViewById<JzvdStd>(R.id.jzvdStd)
        assertEquals("排球联赛 天津 vs 江苏 https://media.sportsapp.example/live/l03.m3u8", "${player.jzDataSource.title} ${player.jzDataSource.currentUrl}")
        val chat = a.findViewById<View>(R.id.chat_room_message_fragment)
        // The chat room's first EditText is taken as the message input.
        views(chat).filterIsInstance<EditText>()[0].setText("好球")
        tap(views(chat).first { it is Button && it.text == "发送" })
        // The sent message shows as the nickname, a full-width colon, then the message.
        assertTrue(views(chat).any { (it as? TextView)?.text?.toString() == "球迷u41：好球" })
    }

    @Test fun aPushedUpcomingLiveShowsItsReservationAndReserves() {
        login("u42")
        // Assigned inside the block passed to openPush, so it is declared lateinit outside it.
        lateinit var l11: ImageView // the 预约 icon of a 直播 row that opened its live before the push
        val a = openPush("""{"_type":0,"_id":"l08"}""") {
            (d.find("main_tabs") as TabLayout).getTabAt(2)!!.select(); d.settle(1000)
            repeat(2) { d.find("main_pager")!!.computeScroll() }; d.settle(2000)
            val title = views(d.find("recyclerView")!!).first { (it as? TextView)?.text == "中超第12轮 申花 vs 国安" }
            // Climbs from the title view to its row: the ancestor whose parent is the
            // RecyclerView.
            val row = generateSequence(title) { it.parent as View }.first { it.parent is RecyclerView }
            l11 = row.findViewById(R.id.live_state)
            // Opens that live and comes back, so the row was used once before the push arrives.
            tap(row); d.settle(1000)
            d.current.onBackPressed(); d.settle(1000)
        }!!
        val state = a.findViewById<ImageView>(R.id.live_state)
        // An upcoming live has no visible player and shows the yuyue icon, checked by the
        // drawable's resource id.
        assertEquals(listOf(View.GONE, R.mipmap.yuyue), listOf(a.findViewById<View>(R.id.jzvdStd).visibility, shadowOf(state.drawable).createdFromResId))
        tap(state)
        assertEquals(R.mipmap.yiyuyue, shadowOf(state.drawable).createdFromResId)
        assertEquals(true, api("live/selectLiveDetail", """{"liveId":"l08","requestId":"u42"}""")["data"].asJsonObject["isReserve"].asBoolean)
        // The row icon captured before the push still shows yuyue after the reservation made on
        // the pushed screen.
        assertEquals(R.mipmap.yuyue, shadowOf(l11.drawable).createdFromResId)
    }

    @Test fun pushOfType1OpensTheGame() {
        // No login here, so the game detail opens for a logged-out user.
        val a = openPush("""{"_type":1,"_id":"g01"}""")
        assertTrue(a is MeetBallDetailActivity)
        assertEquals("周末篮球约战", a!!.findViewById<TextView>(R.id.game_title).text.toString())
    }

    @Test fun aPushWithoutPayloadDoesNothing() {
        // With null extras, the app starts no activity, openPush returns null and the main screen
        // stays current.
        assertNull(openPush(null))
        assertTrue(d.current is MainAppActivity)
    }

    @Test fun theSplashAdOpensItsPageAndBackLandsOnMain() {
        // 2500 ms gets past the first screen but not past the ad, so the ad screen is current.
        d.start(); d.settle(2500)
        assertTrue(d.current is AdvertiseActivity)
        ClickThrottle::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(null, 0)
        d.click("advertise_img"); d.settle(1000)
        assertTrue(d.current is SplashAdvertiseWebViewActivity)
        // lastLoadedUrl is Robolectric's record of what the WebView was asked to load.
        assertEquals(UrlConstants.START_PAGE_URL, shadowOf(d.current.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
        // Back from the ad page lands on the main screen, not on the ad.
        d.current.onBackPressed(); d.settle(1000)
        assertTrue(d.current is MainAppActivity)
    }

    @Test fun aWebChannelLoadsItsUrl() {
        d.start(); d.settle(6000)
        val pager = d.find("viewpage") as ViewPager
        // Waits up to about 20 s for the pager's adapter.
        repeat(20) { if (pager.adapter == null) d.settle(1000) } // the columns' answer
        // Picks the page titled 专题 by its index, without animation.
        pager.setCurrentItem((0 until pager.adapter!!.count).first { pager.adapter!!.getPageTitle(it) == "专题" }, false) // a tab's tap, unanimated
        d.settle(1000)
        // single() also checks that there is exactly one WebView in the pager's tree at this
        // point.
        assertEquals("https://www.newsapp.example/news/start/index.html", views(pager).filterIsInstance<WebView>().map { shadowOf(it).lastLoadedUrl }.single())
    }
}
