/*
 * Loads the video tab's column list from the server and shows one pager page per column under a
 * sliding tab strip. onFragmentFirstVisible reads a saved column id, wires the retry and
 * column-menu buttons, then calls getSubjectColumn. On a 200 response, the JSON payload replaces
 * subjectColumnList, and initViewPage builds the pager from it. The pager adapter, the tab strip
 * and the column-menu callback all read that list by position, so they depend on it staying
 * unchanged while the pager is shown. Video playback through Jzvd is released on page switches and
 * paused when the fragment pauses.
 */
package com.tellerel.flnews.fragment

import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import cn.jzvd.Jzvd
import com.blankj.utilcode.util.ToastUtils
import com.tellerel.flnews.R
import com.tellerel.flnews.activity.HomeColumnActivity
import com.tellerel.flnews.activity.listener.SubjectColumnListener
import com.tellerel.flnews.model.BaseData
import com.tellerel.flnews.model.SubjectColumnBean
import com.tellerel.flnews.model.SubjectColumnList
import com.tellerel.flnews.net.HttpManager
import com.tellerel.flnews.net.ResultCallback
import com.tellerel.flnews.utils.ClickThrottle
import com.tellerel.flnews.utils.NetworkUtils
import com.tellerel.flnews.utils.SPUtils
import com.tellerel.flnews.utils.logE
import com.flyco.tablayout.SlidingTabLayout
import com.google.gson.Gson
import okhttp3.Request

/**
 * 视频
 */
class HomeVideoTabFragment : LazyLoadBaseFragment() {
    /**
     * Columns from the last successful response. The list is replaced as a whole, not merged, and
     * pager positions index straight into it.
     */
    private var subjectColumnList: MutableList<SubjectColumnBean> = mutableListOf()

    override fun getContentViewRes(): Int {
        return R.layout.fragment_home_video_tab_layout
    }


