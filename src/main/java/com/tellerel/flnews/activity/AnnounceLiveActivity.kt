/*
 * Sets up a screen with a back button, a ViewPager backed by a fragment list and a
 * SlidingTabLayout bound to that pager. The list holds the sports announcement fragment, and the
 * tab layout gets one title. Tab 0 is styled as selected up front. A page listener restyles every
 * tab on each change, showing the selected title at 18sp bold and the others at 16sp regular.
 */
package com.tellerel.flnews.activity

import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.tellerel.flnews.R
import com.tellerel.flnews.base.BaseAppActivity
import com.tellerel.flnews.fragment.AnnounceLiveSportsFragment
import com.tellerel.flnews.fragment.MyLiveBookFragment
import com.flyco.tablayout.SlidingTabLayout

class AnnounceLiveActivity : BaseAppActivity() {

    var myLiveBookFragment : MyLiveBookFragment? = MyLiveBookFragment()
    var announceLiveSportsFragment : AnnounceLiveSportsFragment? = AnnounceLiveSportsFragment()

    /**
     * The backing list for the adapter: its order sets page positions, and its size must equal the
     * number of titles passed to setViewPager.
     */
    private var mFragments: MutableList<Fragment> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.announce_live_mine_layout)
        findViewById<ImageView>(R.id.nav_back)!!.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                finish()
            }
        })
        // Checking the nullable field keeps the list free of null entries.
        if (announceLiveSportsFragment != null){
            mFragments.add(announceLiveSportsFragment!!)
        }
        // Behavior 1: only the current fragment is resumed
        findViewById<ViewPager>(R.id.vp).adapter = object : FragmentPagerAdapter(supportFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            // The adapter only asks for positions below getCount, so indexing the list directly
            // stays in range.
            override fun getItem(position: Int): Fragment {
                return mFragments[position]
            }
            override fun getCount(): Int {
                return mFragments.size
            }
        }
        // The single title matches the single fragment in mFragments.
        findViewById<SlidingTabLayout>(R.id.tabLayout).setViewPager(findViewById<ViewPager>(R.id.vp), arrayOf("直播预告"))
        // No page-change event fires for the first page, so the selected styling is applied here
        // by hand.
        findViewById<SlidingTabLayout>(R.id.tabLayout).getTitleView(0).typeface = Typeface.DEFAULT_BOLD
        findViewById<SlidingTabLayout>(R.id.tabLayout).getTitleView(0).textSize = 18f
        findViewById<ViewPager>(R.id.vp).addOnPageChangeListener(object :ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                // Visits every tab rather than just the old and new ones, so the styling stays
                // correct even after a jump across several pages; with one tab, only the selected
                // branch runs.
                for (i in 0 until findViewById<SlidingTabLayout>(R.id.tabLayout).tabCount){
                    if (position == i){
                        findViewById<SlidingTabLayout>(R.id.tabLayout).getTitleView(position).textSize = 18f
                        findViewById<SlidingTabLayout>(R.id.tabLayout).getTitleView(position).typeface = Typeface.DEFAULT_BOLD
                    }else{
                        findViewById<SlidingTabLayout>(R.id.tabLayout).getTitleView(i).textSize = 16f
                        findViewById<SlidingTabLayout>(R.id.tabLayout).getTitleView(i).typeface = Typeface.DEFAULT
                    }
                }
            }
        })
    }
}
