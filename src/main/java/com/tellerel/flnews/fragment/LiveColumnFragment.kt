/*
 * Shows a tabbed pager of live columns, fetched from a network endpoint and possibly replaced by a
 * locally stored list. On first visibility it either looks up the live tab id (a column with
 * pageType 3) through getObserver and caches it in preferences, or uses the cached id directly.
 * loadColumnById then fetches that id's columns, and onFragmentVisible binds them to the ViewPager
 * and SlidingTabLayout. The column menu opens LiveColumnActivity with the current list and
 * registers a callback through which that screen sends back an edited list or a chosen position.
 * subjectColumnList and adapter are shared state replaced on each load or refresh, and the network
 * callbacks return early once the fragment's view is gone.
 */
package com.tellerel.flnews.fragment

import android.content.Intent
import android.graphics.Typeface
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import cn.jzvd.Jzvd
import com.alibaba.fastjson.JSONObject
import com.blankj.utilcode.util.ToastUtils
import com.tellerel.flnews.R
import com.tellerel.flnews.activity.LiveColumnActivity
import com.tellerel.flnews.activity.listener.SubjectColumnsListener
import com.tellerel.flnews.fragment.column.ColumnPagerAdapter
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

class LiveColumnFragment : LazyLoadBaseFragment() {

    /**
     * Columns currently bound to the pager; empty until loadColumnById succeeds, which keeps the
     * column menu inert until then.
     */
    private var subjectColumnList: MutableList<SubjectColumnBean> = mutableListOf()
    /**
     * Never updated in place; onFragmentVisible and refreshColumns each build a new one.
     */
    private var adapter: ColumnPagerAdapter? = null
    override fun getContentViewRes(): Int {
        return R.layout.fragment_home_second_version_layout
    }

    override fun onFragmentFirstVisible() {
        // The empty-string default means no live tab id has been cached yet.
        val tabID = SPUtils.get(requireContext(), "liveTabId", "") as String

        if (tabID.isEmpty()) {
            logE("liveTabId isEmpty")
            getObserver()
        }else {
            logE("liveTabId isNotEmpty")
            loadColumnById(tabID)
        }

        // tabID here is the value read when the fragment first became visible, so a retry takes
        // the same branch even if getObserver has stored an id since.
        requireView().findViewById<TextView>(R.id.loading_refresh).setOnClickListener {
            if (ClickThrottle.isClickAllowed()) {
                if (tabID.isEmpty()) {
                    logE("liveTabId isEmpty")
                    getObserver()
                }else {
                    logE("liveTabId isNotEmpty")
                    loadColumnById(tabID)
                }
            }
        }

        requireView().findViewById<ImageView>(R.id.column_menu).setOnClickListener {
            // Ignored until a load has filled the list, so the column screen is never opened with
            // nothing to show.
            if (subjectColumnList.size > 0) {
                // A stored local column list takes precedence over the network list, matching what
                // onFragmentVisible displays.
                val localHomeColumnString = SPUtils.get(activity!!, "LocalLiveColumn", "").toString()
                activity?.let { activity ->
                    Intent().apply {
                        setClass(requireContext(), LiveColumnActivity::class.java)
                        if (localHomeColumnString.isNotEmpty()) {
                            val localHomeColumnList = JSONObject.parseArray(localHomeColumnString, SubjectColumnBean::class.java)
                            putExtra("column_list", localHomeColumnList as Serializable)
                        }else {
                            putExtra("column_list", subjectColumnList as Serializable)
                        }
                    }.also { activity.startActivity(it) }

                }
                // Registered on each menu tap. An edited list comes back through refreshColumns,
                // and a picked index moves the pager directly.
                LiveColumnActivity.updateColumnCallback(object : SubjectColumnsListener {
                    override fun onSubjectColumnsLoaded(data: List<SubjectColumnBean>) {
                        refreshColumns(data)
                    }

                    override fun onCountChanged(currentPosition: Int) {
                        logE("选中的第 $currentPosition 个栏目")
                        requireView().findViewById<ViewPager>(R.id.viewpage).currentItem = currentPosition
                    }
                })
            }
        }
    }

