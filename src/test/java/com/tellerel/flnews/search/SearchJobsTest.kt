package com.tellerel.flnews.search

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.tellerel.flnews.*
import com.tellerel.flnews.activity.SearchActivity
import com.tellerel.flnews.activity.WebNewsDetailActivity5
import com.tellerel.flnews.model.LiveBean
import com.tellerel.flnews.model.NewsBean
import com.tellerel.flnews.utils.ClickThrottle
import org.junit.Assert.*
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** Search from the Home tab against the API stand-in, which matches the keyword against titles. */
@RunWith(RobolectricTestRunner::class)
class SearchJobsTest {
    companion object { @BeforeClass @JvmStatic fun api() = ApiStandIn.start() }
    private val d = AppDriver()

    private fun tap(id: String) {
        ClickThrottle::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(null, 0); d.click(id); d.settle(2000)
    }
    /** From the Home tab: search, type [keyword], pick the type tile [type]. */
    private fun search(keyword: String, type: String) {
        tap("search_layout")
        assertTrue(d.current is SearchActivity)
        (d.find("search_edt") as EditText).setText(keyword)
        tap(type)
    }
    /**
     * The adapter's data is the received list, with NewsBean or LiveBean items depending on the
     * tile tapped.
     */
    private fun results() = (d.find("recyclerview") as RecyclerView).adapter as BaseQuickAdapter<*, *>

    @Test fun keywordFindsNewsThenLivesAndOpensANews() {
        // 12000 ms lets the start-up screens pass and the Home tab load before search_layout is
        // looked up.
        d.start(); d.settle(12000)
        search("篮球", "news_type")
        assertEquals(listOf("篮球名宿谈青训", "三人篮球世界巡回赛开赛"), results().data.map { (it as NewsBean).title })
        ClickThrottle::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(null, 0)
        (d.find("recyclerview") as RecyclerView).findViewHolderForAdapterPosition(0)!!.itemView.performClick(); d.settle(1000)
        assertTrue(d.current is WebNewsDetailActivity5)
        // The detail screen gets the news id, b10, as its id extra.
        assertEquals("b10", d.current.intent.getStringExtra("id"))
        d.current.finish(); d.settle(500)
        // Leaves the search screen, so the next search starts again from Home.
        tap("cancel")
        search("篮球", "live_type")
        assertEquals(listOf("篮球季后赛 广东 vs 辽宁"), results().data.map { (it as LiveBean).title })
    }

    @Test fun anEmptyKeywordSearchesNothing() {
        d.start(); d.settle(12000)
        // With an empty keyword and the news tile, the field keeps its hint and no results are
        // loaded.
        search("", "news_type")
        assertEquals("搜索新闻资讯", (d.find("search_edt") as EditText).hint)
        assertEquals(0, results().data.size)
        (d.find("search_edt") as EditText).onEditorAction(EditorInfo.IME_ACTION_SEARCH); d.settle(500)
        assertEquals("搜索内容不能为空", ShadowToast.getLatestToast().view!!.findViewById<TextView>(android.R.id.message).text)
    }

    @Test fun backStepsThroughEarlierResultsBeforeLeaving() {
        d.start(); d.settle(12000)
        search("篮球", "news_type")
        (d.find("search_edt") as EditText).apply { setText("青训"); onEditorAction(EditorInfo.IME_ACTION_SEARCH) }; d.settle(2000)
        assertEquals(listOf("篮球名宿谈青训", "青训梯队夺得冠军"), results().data.map { (it as NewsBean).title })
        // A full back key press: down, then up.
        listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP).forEach { d.current.dispatchKeyEvent(KeyEvent(it, KeyEvent.KEYCODE_BACK)) }; d.settle(2000)
        // Back restores the earlier keyword's results and keeps the screen open rather than
        // finishing it.
        assertTrue(d.current is SearchActivity && !d.current.isFinishing)
        assertEquals(listOf("篮球名宿谈青训", "三人篮球世界巡回赛开赛"), results().data.map { (it as NewsBean).title })
    }
}
