/*
 * Shows a pager with exactly one tab, whose page is a PingPongCourseFragment opened with the
 * column id HomeColumnFragment stored under "youyueTabId". The id is read once on first visibility
 * and passed to initViewPage. initViewPage builds the adapter, links the tab strip and bolds the
 * single title.
 */
package com.tellerel.flnews.fragment

import android.graphics.Typeface
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import cn.jzvd.Jzvd
import com.tellerel.flnews.R
import com.tellerel.flnews.model.SubjectColumnBean
import com.tellerel.flnews.utils.SPUtils
import com.flyco.tablayout.SlidingTabLayout

/**
 * Hosts a single tab whose page is a PingPongCourseFragment for the stored youyueTabId.
 */
class YouYueTabFragment : LazyLoadBaseFragment() {

    private var subjectColumnList: MutableList<SubjectColumnBean> = ArrayList()


    /**
     * Called only from onFragmentFirstVisible, while the view exists. The adapter uses
     * childFragmentManager with BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, so only the current page is
     * resumed.
     */
    private fun initViewPage(id: String) {
        requireView().findViewById<ViewPager>(R.id.viewpage).adapter = object :
            androidx.fragment.app.FragmentPagerAdapter(childFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getCount(): Int {
                return 1
            }

            override fun getItem(position: Int): Fragment {
                // A new page fragment is built whenever the adapter asks for position 0;
                // FragmentPagerAdapter asks only when it holds no fragment for that position.
                var mFragment1: PingPongCourseFragment? = PingPongCourseFragment()
                val bundle = Bundle()
                // The stored tab id is passed under the "url" key, which is the key PingPongCourseFragment
                // receives.
                bundle.putString(
                    "url",
                    id
                )
                mFragment1!!.arguments = bundle
                return mFragment1
            }

            override fun getPageTitle(position: Int): CharSequence? {
                return "有约"
            }
        }
        requireView().findViewById<SlidingTabLayout>(R.id.tabLayout)
            .setViewPager(requireView().findViewById<ViewPager>(R.id.viewpage))
        // With a single page, this limit keeps no extra pages alive.
        requireView().findViewById<ViewPager>(R.id.viewpage).offscreenPageLimit = 1
        requireView().findViewById<ViewPager>(R.id.viewpage).currentItem = 0
        // Works without a size check because getCount is fixed at 1.
        requireView().findViewById<SlidingTabLayout>(R.id.tabLayout).getTitleView(0).typeface =
            Typeface.DEFAULT_BOLD
        requireView().findViewById<SlidingTabLayout>(R.id.tabLayout).getTitleView(0).textSize = 16f
        requireView().findViewById<ViewPager>(R.id.viewpage).addOnPageChangeListener(object :
        ViewPager.OnPageChangeListener {
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

        }

        // With one tab, the loop runs once and always bolds tab 0; Jzvd videos are still released
        // on each selection.
        override fun onPageSelected(position: Int) {
            Jzvd.releaseAllVideos()
            for (i in 0 until requireView().findViewById<SlidingTabLayout>(R.id.tabLayout).tabCount) {
                if (position == i) {
                    requireView().findViewById<SlidingTabLayout>(R.id.tabLayout).getTitleView(position).textSize =
                        16f
                    requireView().findViewById<SlidingTabLayout>(R.id.tabLayout)
                        .getTitleView(position).typeface = Typeface.DEFAULT_BOLD
                } else {
                    requireView().findViewById<SlidingTabLayout>(R.id.tabLayout).getTitleView(i).textSize =
                        16f
                    requireView().findViewById<SlidingTabLayout>(R.id.tabLayout).getTitleView(i).typeface =
                        Typeface.DEFAULT
                }
            }
        }

        override fun onPageScrollStateChanged(state: Int) {

        }
    })
    }

    override fun onFragmentFirstVisible() {
        // The cast assumes SPUtils returns a String. The id only exists after HomeColumnFragment
        // has received columns, because that is where it is written; otherwise the default is
        // passed on.
        val youyueTabId = SPUtils.get(this@YouYueTabFragment.requireContext(), "youyueTabId", "") as String
        initViewPage(youyueTabId)
    }

    override fun onPause() {
        super.onPause()
        // Pauses Jzvd playback when the fragment leaves the foreground.
        Jzvd.goOnPlayOnPause()
    }

    override fun getContentViewRes(): Int {
        return R.layout.fragment_youyue_tab_layout
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
