/*
 * Robolectric tests of the news article jobs, driven by AppDriver against the API that ApiStandIn
 * starts before the class: open, comment and reply, like, collect, share, specials, channel order,
 * empty comments and logged-out likes. Each test opens the Home tab, with a user id stored as the
 * "user" JSON when given. It then taps views by id or text and checks the screen or asks the API
 * for the server's state.
 */
package com.tellerel.flnews.article

import android.content.pm.PackageInfo
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.flyco.tablayout.SlidingTabLayout
import com.tellerel.flnews.*
import com.tellerel.flnews.ApiStandIn.api
import com.tellerel.flnews.activity.*
import com.tellerel.flnews.utils.ClickThrottle
import com.tellerel.flnews.utils.SPUtils
import com.chad.library.adapter.base.callback.ItemDragAndSwipeCallback
import org.junit.Assert.*
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment.getApplication
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h2000dp") // the article, its bars and comments on one screen
class ArticleJobsTest {
    companion object { @BeforeClass @JvmStatic fun api() = ApiStandIn.start() }
    private val d = AppDriver()

    /** The 首页 tab of a started app, logged in as [user] when given. */
    private fun home(user: String? = null) {
        // Both the stored user and the application's login flag are set before start, so the
        // screens built then see the login; with no user, only the flag is cleared.
        if (user != null) SPUtils.put(getApplication(), "user", """{"id":"$user"}""")
        SportsApplication.setLoggedIn(user != null)
        // 8 s of app time covers the splash and the ad before the Home tab shows.
        d.start(); d.settle(8000)
    }
    /** Opens the news row titled [title] on the Home tab. */
    private fun open(title: String, user: String? = null) {
        home(user); row("recyclerView", title)
        if (d.current is WebNewsDetailActivity5) { shadowOf(web()).webViewClient.onPageFinished(web(), shadowOf(web()).lastLoadedUrl); d.settle(2000) } // as a device's WebView reports
    }
    private fun web() = d.current.findViewById<WebView>(R.id.web)
    private fun tap(v: View?) { // a second apart, as ClickThrottle wants
        ClickThrottle::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(null, 0); v!!.performClick(); d.settle(2000) }
    private fun tap(id: String) = tap(d.find(id) ?: throw AssertionError("no $id in\n" + d.describe()))
    /**
     * Depth-first with each parent before its children, so the list order follows the layout.
     */
    private fun views(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: listOf())
    private fun texts(id: String, v: View? = d.find(id)) = views(v ?: throw AssertionError("no $id in\n" + d.describe())).mapNotNull { (it as? TextView)?.text?.toString() }
    private fun withText(root: View?, t: String) = views(root!!).lastOrNull { // the rows, below a banner of the same titles
        (it as? TextView)?.text?.toString() == t } ?: throw AssertionError("no $t in\n" + d.describe())
    /**
     * Climbs from the matching TextView through its parents to the view directly inside the list,
     * which is the row's item view.
     */
    private fun rowOf(list: String, t: String) = d.find(list).let { rv -> generateSequence(withText(rv, t)) { it.parent as View }.first { it.parent === rv } }
    private fun row(list: String, t: String) = tap(rowOf(list, t))
    private fun dialog() = ShadowDialog.getLatestDialog().window!!.decorView
    private fun send(text: String) { views(dialog()).filterIsInstance<EditText>()[0].setText(text); tap(withText(dialog(), "发送")) }
    /**
     * The article as that user sees it on the server (like, likeAmount and collect), apart from
     * what the screen shows.
     */
    private fun detail(news: String, user: String) = api("news/selectNewsDetail", """{"newsId":"$news","userId":"$user"}""")["data"].asJsonObject

    @Test fun openAnArticleFromTheHomeTab() {
        open("女排联赛：中国队三比一逆转取胜")
        assertTrue(d.current is WebNewsDetailActivity5)
        assertTrue(shadowOf(web()).lastLoadedUrl.endsWith("news.html?id=r02"))
        assertTrue(texts("recyclerView").contains("逆转太精彩了"))
    }

    @Test fun commentAndReply() {
        open("马拉松报名人数创新高", ApiStandIn.smsUser("13800003301"))
        tap("news_comment"); send("报名太难了")
        // The new comment's row names its author, the SMS user whose phone ends in 3301.
        assertTrue(texts("", rowOf("recyclerView", "报名太难了")).contains("用户3301"))
        tap(withText(rowOf("recyclerView", "报名太难了"), "回复"))
        // Kept as a view because send works on dialog(), which by then is the newer input dialog.
        val sheet = dialog()
        tap(sheet.findViewById<View>(R.id.comment_entry))
        send("明年早点报")
        assertTrue(texts("", sheet).containsAll(listOf("1条回复", "明年早点报")))
    }

