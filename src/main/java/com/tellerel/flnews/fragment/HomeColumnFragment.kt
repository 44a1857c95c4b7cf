/*
 * Builds the home screen's column tabs. On first visibility it wires the search, retry and
 * column-menu clicks and asks the server for the column list. A successful response stores the ids
 * of certain column types in SPUtils and drops the columns flagged as standalone. It then hands
 * the rest to initViewPage, which shows a locally saved list instead when one exists. The column
 * menu opens HomeColumnActivity and registers a callback through which that activity can rebuild
 * the tabs via updateColumn or jump to a tab. subjectColumnList is the shared state: the menu
 * click reads it, and the response handler and initViewPage rewrite it.
 */
package com.tellerel.flnews.fragment

import android.content.Intent
import android.graphics.Typeface
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.viewpager.widget.ViewPager
import cn.jzvd.Jzvd
import com.alibaba.fastjson.JSON
import com.blankj.utilcode.util.ToastUtils
import com.tellerel.flnews.R
import com.tellerel.flnews.activity.HomeColumnActivity
import com.tellerel.flnews.activity.SearchActivity
import com.tellerel.flnews.activity.listener.SubjectColumnListener
import com.tellerel.flnews.fragment.column.TypedColumnPagerAdapter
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
import java.io.Serializable

/**
 * 首页导航栏目
 */
class HomeColumnFragment : LazyLoadBaseFragment() {

    /**
     * Empty until the first successful response, which is why the column-menu click does nothing
     * before then; initViewPage may swap in the locally saved list, while updateColumn never
     * writes to it.
     */
    private var subjectColumnList: MutableList<SubjectColumnBean> = ArrayList()
    /**
     * Replaced by a newly built adapter in both initViewPage and updateColumn rather than updated
     * in place.
     */
    private var adapter: TypedColumnPagerAdapter? = null

    /**
     * Every step goes through requireView, so this must run while the view exists. The server list
     * is saved under "NetNewColumn" before the local override is read, so that key always holds
     * the filtered server list even when the local list is what gets shown.
     */
    private fun initViewPage() {
        requireView().findViewById<ImageView>(R.id.column_menu).visibility = View.VISIBLE
        SPUtils.put(activity, "NetNewColumn", Gson().toJson(subjectColumnList))
        // The stored value is turned into text by the template; when the key is missing, the given
        // default comes back and the server list stays in use.
        val localHomeColumnList = "${SPUtils.get(activity!!, "LocalHomeColumn", "")}"
        if (localHomeColumnList.isNotEmpty()) {
            logE("localHomeColumnList 的值是$localHomeColumnList")
            subjectColumnList = JSON.parseArray(localHomeColumnList, SubjectColumnBean::class.java)
        }
        adapter = TypedColumnPagerAdapter(activity?.supportFragmentManager, subjectColumnList)
        requireView().findViewById<ViewPager>(R.id.viewpage).adapter = adapter
        requireView().findViewById<SlidingTabLayout>(R.id.tabLayout)
            .setViewPager(requireView().findViewById<ViewPager>(R.id.viewpage))
        // Keeps every column page alive instead of only neighbours; with 6 columns the pager
        // retains all 6 fragments.
        requireView().findViewById<ViewPager>(R.id.viewpage).offscreenPageLimit =
            subjectColumnList.size
        requireView().findViewById<ViewPager>(R.id.viewpage).currentItem = 0
        // getTitleView(0) needs at least one tab, so the first tab is bolded only for a non-empty
        // list; later selections are styled by the listener below.
        if (subjectColumnList.isNotEmpty()) {
            requireView().findViewById<SlidingTabLayout>(R.id.tabLayout).getTitleView(0).typeface =
                Typeface.DEFAULT_BOLD
            requireView().findViewById<SlidingTabLayout>(R.id.tabLayout).getTitleView(0).textSize = 16f
        }
        requireView().findViewById<ViewPager>(R.id.viewpage).addOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                // Stops any Jzvd video on leaving a column, because the other pages stay alive off
                // screen.
                Jzvd.releaseAllVideos()
                // Makes only the selected tab bold and resets every other one to the default
                // typeface; selecting position 2 of 4 bolds tab 2 and resets tabs 0, 1 and 3.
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

    /**
     * Runs once on first visibility, so the listeners are attached and the initial request is made
     * once per view; later requests come from the retry button.
     */
    override fun onFragmentFirstVisible() {
        //搜索页面
        requireView().findViewById<LinearLayoutCompat>(R.id.search_layout).setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(v: View) {
                    activity?.let {
                        val intent = Intent()
                        intent.setClass(requireContext(), SearchActivity::class.java)
                        it.startActivity(intent)
                    }
                }
            }
        )

