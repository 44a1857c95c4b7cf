package com.tellerel.flnews.home

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.tellerel.flnews.*
import com.tellerel.flnews.ApiStandIn.api
import com.tellerel.flnews.activity.WebNewsDetailActivity5
import com.tellerel.flnews.fragment.PublicFragment
import com.tellerel.flnews.model.LiveBean
import com.tellerel.flnews.model.NewsBean
import com.tellerel.flnews.utils.ClickThrottle
import org.junit.Assert.*
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The Home tab from the app's start against the API stand-in: channels as pages, each page's news. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1000dp")
class HomeJobsTest {
    companion object { @BeforeClass @JvmStatic fun api() = ApiStandIn.start() }
    private val d = AppDriver()

    private fun titles(column: String, page: Int) =
        api("news/selectNewsPage", """{"columnId":"$column","pageSize":15,"pageNo":$page}""")["data"].asJsonArray.map { it.asJsonObject["title"].asString }
    private fun list() = d.find("recyclerView") as RecyclerView
    @Suppress("UNCHECKED_CAST")
    private fun shown() = (list().adapter as BaseQuickAdapter<NewsBean, *>).data.mapNotNull { it.title }
    /**
     * Sets the page, steps the pager's scroll twice as drawing would, then gives the page's news
     * three seconds to load.
     */
    private fun page(i: Int) {
        (d.find("viewpage") as ViewPager).currentItem = i; d.settle(500)
        repeat(2) { d.find("viewpage")!!.computeScroll() }; d.settle(3000)
    }

    @Test fun channelsAsPagesNewsPagedAndOpened() {
        // Twelve seconds of app time let the start-up requests answer before anything is read.
        d.start(); d.settle(12000)
        val pager = d.find("viewpage") as ViewPager
        assertEquals(listOf("推荐", "篮球", "足球", "精彩视频", "赛事", "专题"), (0 until pager.adapter!!.count).map { pager.adapter!!.getPageTitle(it).toString() })
        val first = titles("rec", 1)
        assertEquals(first, shown())
        (d.find("refreshLayout") as SmartRefreshLayout).autoLoadMore(); d.settle(3000)
        assertEquals(first + titles("rec", 2), shown())
        // Zeroes ClickThrottle's static lastClickTime, so the click counts however soon it comes.
        ClickThrottle::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(null, 0)
        list().findViewHolderForAdapterPosition(1)!!.itemView.performClick(); d.settle(1000)
        assertTrue(d.current is WebNewsDetailActivity5)
        assertEquals(api("news/selectNewsPage", """{"columnId":"rec","pageSize":1}""")["data"].asJsonArray[0].asJsonObject["id"].asString,
            d.current.intent.getStringExtra("id"))
    }

    @Test fun aChannelWithNoNewsShowsTheEmptyView() {
        d.start(); d.settle(12000)
        page(1)
        assertEquals(titles("basketball", 1), shown())
        page(4) // 赛事: no news in the stand-in
        assertEquals(listOf<String>(), shown())
        // Collects every TextView's text under a view, hidden ones included, so the empty view's
        // text must be the only text in the list.
        fun texts(v: View): List<CharSequence> = listOfNotNull((v as? TextView)?.text) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { texts(g.getChildAt(it)) } } ?: listOf())
        assertEquals(listOf("暂无数据"), texts(list()).map { it.toString() })
    }

    /**
     * Starts a refresh and leaves while 推荐's request is out; the test passes if the late answer
     * does not crash the app.
     */
    @Test fun leavingWhileAChannelLoadsIsNoCrash() {
        d.start(); d.settle(12000)
        (d.find("refreshLayout") as SmartRefreshLayout).autoRefresh()
        d.leaveOnceAsked { d.refreshing(PublicFragment::class.java) } // 推荐 asks for its news again
    }

    @Test fun aRefreshShowsEachUpcomingMatchOnce() {
        d.start(); d.settle(12000)
        (d.find("refreshLayout") as SmartRefreshLayout).autoRefresh(); d.settle(3000)
        // After a refresh the banner must hold each upcoming match just once: two matches, in this
        // order.
        assertEquals(listOf("足球联赛 上海 vs 北京", "篮球季后赛 广东 vs 辽宁"),
            ((d.find("match_banner_rv") as RecyclerView).adapter as BaseQuickAdapter<*, *>).data.map { (it as LiveBean).title })
    }
}