    @Test fun likeAndUnlikeTheArticleAndAComment() {
        open("全运会开幕在即，各代表团陆续抵达", "u32")
        // Read first so the checks allow for likes already on r01: one tap adds one, and the
        // second takes it back.
        val amount = detail("r01", "u32")["likeAmount"].asInt
        tap("like_good")
        assertEquals(true to amount + 1, detail("r01", "u32").let { it["like"].asBoolean to it["likeAmount"].asInt })
        tap("like_good")
        assertEquals(false to amount, detail("r01", "u32").let { it["like"].asBoolean to it["likeAmount"].asInt })
        assertTrue("回复" in texts("", rowOf("recyclerView", "期待开幕式！"))) // 阿杰's comment has no reply (none from another object)
        val comment = rowOf("recyclerView", "加油")
        tap(comment.findViewById<View>(R.id.good_img))
        // The count shows 1 after a like and nothing, not 0, after the unlike.
        assertEquals("1", comment.findViewById<TextView>(R.id.good_count).text.toString())
        tap(comment.findViewById<View>(R.id.good_img))
        assertEquals("", comment.findViewById<TextView>(R.id.good_count).text.toString())
    }

    @Test fun collectAndUncollect() {
        open("游泳接力队打破亚洲纪录", "u33")
        tap("collect")
        assertTrue(detail("r06", "u33")["collect"].asBoolean)
        tap("collect")
        assertFalse(detail("r06", "u33")["collect"].asBoolean)
    }

    @Test fun shareToAnInstalledApp() {
        open("羽毛球公开赛首日综述")
        tap("share_news")
        val sheet = ShadowDialog.getLatestDialog()
        tap(sheet.findViewById(R.id.share_wx))
        // With no app of that package installed, a toast says so and the sheet stays open.
        assertEquals("无当前应用", ShadowToast.getLatestToast().view!!.findViewById<TextView>(android.R.id.message).text)
        assertTrue(sheet.isShowing)
        // Installing the package the share button checks for lets the next tap go through and
        // close the sheet.
        shadowOf(getApplication().packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.mm" })
        tap(sheet.findViewById(R.id.share_wx))
        assertFalse(sheet.isShowing) // handed to the share SDK, which reports to the activity's listener
    }

    @Test fun openASpecial() {
        // A special's row text carries the 专题 tag and spaces; such a row opens SpecialActivity
        // rather than the web article.
        open("  专题   专题：夏季运动安全指南")
        assertTrue(d.current is SpecialActivity)
        // The special lists only its own articles, so a Home article outside it must be absent.
        assertTrue(texts("recyclerView").let { it.containsAll(listOf("马拉松报名人数创新高", "游泳接力队打破亚洲纪录")) && "女排联赛：中国队三比一逆转取胜" !in it })
    }

    @Test fun reorderTheChannels() {
        home()
        tap("column_menu")
        assertTrue(d.current is HomeColumnActivity)
        tap("edit_state")
        val rv = d.find("recycler_view") as RecyclerView
        // The drag callback is read by reflection and onMove is called on it in place of a touch
        // drag.
        val drag = HomeColumnActivity::class.java.getDeclaredField("mItemDragAndSwipeCallback").apply { isAccessible = true }.get(d.current) as ItemDragAndSwipeCallback
        drag.onMove(rv, rv.findViewHolderForAdapterPosition(2)!!, rv.findViewHolderForAdapterPosition(1)!!) // 足球 before 篮球
        tap("edit_state")
        tap("nav_back")
        val tabs = { a: AppDriver -> (a.find("tabLayout") as SlidingTabLayout).let { t -> (0 until 3).map { t.getTitleView(it).text.toString() } } }
        assertEquals(listOf("推荐", "足球", "篮球"), tabs(d))
        val restarted = AppDriver().apply { start(); settle(8000) } // the saved order, not the server's
        assertEquals(listOf("推荐", "足球", "篮球"), tabs(restarted))
    }

    @Test fun anEmptyCommentIsNotSent() {
        open("乒乓球世界杯名单公布", "u34")
        // Asks the API on each call, so before and after compare the server's comment totals.
        val count = { api("news/selectNewsComment", """{"newsId":"r05"}""")["count"].asInt }
        val before = count()
        tap("news_comment"); send("  ")
        // A blank comment leaves the input dialog open and adds none.
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertEquals(before, count())
    }

    @Test fun aLoggedOutLikeOpensLogin() {
        open("田径大奖赛百米飞人对决")
        tap("like_good")
        assertTrue(d.current is LoginActivity)
        // Read with an empty userId, the article is still not liked.
        assertFalse(detail("r08", "")["like"].asBoolean)
    }
}