        //防抖
        requireView().findViewById<TextView>(R.id.loading_refresh).setOnClickListener {
            // Asks again only when ClickThrottle allows the click, limiting rapid repeated taps on
            // the retry button.
            if (ClickThrottle.isClickAllowed()) {
                getSubjectColumn()
            }
        }

        requireView().findViewById<ImageView>(R.id.column_menu).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Before any columns have loaded, the menu does nothing.
                if (subjectColumnList.size > 0) {

                    // The editor receives the locally saved column list when one exists, otherwise
                    // the current list; either way it is passed as a Serializable extra under
                    // "column_list".
                    val value = SPUtils.get(activity!!, "LocalHomeColumn", "")
                    val localhomeColumn = "$value"
                    activity?.let {
                        val intent = Intent()
                        intent.setClass(requireContext(), HomeColumnActivity::class.java)
                        if (localhomeColumn.isNotEmpty()) {
                            val testBeans: List<SubjectColumnBean> = JSON.parseArray(
                                localhomeColumn, SubjectColumnBean::class.java
                            )
                            intent.putExtra(
                                "column_list",
                                testBeans as Serializable
                            )
                        } else {
                            intent.putExtra("column_list", subjectColumnList as Serializable)
                        }
                        it.startActivity(intent)
                    }

                    // The callback is set on HomeColumnActivity at class level after starting it,
                    // and a new one replaces it on every menu tap.
                    HomeColumnActivity.setCallback(object : SubjectColumnListener {

                        override fun onSubjectColumnsLoaded(data: MutableList<SubjectColumnBean>) {
                            updateColumn(data)
                        }

                        override fun onCountChanged(centerValue: Int) {
                            logE("选中的第 $centerValue 个栏目")
                            // Switches the pager to the column index the activity reports.
                            requireView().findViewById<ViewPager>(R.id.viewpage).currentItem = centerValue
                        }
                    })
                }
            }
        })

        getSubjectColumn()

    }

    /**
     * Loads the columns asynchronously. When offline, it skips the request and shows the retry
     * button and a no-network toast. Both callbacks check view first because the reply can arrive
     * after the view is gone, when requireView would throw.
     */
    fun getSubjectColumn() {
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            requireView().findViewById<ProgressBar>(R.id.loading_progress).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.loading_refresh).visibility = View.VISIBLE
            ToastUtils.showShort(R.string.no_net)
            return
        }
        val url = "https://api.sports.example/sport-api/column/getColumn"
        HttpManager.postJsonAsync(url, "0", object : ResultCallback<BaseData>() {

            override fun onError(request: Request, exception: Exception) {
                logE(exception)
                if (view == null) return
                requireView().findViewById<ProgressBar>(R.id.loading_progress).visibility =View.GONE
                requireView().findViewById<TextView>(R.id.loading_refresh).visibility = View.VISIBLE
                ToastUtils.showShort(R.string.no_net)
            }

            override fun onResponse(response: BaseData) {
                if (view == null) return
                if (response.code == 200) {
                    requireView().findViewById<FrameLayout>(R.id.loading_layout).visibility = View.GONE
                    val gson = Gson()
                    // response.data carries JSON text, so it is decoded a second time with Gson
                    // into SubjectColumnList; the cast requires data to be a String.
                    val subjectColumnList = gson.fromJson(response.data as String, SubjectColumnList::class.java)
                    // The unfiltered list is assigned first so the id scans below also see the
                    // standalone columns that are removed afterwards; data!! requires the parsed
                    // list to be present.
                    this@HomeColumnFragment.subjectColumnList = subjectColumnList.data!!
                    for (value in this@HomeColumnFragment.subjectColumnList) {
                        // Every pageType 3 column writes the same "liveTabId" key, in list order.
                        if (value.pageType == 3) {
                            SPUtils.put(activity, "liveTabId", value.id)
                        }
                    }

                    for (value in this@HomeColumnFragment.subjectColumnList) {
                        // Unlike the live id, the video and youyue ids need both a pageType and an
                        // exact name match.
                        if (value.pageType == 2 && value.name == "视频") {
                            SPUtils.put(activity, "videoTabId", value.id)
                        }
                    }

                    for (value in this@HomeColumnFragment.subjectColumnList) {
                        if (value.pageType == 5 && value.name == "有约") {
                            SPUtils.put(activity, "youyueTabId", value.id)
                        }
                    }

                    // Drops columns of pageType 3, 2 or 5 whose isAlone is 1, whose ids were
                    // stored above; YouYueTabFragment reads "youyueTabId". For example,
                    // [A(pageType 1), B(pageType 3, isAlone 1), C(pageType 2, isAlone 0)] becomes
                    // [A, C].
                    this@HomeColumnFragment.subjectColumnList =
                        subjectColumnList.data!!.filterNot { it.pageType == 3 && it.isAlone == 1 }
                            .filterNot { it.pageType == 2 && it.isAlone == 1 }
                            .filterNot { it.pageType == 5 && it.isAlone == 1 }.toMutableList()

                    // Builds the tabs from the filtered list, unless a locally saved list
                    // overrides it.
                    initViewPage()
                } else {
                    // Any code other than 200 gets the same retry UI and toast as a network
                    // failure; the code is only logged.
                    requireView().findViewById<ProgressBar>(R.id.loading_progress).visibility = View.GONE
                    requireView().findViewById<TextView>(R.id.loading_refresh).visibility = View.VISIBLE
                    ToastUtils.showShort(R.string.no_net)
                    logE(response.code.toString())
                }
            }
        })
    }

    override fun onPause() {
        super.onPause()
        // Pauses Jzvd playback when the fragment leaves the foreground.
        Jzvd.goOnPlayOnPause()
    }

    /**
     * Applies a list returned by HomeColumnActivity. Unlike initViewPage, it neither stores the
     * list in subjectColumnList nor adds a page-change listener. Once the new adapter is set, it
     * bolds whichever tab the pager then reports as current, and only for a non-empty list.
     */
    private fun updateColumn(data: MutableList<SubjectColumnBean>) {
        adapter = TypedColumnPagerAdapter(activity?.supportFragmentManager, data)
        adapter?.setItems(data)
        requireView().findViewById<ViewPager>(R.id.viewpage).adapter = adapter
        requireView().findViewById<ViewPager>(R.id.viewpage).offscreenPageLimit = data.size
        requireView().findViewById<SlidingTabLayout>(R.id.tabLayout)
            .setViewPager(requireView().findViewById<ViewPager>(R.id.viewpage))

        if (data.size > 0) {
            val currentItem = requireView().findViewById<ViewPager>(R.id.viewpage).currentItem
            requireView().findViewById<SlidingTabLayout>(R.id.tabLayout).getTitleView(currentItem).typeface =
                Typeface.DEFAULT_BOLD
            requireView().findViewById<SlidingTabLayout>(R.id.tabLayout).getTitleView(currentItem).textSize = 16f
        }
    }

    /**
     * The layout must contain every view id looked up in this fragment.
     */
    override fun getContentViewRes(): Int {
        return R.layout.fragment_home_second_version_layout
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
