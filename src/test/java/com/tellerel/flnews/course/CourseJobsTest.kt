package com.tellerel.flnews.course

import android.media.MediaPlayer
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.tellerel.flnews.model.CourseBean
import cn.jzvd.JzvdStdJack
import com.flyco.tablayout.SlidingTabLayout
import com.google.android.material.tabs.TabLayout
import com.tellerel.flnews.*
import com.tellerel.flnews.ApiStandIn.api
import com.tellerel.flnews.activity.*
import com.tellerel.flnews.fragment.PingPongCourseFragment
import com.tellerel.flnews.utils.ClickThrottle
import com.tellerel.flnews.utils.SPUtils
import org.junit.Assert.*
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment.getApplication
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import org.robolectric.shadows.ShadowToast

/**
 * A 360 by 1000 dp screen: AppDriver.find only returns views whose rect lies on the screen, so the
 * screen size decides which rows and buttons can be found.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1000dp")
class CourseJobsTest {
    companion object { @BeforeClass @JvmStatic fun api() = ApiStandIn.start() }
    /**
     * JUnit makes a new instance for each test method, so every test drives its own app start from
     * the launcher intent.
     */
    private val d = AppDriver()

    /**
     * Writes a user JSON that holds only the id and marks the application logged in. It must run
     * before d.start() so the first screens see the login. With null it changes nothing.
     */
    private fun login(user: String?) {
        if (user != null) { SPUtils.put(getApplication(), "user", """{"id":"$user"}"""); SportsApplication.setLoggedIn(true) }
    }
    /** The 有约 tab of a started app. */
    private fun youyueTab(user: String? = null) {
        // Seven seconds of app time let the start-up requests answer before tab index 3 is
        // selected.
        login(user); d.start(); d.settle(7000)
        (d.find("main_tabs") as TabLayout).getTabAt(3)!!.select(); d.settle(1000)
        // Robolectric draws nothing, so the main pager's scroll to the chosen tab is stepped by
        // hand, twice, and then three seconds are settled for the page's list.
        repeat(2) { d.find("main_pager")!!.computeScroll() }
        d.settle(3000)
    }
    /** The course search of the Home tab, for [key]; results in "recyclerview". */
    private fun searchCourses(key: String, user: String? = null) {
        login(user); d.start(); d.settle(7000)
        // The search box submits through the editor action, as the keyboard's search key would.
        // Results land in the lowercase recyclerview, a different id from the tabs' recyclerView.
        tap("search_layout"); tap("course_type")
        (d.find("search_edt") as EditText).apply { setText(key); onEditorAction(EditorInfo.IME_ACTION_SEARCH) }; d.settle(3000)
    }
    private fun tap(v: View?) {
        // Zeroes ClickThrottle's static lastClickTime by reflection (the null receiver works
        // because the field is static), so the click counts however soon after the last one it
        // comes. Each tap then settles for two seconds.
        ClickThrottle::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(null, 0); v!!.performClick(); d.settle(2000) }
    private fun tap(id: String) = tap(d.find(id))
    /**
     * The view and every descendant, depth first, hidden ones included.
     */
    private fun views(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: listOf())
    /**
     * Texts of the shown TextViews under the view, in tree order. Unlike AppDriver.find, isShown
     * does not require the view to be on the screen, so rows below the fold still count.
     */
    private fun texts(id: String, v: View? = d.find(id)) = views(v!!).filter { it.isShown }.mapNotNull { (it as? TextView)?.text?.toString() }
    /**
     * The first shown TextView with exactly this text; throws NoSuchElementException when none
     * matches.
     */
    private fun withText(root: View?, t: String) = views(root!!).first { it.isShown && (it as? TextView)?.text == t }
    /**
     * Walks up from the news_title0 view that holds t to the ancestor whose parent is the list
     * itself, which is the row's item view, and taps it.
     */
    private fun row(list: String, t: String) = d.find(list).let { rv -> tap(generateSequence(views(rv!!).first { it.id == R.id.news_title0 && (it as TextView).text == t }) { it.parent as View }.first { it.parent === rv }) }
    /**
     * Jumps the detail's pager without animation. In these tests page 0 shows the intro and page 2
     * the comments.
     */
    private fun page(i: Int) { (d.find("viewpage") as ViewPager).setCurrentItem(i, false); d.settle(2000) }
    /**
     * Comment input opens in a dialog, so its views are searched under the latest dialog's decor
     * view, not the activity's.
     */
    private fun dialog() = ShadowDialog.getLatestDialog().window!!.decorView
    /**
     * Reads the latest toast through its default message TextView.
     */
    private fun toast() = ShadowToast.getLatestToast().view!!.findViewById<TextView>(android.R.id.message).text.toString()
    private fun viewState(course: String, chapter: String, user: String) = api("cl/queryChapterPages", """{"id":"$course","userId":"$user"}""")["data"].asJsonArray
        .map { it.asJsonObject }.first { it["id"].asString == chapter }["viewState"].asJsonObject["value"].asInt
    /**
     * Looked up in the activity, so it finds the player whatever page the detail's pager shows.
     */
    private fun player() = d.current.findViewById<JzvdStdJack>(R.id.jz_video)

    @Test fun theYouYueTabListsThePingPongCourses() {
        youyueTab()
        // Both ping-pong courses must be listed with their teacher and chapter count, and the
        // basketball course from the 课程 tab must not appear.
        assertTrue(texts("recyclerView").let { it.containsAll(listOf("乒乓球正手攻球", "乒乓球发球入门", "王老师", "共2集")) && "篮球基础运球" !in it })
    }

    @Test fun leavingTheYouYueOrCourseTabWhileItLoadsIsNoCrash() {
        login(null); d.start(); d.settle(7000)
        (d.find("main_tabs") as TabLayout).getTabAt(3)!!.select()
        repeat(2) { d.find("main_pager")!!.computeScroll() }
        // Runs queued tasks until the ping-pong page is refreshing, which means its request is
        // out, then presses Back. The test passes if the late answer does not crash the app.
        d.leaveOnceAsked { d.refreshing(PingPongCourseFragment::class.java) } // 有约 asks for its courses
        // A second driver starts the app anew; the first driver's activities are left as they
        // were.
        val again = AppDriver()
        again.start(); again.settle(7000)
        (again.find("main_tabs") as TabLayout).getTabAt(4)!!.select()
        repeat(2) { again.find("main_pager")!!.computeScroll() } // 课程 asks for its categories
        // The default condition holds at once, so Back comes before any queued task runs and while
        // the category request is still unanswered.
        again.leaveOnceAsked()
    }

    @Test fun theCourseTabListsEachCategorysCourses() {
        d.start(); d.settle(7000)
        (d.find("main_tabs") as TabLayout).getTabAt(4)!!.select(); d.settle(1000) // 课程
        repeat(2) { d.find("main_pager")!!.computeScroll() }
        d.settle(3000)
        // A lambda, so each call reads the adapter's data as it stands at that moment.
        val courses = { ((d.find("recyclerView") as RecyclerView).adapter as BaseQuickAdapter<*, *>).data.map { (it as CourseBean).title } }
        // Exactly two categories are expected, and page 0 lists basketball's courses.
        assertEquals(listOf("篮球", "足球"), (0 until 2).map { (d.find("tabLayout") as SlidingTabLayout).getTitleView(it).text.toString() })
        assertEquals(listOf("篮球基础运球", "三分投篮训练"), courses())
        // Page 1 is football; its single course replaces the basketball list.
        page(1)
        assertEquals(listOf("足球射门技巧"), courses())
        row("recyclerView", "足球射门技巧")
        // The detail screen gets the tapped course's id, c03, as its "id" extra.
        assertEquals("c03", (d.current as CourseDetailActivity).intent.getStringExtra("id"))
    }

    @Test fun theCourseSearchListsTheCoursesOfItsType() {
        // The key 球 also matches the ping-pong titles; the course type picked in searchCourses is
        // what leaves them out.
        searchCourses("球")
        val rv = d.find("recyclerview") as RecyclerView
        assertEquals(listOf("篮球基础运球", "足球射门技巧"), (rv.adapter as BaseQuickAdapter<*, *>).data.map { (it as CourseBean).title }) // no ping-pong course
        assertTrue(texts("recyclerview").containsAll(listOf("篮球基础运球", "讲师：刘教练")))
    }

    @Test fun openACourseReadItsIntroAndChapters() {
        searchCourses("篮球", "u6")
        row("recyclerview", "篮球基础运球")
        assertTrue(d.current is CourseDetailActivity)
        // Chapter 1 is marked free; chapter 2 shows its price and its VIP price.
        assertTrue(texts("recyclerview").containsAll(listOf("第1节 持球与运球姿势", "免费", "第2节 胯下运球", "¥10.0", "VIP¥5.0")))
        page(0)
        assertTrue(texts("viewpage").containsAll(listOf("篮球基础运球", "刘教练", "前省队主力，执教二十年")))
        // like_layout appears on more pages than one, so only the one that is shown is tapped.
        tap(views(d.find("viewpage")!!).first { it.id == R.id.like_layout && it.isShown }) // logged in: liked
        assertEquals("1", d.find("viewpage")!!.findViewById<TextView>(R.id.like_count).text.toString())
    }

    @Test fun theFreeChapterPlays() {
        searchCourses("篮球")
        row("recyclerview", "篮球基础运球")
        // Opening the course loads the first chapter, the free one, into the player at once.
        assertTrue(player().isShown)
        assertTrue(player().jzDataSource.currentUrl.toString().endsWith("/c01-1.mp4"))
        // The buy overlay stays hidden while a free chapter plays.
        assertEquals(View.GONE, player().gotobuy_frame.visibility)
    }

    @Test fun aPaidChapterOffersCheckoutAndStaysLockedWhileUnpaid() {
        searchCourses("篮球", "u7")
        row("recyclerview", "篮球基础运球")
        // The play buttons in row order; index 1 is chapter 2, the ¥10.0 one.
        val play = views(d.find("recyclerview")!!).filter { it.id == R.id.video_play }
        tap(play[1])
        assertTrue(player().jzDataSource.currentUrl.toString().endsWith("/c01-2.mp4"))
        // Robolectric's player needs media info registered under the exact URL before prepare. The
        // 420000 ms duration and 0 ms preparation delay give an endless-enough video that is ready
        // at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(player().jzDataSource.currentUrl.toString(), HashMap()), ShadowMediaPlayer.MediaInfo(420000, 0)
            .apply { scheduleInfoAtOffset(100, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0) }) // a 7-minute video whose picture shows
        player().mediaInterface.prepare() // what the player's surface starts on a device; Robolectric makes none
        d.settle(35000) // past the chapter's 30 free seconds
        assertEquals(View.VISIBLE, player().gotobuy_frame.visibility)
        // Tapping this player view on the overlay leads to checkout.
        tap(player().e1)
        // Checkout receives just the chapter that played, its course id and its price of 10.0.
        assertTrue(d.current is CoursePayActivity)
        d.current.intent.run {
            assertEquals(listOf("c01-2"), getStringArrayListExtra("chapterIds"))
            assertEquals("c01", getStringExtra("curriculumId"))
            assertEquals(10.0, getDoubleExtra("priceSum", 0.0), 0.0)
        }
        tap("pay_money"); d.settle(2000)
        assertEquals("支付失败", toast())
        assertEquals(0, viewState("c01", "c01-2", "u7"))
    }

    @Test fun checkoutTakesOnlyTheChaptersLeftTicked() {
        searchCourses("篮球", "u11")
        row("recyclerview", "篮球基础运球")
        // Tapping select-all twice unticks every chapter, so goto_pay with nothing chosen stays on
        // the detail screen.
        tap("select_iv_all_layout"); tap("select_iv_all_layout"); tap("goto_pay")
        assertTrue(d.current is CourseDetailActivity)
        tap("select_iv_all_layout")
        // Ticks all again, then unticks chapter 2 through its row's select_iv. The free chapter 1
        // is left out too, so only c01-3 reaches checkout.
        tap(views(generateSequence(withText(d.find("recyclerview"), "第2节 胯下运球")) { it.parent as View }.first { it.parent === d.find("recyclerview") }).first { it.id == R.id.select_iv })
        tap("goto_pay")
        assertEquals(listOf("c01-3"), d.current.intent.getStringArrayListExtra("chapterIds"))
    }

    @Test fun postACommentAndSeeItListed() {
        searchCourses("篮球", "u8")
        row("recyclerview", "篮球基础运球")
        page(2)
        tap("news_comment")
        // The comment text goes into the dialog's first EditText and is sent with 发送.
        views(dialog()).filterIsInstance<EditText>()[0].setText("运球练起来"); tap(withText(dialog(), "发送"))
        assertTrue(texts("recyclerview").let { it.indexOf("运球练起来") in 0 until it.indexOf("讲得很清楚") })
    }

    @Test fun openAPingPongCourseFromItsBannerAndStudyIt() {
        youyueTab()
        // The banner item has no id to go by, so the tap goes to the first ancestor of its title
        // that has a click listener.
        tap(generateSequence(withText(d.find("recyclerView"), "乒乓球正手攻球")) { it.parent as View }.first { it.hasOnClickListeners() })
        assertTrue(d.current is PingPongDetailActivity)
        assertTrue(texts("recyclerview").containsAll(listOf("第1节 站位与引拍", "免费", "第2节 发力与还原", "¥25.0", "VIP¥10.0")))
        // The ping-pong detail also starts its first chapter in the player.
        assertTrue(player().jzDataSource.currentUrl.toString().endsWith("/p01-1.mp4"))
        page(0)
        assertTrue(texts("viewpage").containsAll(listOf("乒乓球正手攻球", "王老师", "乒乓球专业教练，擅长基本功训练")))
    }

    @Test fun postACommentOnAPingPongCourse() {
        youyueTab("u10")
        // Unlike the banner test, this opens the course from its list row.
        row("recyclerView", "乒乓球正手攻球")
        page(2)
        tap("news_comment")
        views(dialog()).filterIsInstance<EditText>()[0].setText("反手也想学"); tap(withText(dialog(), "发送"))
        assertTrue(texts("recyclerview").let { it.indexOf("反手也想学") in 0 until it.indexOf("正手终于打顺了") })
    }

    @Test fun likeAndCollectAPingPongCourse() {
        youyueTab("u9")
        row("recyclerView", "乒乓球正手攻球")
        assertTrue(d.current is PingPongDetailActivity)
        val detail = { api("pp/getPingPongDetails", """{"id":"p01","userId":"u9"}""")["data"].asJsonObject }
        tap("like_layout"); tap("course_save")
        assertTrue(detail()["like"].asBoolean && detail()["collect"].asBoolean)
        // A second tap of each undoes it, and both flags read false again.
        tap("like_layout"); tap("course_save")
        assertFalse(detail()["like"].asBoolean || detail()["collect"].asBoolean)
    }

    @Test fun aLoggedOutCollectOpensLogin() {
        youyueTab()
        row("recyclerView", "乒乓球发球入门")
        // With no login, collecting opens LoginActivity instead.
        tap("course_save")
        assertTrue(d.current is LoginActivity)
    }
}
