package com.tellerel.flnews

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.tellerel.flnews.base.BaseAppActivity
import com.tellerel.flnews.fragment.HomeColumnFragment
import com.tellerel.flnews.fragment.CourseFragment
import com.tellerel.flnews.fragment.HomeVideoTabFragment
import com.tellerel.flnews.fragment.InteractFragment
import com.tellerel.flnews.fragment.LiveColumnFragment
import com.tellerel.flnews.fragment.MineFragment
import com.tellerel.flnews.fragment.YouYueTabFragment

/**
 * The main screen: a bottom tab bar over a pager of the tab fragments. Only the shown tab is
 * resumed, since the tab fragments load on their first resume.
 */
class MainAppActivity : BaseAppActivity() {
    /** The tabs in bar order: the title and how the tab's fragment is made. */
    private val tabs: List<Pair<String, () -> Fragment>> = listOf(
        "首页" to { HomeColumnFragment() },
        "视频" to { HomeVideoTabFragment() },
        "直播" to { LiveColumnFragment() },
        "有约" to { YouYueTabFragment() },
        "课程" to { CourseFragment() },
        "约球" to { InteractFragment() },
        "我的" to { MineFragment() }
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_app)
        val pager = findViewById<ViewPager>(R.id.main_pager)
        // Keeps all seven tab fragments once made, so switching tabs does not recreate them.
        // Off-screen tabs stay created but are not resumed.
        pager.offscreenPageLimit = tabs.size
        pager.adapter = object : FragmentPagerAdapter(supportFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getCount(): Int = tabs.size
            // Runs only when the fragment manager has no fragment for this position. After a
            // restore, the saved fragments are reused instead.
            override fun getItem(position: Int): Fragment = tabs[position].second()
            override fun getPageTitle(position: Int): CharSequence = tabs[position].first
        }
        // The bar's tabs are built from getPageTitle, so the titles in tabs are the labels.
        findViewById<TabLayout>(R.id.main_tabs).setupWithViewPager(pager)
    }
}
