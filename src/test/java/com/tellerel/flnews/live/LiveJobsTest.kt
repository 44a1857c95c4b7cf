package com.tellerel.flnews.live

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import cn.jzvd.JzvdStd
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.callback.ItemDragAndSwipeCallback
import com.flyco.tablayout.SlidingTabLayout
import com.google.android.material.tabs.TabLayout
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.chatroom.ChatRoomMessageBuilder
import com.netease.nimlib.sdk.chatroom.ChatRoomService
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomData
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.tellerel.flnews.*
import com.tellerel.flnews.ApiStandIn.api
import com.tellerel.flnews.activity.*
import com.tellerel.flnews.fragment.MyLiveBookFragment
import com.tellerel.flnews.model.LiveBean
import com.tellerel.flnews.utils.ClickThrottle
import com.tellerel.flnews.utils.SPUtils
import org.junit.Assert.*
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment.getApplication
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1000dp")
class LiveJobsTest {
    companion object { @BeforeClass @JvmStatic fun api() = ApiStandIn.start() }
    private val d = AppDriver()

    /** The 直播 tab of a started app on its [channel]th channel, logged in as [user] when given. */
    private fun liveTab(user: String? = null, channel: Int = 0) {
        // The stored nickname, 球迷 plus the id, is the sender name chatInTheLiveRoom expects in the
        // room.
        if (user != null) { SPUtils.put(getApplication(), "user", """{"id":"$user","nickname":"球迷$user"}"""); SportsApplication.setLoggedIn(true) }
        d.start(); d.settle(6000)
        (d.find("main_tabs") as TabLayout).getTabAt(2)!!.select(); d.settle(1000)
        // Stepped twice before two seconds are settled for the first channel's list.
        repeat(2) { d.find("main_pager")!!.computeScroll() } // what drawing the screen runs: the pager's scroll
        d.settle(2000)
        // Channel indexes: 0 is 热门, 1 is 球赛, 2 is 我的预约, as listsTheLivesOfAChannelByStatus checks.
        if (channel > 0) channel(channel)
    }
    /**
     * Switches channel without animation and gives its list a second to load.
     */
    private fun channel(i: Int) { (d.find("viewpage") as ViewPager).setCurrentItem(i, false); d.settle(1000) }
    /**
     * A chat room callback that fails the test on an error code and rethrows exceptions; success
     * is ignored.
     */
    private fun <T> ok() = object : RequestCallback<T> { override fun onSuccess(r: T) {}; override fun onFailed(c: Int) = fail("code $c"); override fun onException(e: Throwable) = throw e }
    private fun tap(v: View?) { // a second apart, as ClickThrottle wants
        ClickThrottle::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(null, 0); v!!.performClick(); d.settle(2000) }
    private fun tap(id: String) = tap(d.find(id))
    private fun views(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: listOf())
    /**
     * Unlike the course tests' texts, hidden views' texts are kept too.
     */
    private fun texts(id: String, v: View? = d.find(id)) = views(v!!).mapNotNull { (it as? TextView)?.text?.toString() }
    /**
     * Walks up from the first TextView with exactly this text to the list's direct child, the row.
     * It throws when no text matches.
     */
    private fun row(t: String) = d.find("recyclerView").let { rv -> generateSequence(views(rv!!).first { (it as? TextView)?.text == t }) { it.parent as View }.first { it.parent === rv } }
    /**
     * The resource id the row's state icon was created from, read through Robolectric's shadow of
     * the drawable.
     */
    private fun icon(t: String) = shadowOf((row(t).findViewById<ImageView>(R.id.live_state)).drawable).createdFromResId
    private fun titles(id: String) = ((d.find(id) as RecyclerView).adapter as BaseQuickAdapter<*, *>).data.map { (it as LiveBean).title }
    /**
     * The URL currently loaded in the live screen's player.
     */
    private fun playing() = (d.find("jzvdStd") as JzvdStd).jzDataSource.currentUrl.toString()
    private fun reserved(user: String) = api("myCenter/selectLiveReserveList", """{"loginUserId":"$user"}""")["data"].asJsonArray.map { it.asJsonObject["title"].asString }

    @Test fun listsTheLivesOfAChannelByStatus() {
        liveTab()
        assertEquals(listOf("热门", "球赛", "我的预约"), (0 until 3).map { (d.find("tabLayout") as SlidingTabLayout).getTitleView(it).text.toString() })
        // Three lives on the first channel carry three different state icons. The snooker live is
        // not on this channel at all.
        assertEquals(listOf(R.mipmap.zhibozhong, R.mipmap.yuyue, R.mipmap.huifang), listOf("CBA常规赛 北京 vs 上海", "中超第12轮 申花 vs 国安", "女排联赛 决赛回看").map(::icon))
        assertFalse("斯诺克公开赛 四分之一决赛" in texts("recyclerView"))
        channel(1)
        // Channel 1 holds the snooker live, which is not started, and a finished NBA live.
        assertEquals(listOf(R.mipmap.yuyue, R.mipmap.live_finish), listOf("斯诺克公开赛 四分之一决赛", "NBA季后赛 第七场").map(::icon))
    }

