/*
 * Loads the columns of the live tab and shows each one as a ViewPager page with a matching tab
 * strip. On first visibility it reads a cached tab id. Without one, it posts "0" to the column
 * endpoint, picks the entry whose pageType is 3, caches that id and requests its sub-columns. The
 * sub-column JSON is cached under "liveTabList", filtered through ChannelDataHelper and copied
 * into the shared subjectColumnList that backs the adapter. When the helper calls updateData, the
 * cached JSON is reread on a worker thread and the pager is rebuilt on the UI thread.
 */
package com.tellerel.flnews.fragment.column

import android.graphics.Typeface
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.blankj.utilcode.util.ToastUtils
import com.tellerel.flnews.R
import com.tellerel.flnews.fragment.LazyLoadBaseFragment
import com.tellerel.flnews.model.BaseData
import com.tellerel.flnews.model.SubjectColumnBean
import com.tellerel.flnews.model.SubjectColumnList
import com.tellerel.flnews.net.HttpManager
import com.tellerel.flnews.net.ResultCallback
import com.tellerel.flnews.utils.ClickThrottle
import com.tellerel.flnews.utils.NetworkUtils
import com.tellerel.flnews.utils.SPUtils
import com.tellerel.flnews.utils.logE
import com.google.gson.Gson
import com.lzy.okgo.utils.HttpUtils
import com.trs.channellib.channel.channel.helper.ChannelDataHelper
import kotlinx.android.synthetic.main.fragment_live_video_pub_fly.*
import okhttp3.Request

class LiveVideoPubFragmentFly : LazyLoadBaseFragment(), ChannelDataHelper.ChannelDataRefreshListenter {
    private var dataHelper: ChannelDataHelper<SubjectColumnBean>? = null
    private var adapter: ColumnPagerAdapter? = null
    /**
     * Holds the position passed to onChannelSeleted when update is true, instead of switching
     * pages right away.
     */
    private var needShowPosition = -1
    /**
     * Backs the pager adapter. getSubjectColumn and the no-argument loadData replace this
     * reference, while loadData(data) clears and refills it in place.
     */
    private var subjectColumnList: MutableList<SubjectColumnBean> = ArrayList()

    override fun onFragmentFirstVisible() {
        // Read once and captured by the retry listener below. A retry after getAllSubjectColumn
        // has cached an id still sees the empty value and repeats the full lookup.
        val liveTabId = SPUtils.instance.get(this@LiveVideoPubFragmentFly.requireContext(), "liveTabId", "") as String
        // Must run before any request so that dataHelper and adapter exist when loadData(data)
        // uses them.
        initViewPage()
        if (liveTabId.isEmpty()) {
            logE("liveTabId isEmpty")
            getAllSubjectColumn()
        } else {
            logE("liveTabId isNotEmpty")
            getSubjectColumn(liveTabId)
        }

        // The retry view is shown by every failure branch: no network, onError, or a non-200 code.
        loading_refresh.setOnClickListener {
            //在短时间内点击多次时，只执行第一次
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
    }

    // 查找直播栏目的 id，缓存后加载其子栏目
    private fun getAllSubjectColumn() {
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            loading_progress.setVisibility(View.GONE)
            loading_refresh.setVisibility(View.VISIBLE)
            ToastUtils.showShort(R.string.no_net)
            return
        }
        // "0" is posted as the body where getSubjectColumn posts a column id. The live entry is
        // then picked out of that response.
        val json = "0"
        HttpManager.postJsonAsync("https://api.news-app.example/sport-api/column/getColumn", json, object : ResultCallback<BaseData>() {
            override fun onError(request: Request, exception: Exception) {
                logE(exception)
                loading_progress.setVisibility(View.GONE)
                loading_refresh.setVisibility(View.VISIBLE)
                ToastUtils.showShort(R.string.no_net)
            }

            override fun onResponse(response: BaseData) {
                if (response.code == 200) {
                    loading_layout.setVisibility(View.GONE)
                    // The payload is itself a JSON string, so it is parsed a second time. The cast
                    // throws if data is not a String.
                    val string = response.data as String

                    val subjectColumns = Gson().fromJson(string, SubjectColumnList::class.java)
                    val filtered = subjectColumns.data!!
                    // Each pageType 3 item caches its id and starts a request. With two such
                    // items, the later id overwrites the cache and two requests run.
                    for (item in filtered) {
                        if (item.pageType == 3) {
                            //缓存直播TabId
                            SPUtils.instance.put(activity, "liveTabId", item.id)
                            getSubjectColumn(item.id!!)
                        }
                    }
                }
                else {
                    loading_progress.setVisibility(View.GONE)
                    loading_refresh.setVisibility(View.VISIBLE)
                    ToastUtils.showShort(R.string.no_net)
                    logE(response.code.toString())
                }
            }
        })
    }

