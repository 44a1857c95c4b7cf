package com.tellerel.flnews.mine

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonObject
import com.tellerel.flnews.*
import com.tellerel.flnews.ApiStandIn.api
import com.tellerel.flnews.activity.*
import com.tellerel.flnews.utils.ClickThrottle
import com.tellerel.flnews.utils.SPUtils
import org.junit.Assert.*
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment.getApplication
import org.robolectric.shadows.ShadowToast

/** The Mine tab's jobs from the app's start against the API stand-in. */
@RunWith(RobolectricTestRunner::class)
class MineJobsTest {
    companion object { @BeforeClass @JvmStatic fun api() = ApiStandIn.start() }
    /**
     * JUnit makes a new instance for each test, so each test gets its own driver.
     */
    private val d = AppDriver()

    /** The Mine tab of a started app; logged in as the seed user (as the login screen stores it) when [login]. */
    private fun mineTab(login: Boolean = true): JsonObject? {
        val user = if (login) api("user/loginBypwd", """{"phoneNo":"13900000002","psw":"ef797c8118f02dfb649607dd5d3f8c7623048c9c063d532cc95c5ed7a898a64f"}""")["data"].asJsonObject else null
        // Done before d.start(), so the app starts with a stored user and the logged-in flag
        // already set.
        if (user != null) { SPUtils.put(getApplication(), "user", user.toString()); SportsApplication.setLoggedIn(true) }
        // 6000 ms of settle time lets the start-up screens pass before the tabs are looked up.
        d.start(); d.settle(6000)
        (d.find("main_tabs") as TabLayout).getTabAt(6)!!.select(); d.settle(1000)
        // Two computeScroll calls end the pager's scroll to the selected page, which nothing draws
        // under Robolectric.
        repeat(2) { d.find("main_pager")!!.computeScroll() }
        d.settle(1000)
        return user
    }
    private fun tap(v: View?) {
        // ClickThrottle keeps the last click time in a static field; zeroing it by reflection
        // keeps a tap that follows within the throttle window from being ignored.
        ClickThrottle::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(null, 0); v!!.performClick(); d.settle(2000) }
    /**
     * Fails with the driver's description of the screen when the id is not found, rather than with
     * a bare NullPointerException.
     */
    private fun tap(id: String) = tap(d.find(id) ?: throw AssertionError("no $id in ${d.describe()}"))
    private fun back() { d.current.onBackPressed(); d.settle(1000) }
    /**
     * Depth-first list of v and all its descendants, v first; a view that is not a ViewGroup gives
     * a list of just itself.
     */
    private fun views(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: listOf())
    /**
     * Every TextView text under the view with this id, including the texts of nested list rows.
     */
    private fun texts(id: String) = views(d.find(id)!!).mapNotNull { (it as? TextView)?.text?.toString() }
    private fun text(id: String) = (d.find(id) as TextView).text.toString()
    /**
     * Text of the latest toast, or null when none was shown.
     */
    private fun toast() = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    @Test fun mineShowsTheUserAndVipState() {
        mineTab()
        assertEquals("球迷小王", text("nickname"))
        assertEquals("开通", text("open_vip"))
        // Logged in, the VIP center title is in the tree, while the VIP description and the login
        // button are not.
        assertNotNull(d.find("vip_center_title")); assertNull(d.find("vip_des")); assertNull(d.find("login_btn"))
    }

    @Test fun eachSettingsEntryOpens() {
        mineTab()
        // Each back() closes one screen, so the two after the password screen lead through
        // settings back to the Mine tab.
        tap("mine_settings"); assertTrue(d.current is SettingActivity); assertEquals("修改密码", text("set_psw"))
        tap("set_psw"); assertTrue(d.current is ChangePswActivity); back(); back()
        tap("login_view"); assertTrue(d.current is UserInfoActivity); assertEquals("球迷小王", text("info_title")); back()
        tap("mine_about_us"); assertTrue(d.current is AboutUsActivity); assertEquals("关于我们", text("top_title")); back()
        // Logging out from settings returns to the main screen.
        tap("mine_settings"); tap("logout")
        assertTrue(d.current is MainAppActivity); assertNotNull(d.find("login_btn")) // the Mine tab redrew for no user
    }

    @Test fun aCollectedArticleIsListedUntilUncollected() {
        val user = mineTab()!!["id"].asString
        assertTrue(api("news/addNewsCollect", """{"newsId":"r02","userId":"$user"}""")["ok"].asBoolean)
        assertTrue(api("pp/addCollect", """{"courseId":"p01","userId":"$user"}""")["ok"].asBoolean)
        tap("my_collect")
        assertTrue(d.current is MyCollectionActivity)
        assertTrue("女排联赛：中国队三比一逆转取胜" in texts("viewpage"))
        // btnDelete0 is the delete button on the news page's rows; the first match in tree order
        // is the first row's button.
        tap(views(d.find("viewpage")!!).first { it.id == R.id.btnDelete0 })
        assertFalse("女排联赛：中国队三比一逆转取胜" in texts("viewpage"))
        assertEquals(0, api("myCenter/selectNewsCollectList", """{"loginUserId":"$user"}""")["count"].asInt)
        (d.find("viewpage") as ViewPager).setCurrentItem(1, false); d.settle(2000) // the 有约 page
        assertTrue("乒乓球正手攻球" in texts("viewpage"))
        // Rows on the second page use btnDelete, an id that differs from the one on the news
        // page's rows.
        tap(views(d.find("viewpage")!!).first { it.id == R.id.btnDelete })
        assertFalse("乒乓球正手攻球" in texts("viewpage"))
    }

    @Test fun theVipListShowsOffersAndPayingIsNotOpen() {
        val user = mineTab()!!["id"].asString
        tap("vip_center")
        assertTrue(d.current is VIPListActivity)
        assertTrue(texts("recyclerView").containsAll(listOf("月度会员", "季度会员", "年度会员", "168")))
        tap(views(d.find("recyclerView")!!).first { it.id == R.id.item_layout })
        // pay_money is looked up on the current activity rather than through d.find.
        val pay = d.current.findViewById<TextView>(R.id.pay_money)
        assertEquals("确认支付 ¥18", pay.text.toString())
        tap(pay)
        assertEquals("暂未开放", toast())
        assertTrue(d.current is VIPListActivity)
        assertEquals(0, api("myCenter/getUserInfo", """{"userId":"$user"}""")["data"].asJsonObject["isVip"].asInt)
    }

    @Test fun loggedOutTheMineEntriesOpenLogin() {
        // No user is stored, so the tab shows its logged-out state.
        mineTab(login = false)
        assertNotNull(d.find("login_btn"))
        // Each gated entry must open LoginActivity, and back() returns to the Mine tab before the
        // next one; the id is the assertion message, so it names the entry that failed.
        for (id in listOf("login_view", "live_book", "my_collect", "vip_center")) { tap(id); assertTrue(id, d.current is LoginActivity); back() }
    }
}
