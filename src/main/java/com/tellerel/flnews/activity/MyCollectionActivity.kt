/*
 * Presents the user's collections as two swipeable tabs, collected news and courses, each a
 * fragment told which user to load. The user id comes from the "user" JSON stored in SPUtils,
 * parsed once in initView, and reaches each page through its "userId" argument. The tab strip is
 * bound to the pager and keeps only the selected tab's title bold.
 */
package com.tellerel.flnews.activity

import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.tellerel.flnews.R
import com.tellerel.flnews.base.BaseAppActivity
import com.tellerel.flnews.fragment.CollectNewsFragment
import com.tellerel.flnews.fragment.MyPingPongCourseFragment
import com.tellerel.flnews.model.UserBean
import com.tellerel.flnews.utils.SPUtils
import com.google.gson.Gson
import kotlinx.android.synthetic.main.my_collect_layout.*

class MyCollectionActivity : BaseAppActivity() {

    private fun initView() {
        nav_back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })

        // Defaults to an empty string when no user has been stored.
        val userInfo = SPUtils.get(this, "user", "")
        val gson = Gson()
        val userBean = gson.fromJson(userInfo.toString(), UserBean::class.java)

        // With this behavior only the visible fragment is resumed; the others stay merely started.
        viewpage.setAdapter(object : FragmentStatePagerAdapter(supportFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getItem(position: Int): Fragment {
                var fragment: Fragment
                // Position 0 is news and 1 is courses; any other position falls back to the news
                // fragment, though getCount limits the pager to 2.
                when (position) {
                    0 -> {
                        fragment = CollectNewsFragment();
                    }
                    1 -> {
                        fragment = MyPingPongCourseFragment();
                    }
                    else -> {
                        fragment = CollectNewsFragment();
                    }
                }
                var data = Bundle()
                data.putString("userId", userBean.id)
                fragment.setArguments(data)

                return fragment;
            }

            override fun getCount(): Int {
                return 2;
            }
        })
        // A limit of 2 keeps both pages alive, so swiping back and forth does not recreate them.
        viewpage.setOffscreenPageLimit(2)
        // Titles follow the page order used in getItem.
        tabLayout.setViewPager(viewpage, arrayOf<String>("新闻", "有约"))

        // The first tab starts bold because onPageSelected does not run for the initial page.
        tabLayout.getTitleView(0).setTypeface(Typeface.DEFAULT_BOLD)

        viewpage.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageSelected(p0: Int) {

                val tabCount = tabLayout.getTabCount()
                // Walks every tab so the previously bold title is reset to the default typeface.
                for (i in 0..tabCount - 1) {
                    if (p0 == i)
                        tabLayout.getTitleView(p0).setTypeface(Typeface.DEFAULT_BOLD)
                    else
                        tabLayout.getTitleView(i).setTypeface(Typeface.DEFAULT)
                }

            }
            override fun onPageScrolled(p0: Int, p1: Float, p2: Int) {
            }
            override fun onPageScrollStateChanged(p0: Int) {
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.my_collect_layout)
        initView()
    }

}