    /**
     * 根据栏目列表初始化 ViewPager 与标签栏
     */
    private fun initViewPage() {
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page's fragment reaches the
        // resumed state. The others stop at started.
        requireView().findViewById<ViewPager>(R.id.viewpage).adapter = object : FragmentPagerAdapter(childFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getPageTitle(position: Int): CharSequence? {
                return subjectColumnList[position].name
            }

            override fun getItem(position: Int): Fragment {
                val fragment: Fragment
                // Picks the page type from pageType. 0 opens PingPongCourseFragment with the
                // column id under "url". 2 opens PublicVideoFragment with the id and name. 4 opens
                // PubWebViewFragment with linkUrl, not the id. 1 and every other value open
                // PublicFragment with columnId and title, so a pageType of 3 shows the same page
                // as 1.
                when (subjectColumnList[position].pageType) {
                    //首页 轮播
                    0 -> {
                        fragment = PingPongCourseFragment()
                        val bundle = Bundle()
                        bundle.putString("url", subjectColumnList[position].id)
                        fragment.arguments = bundle
                    }
                    //原创文章 -- 首页商家列表
                    1 -> {
                        fragment = PublicFragment()
                        val bundle = Bundle()
                        bundle.putString("columnId", subjectColumnList[position].id)
                        bundle.putString("title", subjectColumnList[position].name)
                        fragment.arguments = bundle
                    }
                    //视频
                    2 -> {
                        fragment = PublicVideoFragment()
                        val bundle = Bundle()
                        bundle.putString("url", subjectColumnList[position].id)
                        bundle.putString("name", subjectColumnList[position].name)
                        fragment.arguments = bundle
                    }
                    //公众号超级帖文
                    4 -> {
                        fragment = PubWebViewFragment()
                        val bundle = Bundle()
                        bundle.putString("url", subjectColumnList[position].linkUrl)
                        fragment.arguments = bundle
                    }
                    else -> {
                        fragment = PublicFragment()
                        val bundle = Bundle()
                        bundle.putString("columnId", subjectColumnList[position].id)
                        bundle.putString("title", subjectColumnList[position].name)
                        fragment.arguments = bundle
                    }
                }
                return fragment
            }

            override fun getCount(): Int {
                return subjectColumnList.size
            }

        }
        requireView().findViewById<SlidingTabLayout>(R.id.tabLayout).setViewPager(requireView().findViewById<ViewPager>(R.id.viewpage))
        // The limit equals the column count, so once a page is created it stays attached. With 5
        // columns the limit is 5, and all pages are kept.
        requireView().findViewById<ViewPager>(R.id.viewpage).offscreenPageLimit = subjectColumnList.size
        requireView().findViewById<ViewPager>(R.id.viewpage).currentItem = 0
        // The page listener is added only after page 0 is selected, so the first tab's bold style
        // is set here directly. This needs at least one column, which the caller checks before
        // calling initViewPage.
        requireView().findViewById<SlidingTabLayout>(R.id.tabLayout).getTitleView(0).typeface = Typeface.DEFAULT_BOLD
        requireView().findViewById<SlidingTabLayout>(R.id.tabLayout).getTitleView(0).textSize = 16f

        requireView().findViewById<ViewPager>(R.id.viewpage).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            // Switching pages releases every Jzvd video, so a player on the page just left stops.
            // The loop then makes only the selected tab bold. Every tab keeps 16sp, so only the
            // weight changes.
            override fun onPageSelected(position: Int) {
                Jzvd.releaseAllVideos()
                val tabStrip = requireView().findViewById<SlidingTabLayout>(R.id.tabLayout)
                for (j in 0 until tabStrip.tabCount) {
                    if (position == j) {
                        tabStrip.getTitleView(position).textSize = 16f
                        tabStrip.getTitleView(position).typeface = Typeface.DEFAULT_BOLD
                    } else {
                        tabStrip.getTitleView(j).textSize = 16f
                        tabStrip.getTitleView(j).typeface = Typeface.DEFAULT
                    }
                }
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })
    }


    override fun onFragmentFirstVisible() {


        // The id is read once from SPUtils under "videoTabId", with an empty string when nothing
        // is saved. Both the first load and every retry send this same captured value.
        val videoTabColumnId: String = SPUtils.get(requireContext(), "videoTabId", "") as String
        requireView().findViewById<TextView>(R.id.loading_refresh).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // ClickThrottle keeps rapid taps on the retry text from sending several requests
                // at once.
                if (ClickThrottle.isClickAllowed()) {
                    getSubjectColumn(videoTabColumnId)
                }

            }
        })
        requireView().findViewById<ImageView>(R.id.column_menu).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The column menu does nothing until at least one column has loaded. The listener
                // is handed to HomeColumnActivity through its static setCallback before the
                // activity starts, and the list travels as a Serializable extra.
                if (subjectColumnList.size > 0) {
                    val listener = object : SubjectColumnListener {
                        override fun onSubjectColumnsLoaded(data: MutableList<SubjectColumnBean>) {
                        }

                        override fun onCountChanged(position: Int) {
                            logE("选中的第 $position 个栏目")
                            // A column picked in HomeColumnActivity comes back as a position in
                            // the same list and moves the pager there.
                            requireView().findViewById<ViewPager>(R.id.viewpage).currentItem = position
                        }
                    }
                    HomeColumnActivity.setCallback(listener)
                    startActivity(Intent(requireContext(), HomeColumnActivity::class.java).putExtra("column_list", subjectColumnList as java.io.Serializable))
                }
            }
        })
        getSubjectColumn(videoTabColumnId)
    }


    /**
     * 所有栏目
     */
    fun getSubjectColumn(id: String) {
        // When offline, no request is sent: the spinner is hidden, the retry text is shown and a
        // no-network toast appears.
        if (!NetworkUtils.isNetworkAvailable(activity)) {

            requireView().findViewById<ProgressBar>(R.id.loading_progress).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.loading_refresh).visibility = View.VISIBLE
            ToastUtils.showShort(R.string.no_net)
            return
        }
        HttpManager.postJsonAsync(
            "https://api.sports.example/sport-api/column/getColumn",
            id,
            object : ResultCallback<BaseData>() {
                override fun onError(request: Request, e: Exception) {
                    logE(e)
                    // The callback can arrive after the fragment's view is destroyed. Returning
                    // here keeps requireView from throwing.
                    if (this@HomeVideoTabFragment.view == null) return
                    requireView().findViewById<ProgressBar>(R.id.loading_progress).visibility = View.GONE
                    requireView().findViewById<TextView>(R.id.loading_refresh).visibility = View.VISIBLE
                    ToastUtils.showShort(R.string.no_net)
                }

                override fun onResponse(baseData: BaseData) {
                    if (this@HomeVideoTabFragment.view == null) return
                    if (baseData.code == 200) {
                        requireView().findViewById<FrameLayout>(R.id.loading_layout).visibility = View.GONE
                        // The envelope's data field holds a JSON string, which is parsed a second
                        // time into SubjectColumnList.
                        val subjectColumn = baseData.data as String
                        val subjectColumnData = Gson().fromJson(subjectColumn, SubjectColumnList::class.java)

                        subjectColumnList = subjectColumnData.data!!
                        // An empty column list still hides the loading layout but sets no adapter,
                        // so the pager area stays blank.
                        if (subjectColumnList.size > 0) {
                            initViewPage()
                        }
                    } else {
                        // Any code other than 200 gets the same retry UI as a network error, and
                        // the code is logged.
                        requireView().findViewById<ProgressBar>(R.id.loading_progress).visibility = View.GONE
                        requireView().findViewById<TextView>(R.id.loading_refresh).visibility = View.VISIBLE
                        ToastUtils.showShort(R.string.no_net)
                        logE(baseData.code.toString())
                    }
                }

            }
        )
    }


    override fun onPause() {
        super.onPause()
        // Pausing the fragment calls Jzvd.goOnPlayOnPause on the current video player.
        Jzvd.goOnPlayOnPause()
    }



}