    @Test fun reserveAndFindItUnderMyReservations() {
        liveTab("u21")
        tap(row("中超第12轮 申花 vs 国安").findViewById(R.id.live_state))
        assertEquals(R.mipmap.yiyuyue, icon("中超第12轮 申花 vs 国安"))
        assertEquals(listOf("中超第12轮 申花 vs 国安"), reserved("u21"))
        // The reserved live also shows on 我的预约 with the same icon.
        channel(2)
        assertEquals(R.mipmap.yiyuyue, icon("中超第12轮 申花 vs 国安"))
        (d.find("main_tabs") as TabLayout).getTabAt(6)!!.select(); d.settle(1000)
        // Tab index 6 is Mine; its pager scroll is stepped before the button is found.
        repeat(2) { d.find("main_pager")!!.computeScroll() }
        tap("live_book") // Mine's 直播预约
        assertTrue(d.current is MyLiveBookActivity)
        assertTrue(texts("recyclerView").contains("中超第12轮 申花 vs 国安"))
        tap(views(d.find("recyclerView")!!).first { it.id == R.id.btnDelete0 }) // the row's swipe menu
        // Back to the main screen; the 直播 tab is selected again to read 我的预约 after the cancel.
        d.current.onBackPressed(); d.settle(1000)
        (d.find("main_tabs") as TabLayout).getTabAt(2)!!.select(); d.settle(1000)
        repeat(2) { d.find("main_pager")!!.computeScroll() }
        assertFalse("中超第12轮 申花 vs 国安" in texts("recyclerView")) // 我的预约
    }

    @Test fun reserveOnTheLiveScreenMarksItsRowAndMyReservations() {
        liveTab("u25")
        channel(1)
        // Opens the live screen of the not-started snooker live on channel 1.
        tap(row("斯诺克公开赛 四分之一决赛"))
        tap("live_state")
        assertEquals(R.mipmap.yiyuyue, shadowOf((d.find("live_state") as ImageView).drawable).createdFromResId)
        // Back on the list, the row's icon must show the reserve made on the other screen.
        d.current.onBackPressed(); d.settle(1000)
        assertEquals(R.mipmap.yiyuyue, icon("斯诺克公开赛 四分之一决赛"))
        assertEquals(listOf("斯诺克公开赛 四分之一决赛"), reserved("u25"))
        channel(2)
        assertEquals(R.mipmap.yiyuyue, icon("斯诺克公开赛 四分之一决赛")) // under 我的预约 too
    }

    @Test fun cancelAReservation() {
        api("live/addLiveReserve", """{"liveId":"l13","requestId":"u22"}""")
        liveTab("u22", channel = 2)
        tap(row("斯诺克公开赛 四分之一决赛").findViewById(R.id.live_state))
        assertEquals(listOf<String>(), reserved("u22"))
        assertFalse("斯诺克公开赛 四分之一决赛" in texts("recyclerView"))
    }

    @Test fun myReservationsPageCancelInPlaceAndLeaveWhileLoading() {
        ApiStandIn.reserves().addAll((1..10).map { "u27|l%02d".format(it) })
        liveTab("u27", channel = 2)
        val all = titles("recyclerView")
        assertEquals(10, all.size)
        val refresh = d.find("refreshLayout") as SmartRefreshLayout
        // The refresh layout must be idle after the empty second page.
        refresh.autoLoadMore(); d.settle(2000) // page 2 is empty: the ten stay, and paging ends
        assertEquals(all, titles("recyclerView"))
        assertEquals(RefreshState.None, refresh.state)
        ClickThrottle::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(null, 0)
        // Cancels the first row without settling, so its request is still out when the list
        // scrolls.
        row(all[0]).findViewById<Button>(R.id.btnDelete0).performClick()
        (d.find("recyclerView") as RecyclerView).scrollBy(0, 5000) // its row is reused before the answer comes
        d.settle(2000)
        // Only the cancelled live is dropped, even though its row view was reused meanwhile.
        assertEquals(all.drop(1), titles("recyclerView"))
        // A fresh app start, left once a My reservations page is refreshing; the test passes if
        // the late answer does not crash the app.
        val again = AppDriver()
        again.start(); again.settle(6000)
        (again.find("main_tabs") as TabLayout).getTabAt(2)!!.select()
        repeat(2) { again.find("main_pager")!!.computeScroll() }
        again.leaveOnceAsked { again.refreshing(MyLiveBookFragment::class.java) } // its list is asked for
    }

