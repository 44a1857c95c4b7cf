/*
 * Loads a list of columns from the server and shows each one as a tab with its own page in a
 * ViewPager. On first visibility the fragment reads a cached live tab id from SPUtils. When none
 * is stored, getAllSubjectColumn fetches the root columns, caches the id of each column with
 * pageType 3 and passes it to getSubjectColumn. getSubjectColumn fetches that column's children,
 * drops one by name, caches the raw reply and calls initViewPage, which builds pages from
 * subjectColumnList and restyles tab titles as the selection changes. Every failure path hides the
 * progress bar, shows loading_refresh and toasts, and tapping loading_refresh reruns the same
 * load.
 */
package com.tellerel.flnews.fragment

import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.blankj.utilcode.util.ToastUtils
import com.tellerel.flnews.R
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
 * The fragment relies on LazyLoadBaseFragment calling onFragmentFirstVisible, and it builds its
 * view from getContentViewRes.
 */
class VideoFragment : LazyLoadBaseFragment() {
    /**
     * Holds the columns backing the pager, already filtered. The adapter reads it on every
     * getItem, getCount and getPageTitle call, so it must be assigned before initViewPage runs.
     */
    private var subjectColumnList: List<SubjectColumnBean> = java.util.ArrayList()
    /**
     * Set to the same filtered list as subjectColumnList after each successful child-column load.
     */
    private var allSubjectColumnList: List<SubjectColumnBean> = java.util.ArrayList()