    /**
     * Resolves the live tab id by posting "0" to the column endpoint. Each returned column with
     * pageType 3 has its id stored under liveTabId and is then loaded, so with several matches
     * each one is loaded and the last id stays stored. With no match, the loading layout is hidden
     * and nothing is loaded.
     */
    private fun getObserver() {
        if (NetworkUtils.isNetworkAvailable(activity)) {
            HttpManager.postJsonAsync("https://api.columns.example/sport-api/column/getColumn", "0", object : ResultCallback<BaseData>() {
                override fun onError(request: Request, exception: Exception) {
                    logE(exception)
                    // The response can arrive after the view is destroyed, and requireView would
                    // then throw, so the callback returns early.
                    if (this@LiveColumnFragment.view == null) return
                    // The failure state swaps the spinner for the retry text wired in
                    // onFragmentFirstVisible.
                    requireView().findViewById<ProgressBar>(R.id.loading_progress).visibility = View.GONE
                    requireView().findViewById<TextView>(R.id.loading_refresh).visibility = View.VISIBLE
                    ToastUtils.showShort(R.string.no_net)
                }
                override fun onResponse(response: BaseData) {
                    if (this@LiveColumnFragment.view == null) return
                    if (response.code == 200) {
                        requireView().findViewById<FrameLayout>(R.id.loading_layout).visibility = View.GONE
                        val data = response.data
                        // response.data must be a JSON string holding a SubjectColumnList; the
                        // cast throws for any other type.
                        val beans = Gson().fromJson(data as String, SubjectColumnList::class.java)
                        val columns = beans.data!!
                        for (column in columns) {
                            if (column.pageType == 3) {
                                SPUtils.put(activity, "liveTabId", column.id)
                                loadColumnById(column.id!!)
                            }
                        }

                    }else {
                        requireView().findViewById<ProgressBar>(R.id.loading_progress).visibility = View.GONE
                        requireView().findViewById<TextView>(R.id.loading_refresh).visibility = View.VISIBLE
                        ToastUtils.showShort(R.string.no_net)
                        logE("${response.code}")
                    }
                }
            })
        }else {
            // Offline, no request is made and the retry state is shown at once.
            requireView().findViewById<ProgressBar>(R.id.loading_progress).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.loading_refresh).visibility = View.VISIBLE
            ToastUtils.showShort(R.string.no_net)
        }
    }

    /**
     * Pauses the Jzvd player whenever the fragment leaves the foreground.
     */
    override fun onPause() {
        super.onPause()
        Jzvd.goOnPlayOnPause()
    }

    /**
     * Binds subjectColumnList to the pager. Example: the network returns 5 columns and
     * LocalLiveColumn holds 3. NetNewColumn receives the 5, and the pager shows the 3 with an
     * offscreen limit of 3.
     */
    private fun onFragmentVisible() {

        // 不管怎样，先存进去
        SPUtils.put(activity, "NetNewColumn", Gson().toJson(subjectColumnList))

        // Read after the save above, so NetNewColumn keeps the network list while a stored local
        // list replaces what is displayed.
        val localHomeColumnString = SPUtils.get(activity!!, "LocalLiveColumn", "").toString()
        if (localHomeColumnString.isNotEmpty()) {
            logE("localHomeColumnList 的值是$localHomeColumnString")
            subjectColumnList = JSONObject.parseArray(localHomeColumnString, SubjectColumnBean::class.java)
        }

        adapter = ColumnPagerAdapter(childFragmentManager, subjectColumnList)
        requireView().findViewById<ViewPager>(R.id.viewpage).adapter = adapter
        requireView().findViewById<SlidingTabLayout>(R.id.tabLayout).setViewPager(requireView().findViewById(R.id.viewpage))
        // An offscreen limit equal to the column count keeps every page alive, so switching tabs
        // does not recreate the pages.
        requireView().findViewById<ViewPager>(R.id.viewpage).offscreenPageLimit = subjectColumnList.size
        // The page listener is added after this, so selecting the first tab here does not run its
        // restyling.
        requireView().findViewById<ViewPager>(R.id.viewpage).currentItem = 0

        requireView().findViewById<ViewPager>(R.id.viewpage).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                // Stops any playing video, so a clip on the page being left does not keep playing.
                Jzvd.releaseAllVideos()
                // The selected title becomes 18.2 and bold, and every other title is reset to 15.4
                // and normal, so only one tab looks active.
                for (i in 0 until requireView().findViewById<SlidingTabLayout>(R.id.tabLayout).tabCount) {
                    if (position == i) {
                        requireView().findViewById<SlidingTabLayout>(R.id.tabLayout).getTitleView(position).textSize = 18.2f
                        requireView().findViewById<SlidingTabLayout>(R.id.tabLayout).getTitleView(position).typeface = Typeface.DEFAULT_BOLD
                    }else {
                        requireView().findViewById<SlidingTabLayout>(R.id.tabLayout).getTitleView(i).textSize = 15.4f
                        requireView().findViewById<SlidingTabLayout>(R.id.tabLayout).getTitleView(i).typeface = Typeface.DEFAULT
                    }

                }
            }

            override fun onPageScrollStateChanged(state: Int) {
            }

        })
    }

    /**
     * Applies a list edited in LiveColumnActivity by building a fresh adapter and rebinding the
     * pager and tab layout. The current tab is restyled only when the list has items, since
     * getTitleView needs an existing tab.
     */
    private fun refreshColumns(list: List<SubjectColumnBean>) {
        adapter = ColumnPagerAdapter(childFragmentManager, list)
        adapter?.setItems(list)
        requireView().findViewById<ViewPager>(R.id.viewpage)?.adapter = adapter
        requireView().findViewById<ViewPager>(R.id.viewpage).offscreenPageLimit = list.size
        requireView().findViewById<SlidingTabLayout>(R.id.tabLayout)?.setViewPager(requireView().findViewById(R.id.viewpage))
        if (list.size > 0) {
            val currentPosition = requireView().findViewById<ViewPager>(R.id.viewpage).currentItem
            requireView().findViewById<SlidingTabLayout>(R.id.tabLayout).getTitleView(currentPosition).typeface = Typeface.DEFAULT_BOLD
            requireView().findViewById<SlidingTabLayout>(R.id.tabLayout).getTitleView(currentPosition).textSize = 18.2f
        }
    }

    /**
     * Loads the columns for one tab id. On code 200 they replace subjectColumnList and are bound
     * through onFragmentVisible. Errors, other codes and a missing network all show the retry
     * state with a no-network toast.
     */
    fun loadColumnById(id: String) {
        if (NetworkUtils.isNetworkAvailable(activity)) {
            HttpManager.postJsonAsync("https://api.columns.example/sport-api/column/getColumn", id, object : ResultCallback<BaseData>() {
                override fun onError(request: Request, exception: Exception) {
                    logE(exception)
                    if (this@LiveColumnFragment.view == null) return
                    requireView().findViewById<ProgressBar>(R.id.loading_progress).visibility = View.GONE
                    requireView().findViewById<TextView>(R.id.loading_refresh).visibility = View.VISIBLE
                    ToastUtils.showShort(R.string.no_net)
                }
                override fun onResponse(response: BaseData) {
                    if (this@LiveColumnFragment.view == null) return
                    if (response.code == 200) {
                        requireView().findViewById<FrameLayout>(R.id.loading_layout).visibility = View.GONE
                        val data = response.data
                        val beans = Gson().fromJson(data as String, SubjectColumnList::class.java)
                        // Throws if the parsed payload has no data list.
                        subjectColumnList = beans.data!!
                        onFragmentVisible()
                    }else {
                        requireView().findViewById<ProgressBar>(R.id.loading_progress).visibility = View.GONE
                        requireView().findViewById<TextView>(R.id.loading_refresh).visibility = View.VISIBLE
                        ToastUtils.showShort(R.string.no_net)
                        logE("${response.code}")
                    }
                }
            })
        }else {
            requireView().findViewById<ProgressBar>(R.id.loading_progress).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.loading_refresh).visibility = View.VISIBLE
            ToastUtils.showShort(R.string.no_net)
        }
    }

    // 按 id 缓存查找到的 View
    private var viewCache: HashMap<Int, View>? = null
    /**
     * Returns a view by id from a map created on first use, searching the current view tree only
     * on a cache miss. A missing view or id returns null without caching, so a later call searches
     * again.
     */
    fun getCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = hashMapOf()
        }
        var view = viewCache!![id]
        if (view == null) {
            view = getView()?.findViewById(id) ?: return null
            viewCache!![id] = view
        }
        return view
    }

    fun clearViews() {
        viewCache?.clear()
    }

    /**
     * Clears the cache with the view, so entries never point into a discarded view hierarchy.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearViews()
    }
}
