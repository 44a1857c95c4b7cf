/*
 * Robolectric tests that launch the app, open its second main tab and check the video list, the
 * video detail screen, the column menu, Wi-Fi autoplay, likes and comments. Every test except the
 * column-menu one's second launch enters through videoTab, which can store a user and always sets
 * the logged-in flag before the driver starts. The helpers list, row and shown read the
 * RecyclerView looked up by the id name "recyclerView" and its BaseQuickAdapter data. Each tap
 * zeroes ClickThrottle's static lastClickTime by reflection before clicking.
 */
package com.tellerel.flnews.video

import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import cn.jzvd.Jzvd
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.android.material.tabs.TabLayout
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.tellerel.flnews.*
import com.tellerel.flnews.activity.HomeColumnActivity
import com.tellerel.flnews.activity.LoginActivity
import com.tellerel.flnews.activity.VideoDetailActivity
import com.tellerel.flnews.model.NewsBean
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkInfo

/** The Video tab and a video's detail from the app's start against the API stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1000dp")
class VideoJobsTest {
    /**
     * Runs once before any test in the class, so all tests share one started ApiStandIn.
     */
    companion object { @BeforeClass @JvmStatic fun api() = ApiStandIn.start() }
    private val d = AppDriver()

    private fun list() = d.find("recyclerView") as RecyclerView
    /**
     * findViewHolderForAdapterPosition gives null for a row not laid out, so the !! throws if row
     * i is off screen.
     */
    private fun row(i: Int) = list().findViewHolderForAdapterPosition(i)!!.itemView
    @Suppress("UNCHECKED_CAST")
    private fun shown() = (list().adapter as BaseQuickAdapter<NewsBean, *>).data.map { it.title }
    private fun tap(v: View) {
        // The reflective write targets a static field, hence the null receiver.
        ClickThrottle::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(null, 0); v.performClick(); d.settle(2000)
    }
    /**
     * Pre-order walk: the view first, then each child's subtree in child order; a non-ViewGroup
     * yields only itself.
     */
    private fun views(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: listOf())
    private fun videoTab(user: String? = null) {
        // The stored value is a JSON object holding only the id.
        if (user != null) SPUtils.put(getApplication(), "user", """{"id":"$user"}""")
        // A null user means logged out, which the collect test depends on.
        SportsApplication.setLoggedIn(user != null)
        d.start(); d.settle(12000)
        (d.find("main_tabs") as TabLayout).getTabAt(1)!!.select(); d.settle(1000)
        // Calls the pager's computeScroll directly, twice, after the tab switch.
        repeat(2) { d.find("main_pager")!!.computeScroll() }
        d.settle(3000)
    }

    @Test fun listPagesAndOpenAVideo() {
        videoTab()
        val pager = d.find("viewpage") as ViewPager
        // Exactly two pages, in this order, are expected in the inner pager.
        assertEquals(listOf("热门", "教学"), (0 until pager.adapter!!.count).map { pager.adapter!!.getPageTitle(it).toString() })
        val hot = listOf("赛季十佳扑救", "加时绝杀全过程", "主场球迷助威", "三分大赛决赛", "新秀首秀高光", "门将点球大战", "赛前热身花絮",
            "冠军游行现场", "中场远射破门", "替补奇兵救主", "体操全能决赛").map { "视频：$it" }
        // The first page holds 10 titles, so 10 of the 11 expected ones show before loading more.
        assertEquals(hot.take(10), shown())
        (d.find("refreshLayout") as SmartRefreshLayout).autoLoadMore(); d.settle(3000)
        // One more load brings the 11th title.
        assertEquals(hot, shown())
        tap(row(1))
        assertTrue(d.current is VideoDetailActivity)
        assertEquals(hot[1], (d.find("video_title") as TextView).text)
        // The detail's current player is the one showing the second row's video.
        assertEquals("https://media.sportsapp.example/video/vt02.mp4", Jzvd.CURRENT_JZVD.jzDataSource.currentUrl)
        assertEquals(Jzvd.CURRENT_JZVD, d.find("jz_video"))
    }

    @Test fun theColumnMenuOpensAColumnAndLeavingBeforeTheColumnsComeIsNoCrash() {
        videoTab()
        tap(d.find("column_menu")!!)
        assertTrue(d.current is HomeColumnActivity)
        tap((d.find("recycler_view") as RecyclerView).findViewHolderForAdapterPosition(1)!!.itemView)
        assertEquals("教学", (d.find("viewpage") as ViewPager).let { it.adapter!!.getPageTitle(it.currentItem) })
        // A separate driver starts a fresh launch for the second half of the test.
        val again = AppDriver()
        again.start(); again.settle(12000)
        (again.find("main_tabs") as TabLayout).getTabAt(1)!!.select()
        repeat(2) { again.find("main_pager")!!.computeScroll() } // the tab asks for its columns
        // No assertion follows; the test passes as long as nothing throws.
        again.leaveOnceAsked()
    }

    @Test fun onWifiTheListPlaysTheFirstWholeVideoWhenScrolled() {
        val cm = getApplication().getSystemService(ConnectivityManager::class.java)
        // Reports a connected Wi-Fi network before the app starts.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        videoTab()
        list().smoothScrollBy(0, 40); d.settle(2000) // the first row's player is no longer whole
        assertEquals("https://media.sportsapp.example/video/vt02.mp4", Jzvd.CURRENT_JZVD.jzDataSource.currentUrl)
        // The playing player belongs to the second row, not the first.
        assertEquals(Jzvd.CURRENT_JZVD, row(1).findViewById<Jzvd>(R.id.videoplayer))
    }

    @Test fun aVideoWithNoUrlGetsNoPlayerAndALoggedOutCollectOpensLogin() {
        videoTab()
        (d.find("viewpage") as ViewPager).currentItem = 1; d.settle(500)
        // The second page's list comes after the same two computeScroll calls.
        repeat(2) { d.find("viewpage")!!.computeScroll() }; d.settle(3000)
        assertEquals(listOf("视频：反手拧拉教学", "视频：发球旋转讲解（转码中）"), shown())
        assertEquals("https://media.sportsapp.example/video/vs01.mp4", row(0).findViewById<Jzvd>(R.id.videoplayer).jzDataSource.currentUrl)
        // The second row's player has no data source at all, not an empty one.
        assertNull(row(1).findViewById<Jzvd>(R.id.videoplayer).jzDataSource)
        tap(row(0))
        // videoTab() ran logged out, so collect is expected to lead to LoginActivity.
        tap(d.find("collect")!!)
        assertTrue(d.current is LoginActivity)
    }

    @Test fun aLikeOnTheDetailChangesItsCountAndTheRowsAndAPostedCommentIsListed() {
        videoTab("u61")
        // r keeps the list row's view so its count can be read after the detail screen opens.
        val r = row(1); tap(r)
        // Pairs the detail screen's count with the list row's count.
        val count = { d.current.findViewById<TextView>(R.id.like_count).text.toString() to r.findViewById<TextView>(R.id.like_count).text.toString() }
        tap(d.find("like_good")!!)
        assertEquals("1" to "1", count())
        tap(d.find("like_good")!!)
        // After a second like, the detail shows an empty string while the row shows "0".
        assertEquals("" to "0", count())
        tap(d.find("news_comment")!!)
        // The comment box is the most recent dialog; its decor view is searched.
        val dialog = ShadowDialog.getLatestDialog().window!!.decorView as ViewGroup
        views(dialog).filterIsInstance<EditText>()[0].setText("绝杀太燃了")
        // Taps the first view in the dialog whose text equals the send label.
        tap(views(dialog).first { (it as? TextView)?.text?.toString() == "发送" })
        // The posted text must appear somewhere under the list's views.
        assertTrue(views(list()).any { (it as? TextView)?.text?.toString() == "绝杀太燃了" })
    }
}