    @Test fun openALiveThenAReplayOfItsAnchor() {
        liveTab()
        tap(row("CBA常规赛 北京 vs 上海"))
        // The live that is on air plays its m3u8 stream.
        assertEquals("https://media.sportsapp.example/live/l10.m3u8", playing())
        d.current.onBackPressed(); d.settle(1000)
        tap(row("中超第12轮 申花 vs 国安"))
        assertEquals(R.mipmap.yuyue, shadowOf((d.find("live_state") as ImageView).drawable).createdFromResId) // not started: no player
        (d.find("live_tabs") as TabLayout).getTabAt(1)!!.select(); d.settle(1000)
        assertEquals(listOf("女排联赛 决赛回看"), titles("live_review_recyclerView")) // 李明's replays, not his finished lives
        assertEquals(listOf("排球联赛 天津 vs 江苏", "羽毛球公开赛 男单半决赛", "田径大奖赛 全程直播", "CBA常规赛 北京 vs 上海"), titles("live_recommend_recyclerView"))
        // Tapping the first replay plays its HD mp4 in the same screen.
        tap((d.find("live_review_recyclerView") as RecyclerView).findViewHolderForAdapterPosition(0)!!.itemView)
        assertEquals("https://media.sportsapp.example/live/l12-hd.mp4", playing())
    }

    @Test fun chatInTheLiveRoom() {
        liveTab("u24")
        tap(row("CBA常规赛 北京 vs 上海"))
        // Chat lines are read from this fragment's views, hidden ones included.
        val chat = d.find("chat_room_message_fragment")!!
        views(chat).filterIsInstance<EditText>()[0].setText("加油")
        tap(views(chat).first { it is Button && it.text == "发送" })
        val other = ChatRoomService() // another user in the same room
        // A second chat member enters room-l10 as 老张 and sends 好球; each call gets half a second of
        // app time to arrive.
        other.enterChatRoomEx(EnterChatRoomData("room-l10").apply { setNick("老张") }, 1).setCallback(ok()); d.settle(500)
        other.sendMessage(ChatRoomMessageBuilder.createChatRoomTextMessage("room-l10", "好球"), false).setCallback(ok()); d.settle(500)
        // Only lines with the full-width colon are messages, written as nick then text, in the
        // order sent.
        assertEquals(listOf("球迷u24：加油", "老张：好球"), texts("", chat).filter { "：" in it })
        // Leaves room-l10 once the test is done.
        other.exitChatRoom("room-l10")
    }

    @Test fun reorderTheLiveChannels() {
        liveTab()
        tap("column_menu")
        assertTrue(d.current is LiveColumnActivity)
        // Starts editing; the drag below goes through the activity's own drag callback, read by
        // reflection, rather than a touch gesture.
        tap("edit_state")
        val rv = d.find("recycler_view") as RecyclerView
        (LiveColumnActivity::class.java.getDeclaredField("mItemDragAndSwipeCallback").apply { isAccessible = true }.get(d.current) as ItemDragAndSwipeCallback)
            .onMove(rv, rv.findViewHolderForAdapterPosition(1)!!, rv.findViewHolderForAdapterPosition(0)!!) // drag 球赛 before 热门
        // Ends editing before going back to the tab.
        tap("edit_state")
        tap("nav_back")
        assertEquals(listOf("球赛", "热门", "我的预约"), (0 until 3).map { (d.find("tabLayout") as SlidingTabLayout).getTitleView(it).text.toString() })
        // The first channel is now 球赛, so the snooker live is listed.
        assertTrue(texts("recyclerView").contains("斯诺克公开赛 四分之一决赛"))
        liveTab() // a restart keeps the order, and the editor's tiles match the tabs
        assertEquals(listOf("球赛", "热门", "我的预约"), (0 until 3).map { (d.find("tabLayout") as SlidingTabLayout).getTitleView(it).text.toString() })
        tap("column_menu")
        // Tapping a tile in the editor must select the matching channel in the tab's pager.
        tap((d.find("recycler_view") as RecyclerView).findViewHolderForAdapterPosition(1)!!.itemView) // 热门
        assertEquals("热门", (d.find("viewpage") as ViewPager).let { it.adapter!!.getPageTitle(it.currentItem) })
    }

    @Test fun aLoggedOutReserveOpensLogin() {
        liveTab()
        // With no login, the reserve tap opens login and stores no reservation.
        tap(row("中超第12轮 申花 vs 国安").findViewById(R.id.live_state))
        assertTrue(d.current is LoginActivity)
        assertEquals(listOf<String>(), reserved(""))
    }

    @Test fun noReservationsShowTheEmptyView() {
        liveTab("u23", channel = 2)
        // With no reservations, the empty view's text is the only text in the list.
        assertEquals(listOf("暂无数据"), texts("recyclerView"))
    }
}