    /**
     * Builds the helper around tab and column_more and an adapter over the still-empty list. The
     * offscreen limit here is 0, which ViewPager raises to its minimum of 1.
     */
    private fun initViewPage() {
        dataHelper = ChannelDataHelper<SubjectColumnBean>(requireActivity(), this, tab!!);
        dataHelper?.setSwitchView(column_more);
        adapter = ColumnPagerAdapter(getChildFragmentManager(), subjectColumnList);
        vp_main?.setAdapter(adapter);
        tab?.setViewPager(vp_main);
        vp_main.setOffscreenPageLimit(subjectColumnList.size);
        vp_main?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(i: Int, v: Float, i1: Int) {}
            // Selecting page 2 of 4 sets title 2 to bold 18.2 and titles 0, 1 and 3 to normal
            // 15.4.
            override fun onPageSelected(i: Int) {
                for (p in 0 until tab?.getTabCount()!!) {
                    if (i == p) {
                        val view = tab?.getTitleView(i)
                        view?.textSize = 18.2f
                        view?.typeface = Typeface.DEFAULT_BOLD
                    } else {
                        val view = tab?.getTitleView(p)
                        view?.textSize = 15.4f
                        view?.typeface = Typeface.DEFAULT
                    }
                }
            }
            override fun onPageScrollStateChanged(i: Int) {}
        })
        vp_main?.setCurrentItem(0)
    }

    /**
     * Rebuilds the pager from the "liveTabList" cache written by getSubjectColumn. Disk read, Gson
     * parsing and channel filtering run on a new thread, and view changes are posted to the UI
     * thread.
     */
    private fun loadData() {
        Thread(object : Runnable {
            override fun run() {
                val string = SPUtils.instance.get(activity!!, "liveTabList", "") as String
                // With an empty cache the current list is kept and filtered as it stands.
                if (string.length > 0) {
                    val subjectColumns = Gson().fromJson(string, SubjectColumnList::class.java)
                    this@LiveVideoPubFragmentFly.subjectColumnList = subjectColumns.data!!
                    for (item in subjectColumnList) {
                        item.setTitle(item.getName())
                    }
                }
                // Computed before the UI step clears subjectColumnList, since the filter reads
                // that same list.
                val cacheColumns = dataHelper?.getShowChannels(this@LiveVideoPubFragmentFly.subjectColumnList)
                HttpUtils.runOnUiThread(object : Runnable {
                    override fun run() {
                        subjectColumnList.clear()
                        if (cacheColumns != null) {
                            subjectColumnList.addAll(cacheColumns)
                        }
                        // A fresh adapter is created here, unlike loadData(data), which calls
                        // setItems on the existing one.
                        adapter = ColumnPagerAdapter(this@LiveVideoPubFragmentFly.getChildFragmentManager(), subjectColumnList)
                        adapter?.setItems(subjectColumnList)
                        vp_main?.setAdapter(adapter)
                        vp_main.setOffscreenPageLimit(subjectColumnList.size)
                        tab?.setViewPager(vp_main)
                        if (subjectColumnList.size > 0) {
                            // The current item is re-highlighted because the new adapter and
                            // setViewPager reset the title styles.
                            val currentItem = vp_main.getCurrentItem()
                            tab.getTitleView(currentItem).typeface = Typeface.DEFAULT_BOLD
                            tab.getTitleView(currentItem).textSize = 18.2f
                        }
                    }
                })
            }
        }).start()
    }

    override fun getContentViewRes(): Int {
        return R.layout.fragment_live_video_pub_fly
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * With update false, the pager jumps to the chosen column. With update true, only the position
     * is stored.
     */
    override fun onChannelSeleted(update: Boolean, posisiton: Int) {
        if (!update) {
            vp_main?.setCurrentItem(posisiton)
        } else {
            needShowPosition = posisiton
        }
    }

    /**
     * Called by ChannelDataHelper and answered from the local cache, without a network request.
     */
    override fun updateData() {
        loadData()
    }

    /**
     * Posts the column id as the request body. On code 200 it parses the sub-columns, copies each
     * name into the title and caches the raw JSON for the no-argument loadData. It then fills the
     * pager through loadData(data).
     */
    fun getSubjectColumn(id: String) {
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            loading_progress.setVisibility(View.GONE)
            loading_refresh.setVisibility(View.VISIBLE)
            ToastUtils.showShort(R.string.no_net)
            return
        }
        HttpManager.postJsonAsync("https://api.news-app.example/sport-api/column/getColumn", id, object : ResultCallback<BaseData>() {
            override fun onError(request: Request, exception: Exception) {
                logE(exception)
                loading_progress.setVisibility(View.GONE)
                loading_refresh.setVisibility(View.VISIBLE)
                ToastUtils.showShort(R.string.no_net)
            }

            override fun onResponse(response: BaseData) {
                if (response.code == 200) {
                    loading_layout.setVisibility(View.GONE)
                    val string = response.data as String
                    val subjectColumns = Gson().fromJson(string, SubjectColumnList::class.java)
                    subjectColumnList = subjectColumns.data!!
                    for (item in subjectColumnList) {
                        // Both parse paths set titles this way, so cached and fresh lists show the
                        // same labels.
                        item.setTitle(item.getName())
                    }

                    SPUtils.instance.put(this@LiveVideoPubFragmentFly.activity, "liveTabList", string)
                    loadData(subjectColumnList)
                } else {
                    loading_progress.setVisibility(View.GONE)
                    loading_refresh.setVisibility(View.VISIBLE)
                    ToastUtils.showShort(R.string.no_net)
                    logE(response.code.toString())
                }
            }
        })
    }

    /**
     * Filters the columns, refills the shared list, styles title 0 and returns to page 0. Each
     * call registers one more page listener, and each listener does the same restyling.
     */
    private fun loadData(data: MutableList<SubjectColumnBean>) {
        // Must run before the clear: getSubjectColumn passes subjectColumnList itself as data, so
        // clearing first would filter an empty list.
        val cacheColumns = dataHelper?.getShowChannels(data)
        subjectColumnList.clear()
        if (cacheColumns != null) {
            subjectColumnList.addAll(cacheColumns)
        }
        adapter?.setItems(subjectColumnList)
        // Keeps every column page alive. With 5 columns the limit is 5.
        vp_main.setOffscreenPageLimit(subjectColumnList.size)
        tab?.setViewPager(vp_main)
        if (subjectColumnList.size > 0) {
            // Title 0 is styled directly because setCurrentItem(0) below may not fire
            // onPageSelected when page 0 is already current.
            tab.getTitleView(0).typeface = Typeface.DEFAULT_BOLD
            tab.getTitleView(0).textSize = 18.2f
        }
        vp_main?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(i: Int, v: Float, i1: Int) {}

            override fun onPageSelected(i: Int) {
                for (p in 0 until tab?.getTabCount()!!) {
                    if (i == p) {
                        val view = tab?.getTitleView(i)
                        view?.textSize = 18.2f;
                        view?.typeface = Typeface.DEFAULT_BOLD;
                    } else {
                        val view = tab?.getTitleView(p)
                        view?.textSize = 15.4f;
                        view?.typeface = Typeface.DEFAULT;
                    }
                }
            }

            override fun onPageScrollStateChanged(i: Int) {}
        })
        vp_main?.setCurrentItem(0)
    }
}
