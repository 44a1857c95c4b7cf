/*
 * Shows a home screen whose swipeable tabs come from a column list fetched from the server. On
 * first visibility the search, retry and column-menu buttons are wired and `getSubjectColumn`
 * runs. A successful response is parsed into `subjectColumnList`, with pageType 3 columns saved by
 * id and dropped, and then `initViewPage` builds the pager adapter and tab strip from that list.
 * The adapter, the tab restyling listener and the menu button all read the same field, so the list
 * must be in place before `initViewPage` runs. Failed or offline loads hide the progress bar, show
 * the retry text and a toast.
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
import com.tellerel.flnews.activity.SearchActivity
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

class HomeSecondVersionFragment : LazyLoadBaseFragment() {

    /**
     * Stays empty until a successful response. The adapter reads this field on every call rather
     * than keeping its own copy, so `getCount` and `getPageTitle` always reflect the current list.
     */
    private var subjectColumnList: MutableList<SubjectColumnBean> = ArrayList()

    override fun getContentViewRes(): Int {
        return R.layout.fragment_home_second_version_layout
    }

    /**
     * The buttons are wired before the first fetch so that the retry text already works if that
     * fetch fails.
     */
    override fun onFragmentFirstVisible() {
        requireView().findViewById<View>(R.id.go_search).setOnClickListener {
            val activity = activity
            if (activity != null) {
                val intent = Intent()
                intent.setClass(requireContext(), SearchActivity::class.java)
                activity.startActivity(intent)
            }

        }

        requireView().findViewById<TextView>(R.id.loading_refresh).setOnClickListener {
            // Throttled so that rapid taps on retry do not start several overlapping column
            // requests.
            if (ClickThrottle.isClickAllowed()) {
                getSubjectColumn()
            }

        }
        requireView().findViewById<ImageView>(R.id.column_menu).setOnClickListener {
            // Until columns have loaded the list is empty, so taps on the menu do nothing.
            if (subjectColumnList.size > 0) {
                // The callback is registered on `HomeColumnActivity` before the activity starts.
                // `onCountChanged` receives a tab index and moves the pager there; for example, a
                // count of 2 selects the third tab.
                HomeColumnActivity.setCallback(object : SubjectColumnListener {
                    override fun onSubjectColumnsLoaded(subjectColumns: MutableList<SubjectColumnBean>) {

                    }

                    override fun onCountChanged(count: Int) {
                        logE("选中的第 $count 个栏目")
                        requireView().findViewById<ViewPager>(R.id.viewpage)
                            .setCurrentItem(count)
                    }
                })
                // The list is cast to `Serializable` so it can travel as the "column_list" extra.
                startActivity(Intent(requireContext(), HomeColumnActivity::class.java).putExtra("column_list", subjectColumnList as java.io.Serializable))
            }
        }
        getSubjectColumn()
    }

    private fun initViewPage() {
        requireView().findViewById<ViewPager>(R.id.viewpage).adapter =
            object : FragmentPagerAdapter(
                childFragmentManager,
                BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
            ) {
                override fun getItem(position: Int): Fragment {
                    // The fragment type is chosen from `pageType`. Type 0 gives a course page with
                    // the column id under "url", 1 gives `PublicFragment`, 2 gives a video page,
                    // and 4 gives a web page. Type 3 never arrives here because those columns are
                    // filtered out before the adapter is built.
                    return when (subjectColumnList[position].pageType) {
                        0 -> {
                            PingPongCourseFragment().apply {
                                arguments = Bundle().apply {
                                    putString(
                                        "url",
                                        subjectColumnList[position].id
                                    )
                                }
                            }
                        }

                        1 -> {
                            PublicFragment().apply {
                                arguments = Bundle().apply {
                                    putString(
                                        "columnId",
                                        subjectColumnList[position].id
                                    )
                                    putString("title", subjectColumnList[position].name)
                                }

                            }
                        }

                        2 -> {
                            PublicVideoFragment().apply {
                                arguments = Bundle().apply {
                                    putString("url", subjectColumnList[position].id)
                                    putString("name", subjectColumnList[position].name)
                                }
                            }
                        }
                        // This is the only branch that passes `linkUrl` instead of the column id.
                        4 -> {
                            PubWebViewFragment().apply {
                                arguments = Bundle().apply {
                                    putString(
                                        "url",
                                        subjectColumnList[position].linkUrl
                                    )
                                }
                            }
                        }
                        else -> {
                            // Any `pageType` not matched above falls back to the same arguments as
                            // type 1.
                            PublicFragment().apply {
                                arguments = Bundle().apply {
                                    putString("columnId", subjectColumnList[position].id)
                                    putString("title", subjectColumnList[position].name)
                                }
                            }
                        }
                    }
                }


                override fun getCount(): Int {
                    return subjectColumnList.size
                }

                override fun getPageTitle(position: Int): CharSequence? {
                    return subjectColumnList[position].name
                }
            }

        // This must come after the adapter is assigned, because the tab strip builds its titles
        // from the adapter's `getPageTitle`.
        requireView().findViewById<SlidingTabLayout>(R.id.tabLayout)
            .setViewPager(requireView().findViewById(R.id.viewpage));
        // Setting the limit to the column count keeps every created page alive, so switching tabs
        // does not rebuild them. With `BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT`, only the visible
        // page is resumed.
        requireView().findViewById<ViewPager>(R.id.viewpage)
            .offscreenPageLimit = subjectColumnList.size
        requireView().findViewById<ViewPager>(R.id.viewpage).currentItem = 0
        // The first tab is styled by hand because the page listener is attached afterwards. The
        // guard applies the styling only when at least one tab exists.
        if (subjectColumnList.isNotEmpty()) {
            requireView().findViewById<SlidingTabLayout>(R.id.tabLayout).getTitleView(0)
                .typeface = Typeface.DEFAULT_BOLD
            requireView().findViewById<SlidingTabLayout>(R.id.tabLayout).getTitleView(0).textSize = 18.2f
        }

        requireView().findViewById<ViewPager>(R.id.viewpage).addOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                // Stops all video players on any page switch, so playback from the previous tab
                // does not continue.
                Jzvd.releaseAllVideos()
                // Every tab is restyled on each selection: the selected tab becomes 18.2 bold and
                // all others 15.4 normal. For example, selecting 1 of 3 tabs enlarges tab 1 and
                // resets tabs 0 and 2.
                for (k in 0 until requireView().findViewById<SlidingTabLayout>(R.id.tabLayout).tabCount) {

                    if (position == k) {
                        requireView().findViewById<SlidingTabLayout>(R.id.tabLayout).getTitleView(position).textSize =
                            18.2f
                        requireView().findViewById<SlidingTabLayout>(R.id.tabLayout).getTitleView(position).typeface =
                            Typeface.DEFAULT_BOLD
                    } else {
                        requireView().findViewById<SlidingTabLayout>(R.id.tabLayout).getTitleView(k).textSize =
                            15.4f
                        requireView().findViewById<SlidingTabLayout>(R.id.tabLayout).getTitleView(k).typeface =
                            Typeface.DEFAULT
                    }
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })
    }

    /**
     * Connectivity is checked first. When offline, no request is sent and the retry state is shown
     * at once. Otherwise the column endpoint is posted with body "0".
     */
    fun getSubjectColumn() {
        if (NetworkUtils.isNetworkAvailable(activity)) {
            HttpManager.postJsonAsync("https://api.newsapp.example/sport-api/column/getColumn", "0",
                object : ResultCallback<BaseData>() {
                    override fun onError(request: Request, exception: Exception) {

                        logE(exception)
                        // The response can arrive after the view is gone; `requireView` would then
                        // throw, so the callback returns early.
                        if (this@HomeSecondVersionFragment.view == null) return
                        requireView().findViewById<ProgressBar>(R.id.loading_progress).visibility =
                            View.GONE
                        requireView().findViewById<TextView>(R.id.loading_refresh).visibility =
                            View.VISIBLE
                        ToastUtils.showShort(R.string.no_net)
                    }

                    override fun onResponse(response: BaseData) {
                        if (this@HomeSecondVersionFragment.view == null) return
                        // Only code 200 counts as success. Any other code gets the same retry UI
                        // and toast as a network error, and the code is logged.
                        if (response.code == 200) {
                            requireView().findViewById<FrameLayout>(R.id.loading_layout).visibility =
                                View.GONE
                            val data = response.data
                            // `response.data` holds a JSON string that is parsed a second time
                            // into `SubjectColumnList`. The `!!` on the next line throws if that
                            // payload has no data list.
                            val SubjectColumnList: SubjectColumnList =
                                Gson().fromJson(
                                    data as String,
                                    SubjectColumnList::class.java
                                )
                            subjectColumnList = SubjectColumnList.data!!

                            // The live column is remembered by id and not shown as a tab
                            for (data in subjectColumnList) {
                                // If several pageType 3 columns exist, the id of the last one is
                                // kept, because each `put` overwrites the same key.
                                if (data.pageType == 3) {
                                    SPUtils.put(activity, "liveTabId", data.id)
                                }
                            }

                            // Rebuilt from the freshly parsed data rather than from the previous
                            // list, then handed to `initViewPage`.
                            subjectColumnList = SubjectColumnList.data!!.filter { it.pageType != 3 }.toMutableList()
                            initViewPage()


                        } else {

                            requireView().findViewById<ProgressBar>(R.id.loading_progress).visibility =
                                View.GONE
                            requireView().findViewById<TextView>(R.id.loading_refresh).visibility =
                                View.VISIBLE
                            ToastUtils.showShort(R.string.no_net)
                            logE(response.code.toString())
                        }
                    }
                })
        } else {

            // The offline path resets the loading UI exactly as a failed request does.
            requireView().findViewById<ProgressBar>(R.id.loading_progress).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.loading_refresh).visibility = View.VISIBLE
            ToastUtils.showShort(R.string.no_net)
        }
    }

    override fun onPause() {
        super.onPause()
        // Pauses the video that is currently playing when this fragment pauses.
        Jzvd.goOnPlayOnPause();
    }
}