    /**
     * Must run only after subjectColumnList is filled. Each call installs a fresh adapter, so the
     * tabs and pages match whatever list is current.
     */
    private fun initViewPage() {
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page's fragment reaches
        // RESUMED, and the others stop at STARTED. Pages are children of this fragment's child
        // FragmentManager.
        requireView().findViewById<ViewPager>(R.id.vp_main).adapter =
            object : FragmentStatePagerAdapter(this.getChildFragmentManager(), BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
                @Override
                override fun getItem(i: Int): Fragment {
                    // pageType picks the page: 0 is a banner, 2 is public video, 4 is a web view,
                    // and 1 or any other value is an article list. Only type 4 passes linkUrl; the
                    // others pass the column id ("columnId" for article lists, else "url").
                    return when (subjectColumnList[i].pageType) {
                        0 -> {
                            PingPongCourseFragment().apply {
                                arguments =
                                    Bundle().also { it.putString("url", subjectColumnList[i].id) }
                            }
                        }

                        // Only this branch also passes the column name, under "name".
                        2 -> {
                            PublicVideoFragment().apply {
                                arguments = Bundle().also {
                                    it.putString(
                                        "url",
                                        subjectColumnList[i].id
                                    )
                                    it.putString(
                                        "name",
                                        subjectColumnList[i].name
                                    )
                                }
                            }
                        }

                        // Type 1 and the else branch build identical PublicFragment pages, so an
                        // unknown pageType still shows an article list, not an error.
                        1 -> {
                            PublicFragment().apply {
                                arguments = Bundle().also {
                                    it.putString(
                                        "columnId",
                                        subjectColumnList[i].id
                                    )
                                    it.putString(
                                        "title",
                                        subjectColumnList[i].name
                                    )
                                }
                            }
                        }

                        // Passes linkUrl instead of id, so a type 4 column with no linkUrl gets a
                        // null "url" argument.
                        4 -> {
                            PubWebViewFragment().apply {
                                arguments = Bundle().also {
                                    it.putString(
                                        "url",
                                        subjectColumnList[i].linkUrl
                                    )
                                }
                            }
                        }

                        else -> {
                            PublicFragment().apply {
                                arguments = Bundle().also {
                                    it.putString(
                                        "columnId",
                                        subjectColumnList[i].id
                                    )
                                    it.putString(
                                        "title",
                                        subjectColumnList[i].name
                                    )
                                }
                            }
                        }
                    }
                }

                @Override
                override fun getCount(): Int {
                    // For example, a list of 5 columns gives 5 tabs. An empty list gives an empty
                    // pager, and the index-0 title calls below then find no title view.
                    return subjectColumnList.size
                }

                @Override
                override fun getPageTitle(i: Int): CharSequence? {
                    // SlidingTabLayout.setViewPager takes the tab labels from this method, so tab
                    // text is the column name.
                    return subjectColumnList[i].name
                }
            }
        // Must come after the adapter is set, because the tab layout builds its tabs from the
        // adapter's count and titles at this point.
        requireView().findViewById<SlidingTabLayout>(R.id.stl_main)
            ?.setViewPager(requireView().findViewById<ViewPager>(R.id.vp_main))
        requireView().findViewById<ViewPager>(R.id.vp_main)
            ?.setOffscreenPageLimit(subjectColumnList.size)
        requireView().findViewById<ViewPager>(R.id.vp_main)?.setCurrentItem(0)
        // onPageSelected does not fire for the initial page, so tab 0 gets the selected style,
        // bold at 18.2, by hand here.
        requireView().findViewById<SlidingTabLayout>(R.id.stl_main)?.getTitleView(0)?.setTypeface(Typeface.DEFAULT_BOLD)
        requireView().findViewById<SlidingTabLayout>(R.id.stl_main)?.getTitleView(0)?.setTextSize(18.2f)
        // Highlight the selected tab title, reset the others
        requireView().findViewById<ViewPager>(R.id.vp_main)?.addOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {

            override fun onPageScrollStateChanged(i: Int) {
            }

            override fun onPageScrolled(i: Int, f2: Float, i2: Int) {
            }

            override fun onPageSelected(i: Int) {
                // The `!!` throws if stl_main is missing from the layout, whereas the other
                // lookups in this listener use safe calls and silently skip.
                val intValue = requireView().findViewById<SlidingTabLayout>(R.id.stl_main)!!.getTabCount()
                for (i1 in 0 until intValue) {
                    // For example, selecting page 2 of 4 makes title 2 bold at 18.2, while titles
                    // 0, 1 and 3 become plain at 15.4.
                    if (i == i1) {
                        requireView().findViewById<SlidingTabLayout>(R.id.stl_main)?.getTitleView(i)
                            ?.setTextSize(18.2f)
                        requireView().findViewById<SlidingTabLayout>(R.id.stl_main)?.getTitleView(i)
                            ?.setTypeface(Typeface.DEFAULT_BOLD)
                    } else {
                        requireView().findViewById<SlidingTabLayout>(R.id.stl_main)?.getTitleView(i1)
                            ?.setTextSize(15.4f)
                        requireView().findViewById<SlidingTabLayout>(R.id.stl_main)?.getTitleView(i1)
                            ?.setTypeface(Typeface.DEFAULT)
                    }
                }
            }
        })
    }

    override fun onFragmentFirstVisible() {
        // SPUtils returns the default "" when nothing is cached, and the cast assumes a String was
        // stored under this key.
        val liveTabId = SPUtils.get(requireContext(), "liveTabId", "") as String
        if (liveTabId.isEmpty()) {
            logE("liveTabId isEmpty")
            getAllSubjectColumn()
        } else {
            logE("liveTabId isNotEmpty")
            getSubjectColumn(liveTabId)
        }
        // The retry handler reuses the liveTabId read above. If that value was empty, a retry goes
        // through getAllSubjectColumn again even when a later response has since cached an id.
        requireView().findViewById<TextView>(R.id.loading_refresh).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(view: View?) {
                // ClickThrottle gates rapid taps, so repeated taps cannot start overlapping
                // requests.
                if (ClickThrottle.isClickAllowed()) {
                    if (liveTabId.isEmpty()) {
                        logE("liveTabId isEmpty")
                        getAllSubjectColumn()
                    } else {
                        logE("liveTabId isNotEmpty")
                        getSubjectColumn(liveTabId)
                    }
                }
            }
        })
    }


    // Looks up the live tab id from the root columns, caches it and loads its sub-columns
    fun getAllSubjectColumn() {
        // With no network, the request is skipped and the retry view is shown at once.
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            requireView().findViewById<ProgressBar>(R.id.loading_progress).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.loading_refresh).visibility = View.VISIBLE
            ToastUtils.showShort(R.string.no_net)
            return
        }
        // Sends "0" as the body where getSubjectColumn sends a column id. The reply is scanned for
        // columns whose pageType is 3.
        HttpManager.postJsonAsync("https://api.newsapp.example/sport-api/column/getColumn", "0", object : ResultCallback<BaseData>() {
            override fun onError(request: Request, exception: Exception) {
                logE(exception)
                // The callback can arrive after the view is gone, and requireView would then
                // throw, so it returns early.
                if (view == null) return
                requireView().findViewById<ProgressBar>(R.id.loading_progress).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.loading_refresh).visibility = View.VISIBLE
                ToastUtils.showShort(R.string.no_net)
            }

            override fun onResponse(response: BaseData) {
                if (view == null) return
                if (response.code == 200) {
                    // The loading layout is hidden as soon as the code is 200, even when no
                    // pageType 3 column follows and nothing else loads.
                    requireView().findViewById<FrameLayout>(R.id.loading_layout).visibility =
                        View.GONE
                    // The data must be a JSON string here, or the cast throws. The `!!` below
                    // throws if the parsed list is null.
                    val result = response.data as String
                    val gson = Gson()
                    val subjectColumn = gson.fromJson(result, SubjectColumnList::class.java)
                    for (bean: SubjectColumnBean in subjectColumn.data!!) {
                        if (bean.pageType == 3) {
                            // The id is cached before loading, so later first-visible calls skip
                            // this lookup. If several columns have pageType 3, each one starts a
                            // load, and the last id cached stays stored.
                            SPUtils.put(activity, "liveTabId", bean.id)
                            getSubjectColumn(bean.id!!)
                        }

                    }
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
    }

    fun getSubjectColumn(id: String) {
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            requireView().findViewById<ProgressBar>(R.id.loading_progress).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.loading_refresh).visibility = View.VISIBLE
            ToastUtils.showShort(R.string.no_net)
            return
        }
        // Same endpoint as the root lookup, with the column id as the body, and the reply lists
        // that column's children.
        HttpManager.postJsonAsync("https://api.newsapp.example/sport-api/column/getColumn", id, object : ResultCallback<BaseData>() {
            override fun onError(request: Request, exception: Exception) {
                logE(exception)
                if (view == null) return
                requireView().findViewById<ProgressBar>(R.id.loading_progress).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.loading_refresh).visibility = View.VISIBLE
                ToastUtils.showShort(R.string.no_net)
            }

            override fun onResponse(response: BaseData) {
                if (view == null) return
                if (response.code == 200) {
                    requireView().findViewById<FrameLayout>(R.id.loading_layout).visibility =
                        View.GONE
                    val result = response.data as String
                    val gson = Gson()
                    val subjectColumn = gson.fromJson(result, SubjectColumnList::class.java)
                    // Copies name into title on every child before filtering.
                    subjectColumnList = subjectColumn.data!!
                    for(bean: SubjectColumnBean in subjectColumnList){
                        bean.title = bean.name
                    }
                    // Leave out the "我的预约" column
                    val liveTabListFilter: MutableList<SubjectColumnBean> = mutableListOf<SubjectColumnBean>()
                    // Only an exact name match is dropped. Every other column keeps its original
                    // order.
                    for (item in subjectColumnList) {
                        if (item.name == "我的预约") {
                        } else {
                            liveTabListFilter.add(item)
                        }
                    }
                    subjectColumnList = liveTabListFilter.toList()
                    allSubjectColumnList = subjectColumnList
                    // Caches the raw, unfiltered JSON, so the stored "liveTabList" still contains
                    // the excluded column.
                    SPUtils.put(activity, "liveTabList", result)
                    // Called last, because the adapter it builds reads the freshly filtered
                    // subjectColumnList.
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
    }

    override fun getContentViewRes(): Int {
        return R.layout.fragment_video
    }

    /**
     * Adds nothing beyond super, and pending HttpManager callbacks are not cancelled here. That is
     * why each callback checks view for null before touching widgets.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
