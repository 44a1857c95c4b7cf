/*
 * Shows a set of live columns as ViewPager pages, with a tab strip kept in sync with the pager. On
 * first visibility it reads a stored column id. If there is none, it requests the top-level
 * columns, picks the entry whose pageType is 3, stores its id and loads that column's children
 * through loadColumns. loadColumns caches the raw response under "liveTabList", filters it through
 * ChannelDataHelper.getShowChannels and refreshes the adapter and tabs. updateData rebuilds the
 * same view from that cache on a worker thread and then returns to the UI thread. initViewPage
 * must run before any load, because the load paths use the dataHelper and adapter it creates.
 */
package com.tellerel.flnews.fragment.column

import android.content.Intent
import android.graphics.Typeface
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.alibaba.fastjson.JSONObject
import com.blankj.utilcode.util.ToastUtils
import com.tellerel.flnews.R
import com.tellerel.flnews.activity.LiveColumnActivity
import com.tellerel.flnews.activity.listener.SubjectColumnsListener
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
import com.trs.channellib.channel.channel.helper.ChannelDataHelper
import kotlinx.android.synthetic.main.fragment_live_layout.*
import okhttp3.Request
import java.io.Serializable

/**
 * Implements the ChannelDataHelper listener so that channel selection and channel-data changes
 * come back into this fragment.
 */
class LiveFragment: LazyLoadBaseFragment(), ChannelDataHelper.ChannelDataRefreshListenter {
    /**
     * This is the list shared by the adapter, the column_more button and every load path.
     * loadColumns and loadColumnsFromCache reassign it to a freshly parsed list, and the refresh
     * steps then clear and refill it in place.
     */
    private var subjectColumnList: MutableList<SubjectColumnBean> = mutableListOf()
    override fun getContentViewRes(): Int = R.layout.fragment_live_layout
    /**
     * This stays null until initViewPage runs. While it is null, getShowChannels yields null, so
     * the refresh steps clear subjectColumnList and add nothing, leaving zero tabs.
     */
    private var dataHelper: ChannelDataHelper<SubjectColumnBean>? = null
    private var adapter: ColumnPagerAdapter? = null
    /**
     * Holds the position reported by onChannelSeleted while channel management is active.
     */
    private var currentPosition:Int = -1

    /**
     * Binds the helper to the tab strip and column_more, then attaches an adapter over the list as
     * it is at this moment.
     */
    private fun initViewPage() {
        dataHelper = ChannelDataHelper(
            requireActivity(),
            this, tab!!
        )

        dataHelper?.setSwitchView(column_more)

        adapter = ColumnPagerAdapter(activity?.supportFragmentManager, subjectColumnList)
        vp_main?.adapter = adapter
        tab?.setViewPager(vp_main)
        // At first visibility the list is still empty, so the limit is 0. ViewPager treats values
        // below 1 as its default of 1.
        vp_main.offscreenPageLimit = subjectColumnList.size
        vp_main?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                arg0: Int,
                arg1: Float,
                arg2: Int
            ) {
            }

            // Styles the tabs: the selected title is bold and all others are normal, all at 16sp.
            // For example, selecting page 2 of 4 bolds title 2 and unbolds titles 0, 1 and 3.
            override fun onPageSelected(arg0: Int) {
                val count = tab!!.tabCount
                for (i in 0 until count) {
                    if (arg0 == i) {
                        tab?.getTitleView(arg0)?.setTextSize(16f)
                        tab?.getTitleView(arg0)?.setTypeface(Typeface.DEFAULT_BOLD)
                    } else {
                        tab?.getTitleView(i)?.setTextSize(16f)
                        tab?.getTitleView(i)?.setTypeface(Typeface.DEFAULT)
                    }
                }
            }
        })
        vp_main?.currentItem = 0
    }
    override fun onFragmentFirstVisible() {
        // The id is read once here. The retry handler below captures this value, so after
        // getAllSubjectColumn has stored an id, a retry still takes the top-level path again.
        val id = SPUtils.get(requireContext(), "liveTabId", "") as String
        // This must precede the loads, because applyChannels calls adapter?.setItems and
        // dataHelper?.getShowChannels.
        initViewPage()
        if(id.isEmpty() == true){
            logE("liveTabId isEmpty")
            getAllSubjectColumn()
        }else{
            logE("liveTabId isNotEmpty")
            loadColumns(id)
        }
        // Retries whichever load path matched the stored id when the failure view was shown.
        loading_refresh.setOnClickListener {
            if(ClickThrottle.isClickAllowed()){
                if(id.isEmpty() == true){
                    logE("liveTabId isEmpty")
                    getAllSubjectColumn()
                }else{
                    logE("liveTabId isNotEmpty")
                    loadColumns(id)
                }
            }
        }
        column_more.setOnClickListener {
            // The management screen opens only once at least one column has loaded.
            if(subjectColumnList.size > 0){
                val locallist = SPUtils.get(activity!!, "LocalLiveColumn", "").toString()
                activity?.let { it1 ->
                    val intent = Intent()
                    intent.setClass(requireContext(), LiveColumnActivity::class.java)
                    // The list stored under "LocalLiveColumn" takes priority over the in-memory
                    // list, which is used only when that entry is empty.
                    if(locallist.length > 0){
                        val list: List<SubjectColumnBean> = JSONObject.parseArray(locallist, SubjectColumnBean::class.java)
                        intent.putExtra("column_list", list as Serializable)
                    }else{
                        intent.putExtra("column_list", subjectColumnList as Serializable)
                    }
                    it1.startActivity(intent)
                }
                // The callback is registered again on every click. A returned list replaces the
                // adapter, and a returned count is used as the page index to select.
                LiveColumnActivity.updateColumnCallback(object : SubjectColumnsListener {
                    override fun onSubjectColumnsLoaded(data: List<SubjectColumnBean>) {
                        updateAdapter(data)
                    }

                    override fun onCountChanged(count: Int) {
                        logE("选中的第 $count 个栏目")
                        vp_main.currentItem = count
                    }
                })
            }
        }
    }

    /**
     * Outside channel management the pager jumps to the position. Inside it, the position is only
     * recorded.
     */
    override fun onChannelSeleted(isChannelManage: Boolean, posisiton: Int) {
        if (!isChannelManage) {
            if (vp_main != null) {
                vp_main!!.currentItem = posisiton
            }
        } else {
            currentPosition = posisiton
        }
    }

    /**
     * Called by ChannelDataHelper and rebuilds the tabs from the cached column JSON rather than
     * from the network.
     */
    override fun updateData() {
        loadColumnsFromCache()
    }

    private fun getAllSubjectColumn(){
        // When offline it swaps the spinner for the retry button and skips the request.
        if(!NetworkUtils.isNetworkAvailable(activity)){
            loading_progress.visibility = View.GONE
            loading_refresh.visibility = View.VISIBLE
            ToastUtils.showShort(R.string.no_net)
            return
        }
        // A body of "0" asks the same endpoint that loadColumns uses for the top-level column
        // list.
        HttpManager.postJsonAsync(
            "https://api.newsapp.example/sport-api/column/getColumn",
            "0",
            object : ResultCallback<BaseData>() {
                override fun onError(request: Request, e: Exception) {
                    logE(e)
                    loading_progress.visibility = View.GONE
                    loading_refresh.visibility = View.VISIBLE
                    ToastUtils.showShort(R.string.no_net)

                }

                override fun onResponse(data: BaseData) {
                    if (data.code == 200) {
                        loading_layout.visibility = View.GONE
                        // The payload's data field is itself a JSON string, so it is parsed a
                        // second time with Gson.
                        val resultData = Gson().fromJson((data.data as String), SubjectColumnList::class.java)

                        // pageType 为 3 的栏目记为直播栏目并加载
                        resultData.data!!.forEach {
                            // Every pageType 3 entry stores its id and starts a request, so with
                            // several matches the last one stored wins. With none, the loading
                            // layout is hidden and no columns load.
                            if(it.pageType == 3){
                                SPUtils.put(activity, "liveTabId", it.id)
                                loadColumns(it.id!!)
                            }
                        }


                    } else {
                        // A non-200 code gets the same retry view and toast as a network error.
                        loading_progress.visibility = View.GONE
                        loading_refresh.visibility = View.VISIBLE
                        ToastUtils.showShort(R.string.no_net)

                        logE(data.code.toString())
                    }
                }
            }
        )
    }

    private fun loadColumnsFromCache() {
        // Reads preferences and filters channels off the main thread. All view work happens inside
        // runOnUiThread.
        Thread(Runnable {
            val localList =
                SPUtils.get(activity!!, "liveTabList", "") as String
            // With an empty cache, the current subjectColumnList is filtered as it is.
            if(localList.isNotEmpty() == true){
                val resultData = Gson().fromJson(localList, SubjectColumnList::class.java)
                subjectColumnList = resultData.data!!
                subjectColumnList.forEach {
                    it.title = it.name
                }
            }
            val showSubscribedChannels = dataHelper?.getShowChannels(
                subjectColumnList
            )

            com.lzy.okgo.utils.HttpUtils.runOnUiThread(object : Runnable {
                override fun run() {
                    // 先清除旧数据
                    subjectColumnList.clear()
                    // 再把新数据装进“购物车”
                    if (showSubscribedChannels != null) {
                        subjectColumnList.addAll(showSubscribedChannels)
                    }

                    // --- 下面就是给 ViewPager 更新数据的标准流程 ---
                    adapter = ColumnPagerAdapter(
                        activity?.supportFragmentManager,
                        subjectColumnList
                    )

                    // A new adapter is built on every rebuild instead of updating the existing
                    // one.
                    adapter?.setItems(subjectColumnList)

                    // 把我们创建或更新好的 adapter 设置给 ViewPager
                    this@LiveFragment.vp_main?.adapter = adapter
                    this@LiveFragment.vp_main.offscreenPageLimit = subjectColumnList.size
                    // 还需要通知 TabLayout 更新选项卡标题
                    this@LiveFragment.tab?.setViewPager(this@LiveFragment.vp_main)

                    // The current page's title becomes bold at 18.2sp. The page-change listeners
                    // restyle titles at 16sp on the next selection.
                    val numTabs = subjectColumnList.size
                    if (numTabs > 0) {
                        val firstTabPosition = vp_main.currentItem
                        tab.getTitleView(firstTabPosition).typeface =
                            Typeface.DEFAULT_BOLD

                        tab.getTitleView(firstTabPosition).setTextSize(
                            18.2f
                        )
                    }
                }
            })
        }).start()
    }

    /**
     * Replaces the adapter with the list returned from the management screen. subjectColumnList is
     * left unchanged.
     */
    private fun updateAdapter(newList: List<SubjectColumnBean>) {
        // 将新数据列表设置为Adapter的数据源
        adapter = ColumnPagerAdapter(activity?.supportFragmentManager, newList)
        adapter?.setItems(newList)

        // 通知 ViewPager 和 TabLayout 刷新UI
        vp_main?.adapter = adapter

        // Keeps every page alive, so switching tabs does not recreate fragments.
        vp_main.offscreenPageLimit = newList.size

        // 设置 TabLayout 与 ViewPager 的关联
        tab?.setViewPager(vp_main)

        val numTabs = newList.size
        if (numTabs > 0) {
            // The pager keeps its current index across the adapter swap, and the title at that
            // index is emphasised.
            val firstTabPosition = vp_main.currentItem
            tab.getTitleView(firstTabPosition).typeface =
                Typeface.DEFAULT_BOLD

            tab.getTitleView(firstTabPosition).setTextSize(
                18.2f
            )
        }
    }

    /**
     * Requests the child columns of the given id and shows them, reporting failure through the
     * retry view.
     */
    fun loadColumns(id:String){
        if(!NetworkUtils.isNetworkAvailable(activity)){
            loading_progress.visibility = View.GONE
            loading_refresh.visibility = View.VISIBLE
            ToastUtils.showShort(R.string.no_net)
            return
        }
        HttpManager.postJsonAsync(
            "https://api.newsapp.example/sport-api/column/getColumn",
            id,
            object : ResultCallback<BaseData>() {
                override fun onError(request: Request, e: Exception) {
                    logE(e)
                    loading_progress.visibility = View.GONE
                    loading_refresh.visibility = View.VISIBLE
                    ToastUtils.showShort(R.string.no_net)
                }

                override fun onResponse(data: BaseData) {
                    if (data.code == 200) {
                        loading_layout.visibility = View.GONE
                        // The name is copied into title for every column, so the tab strip shows
                        // the name.
                        val resultData = Gson().fromJson((data.data as String), SubjectColumnList::class.java)
                        subjectColumnList = resultData.data!!
                        subjectColumnList.forEach {
                            it.title = it.name
                        }
                        // The raw JSON string is cached so that loadColumnsFromCache can rebuild
                        // the tabs later without a request.
                        SPUtils.put(activity, "liveTabList", data.data)
                        applyChannels(subjectColumnList)
                    } else {
                        loading_progress.visibility = View.GONE
                        loading_refresh.visibility = View.VISIBLE
                        ToastUtils.showShort(R.string.no_net)

                        logE(data.code.toString())
                    }
                }
            }
        )
    }

    /**
     * Filters the list through the helper, refills subjectColumnList in place and refreshes the
     * existing adapter and tab strip.
     */
    private fun applyChannels(list:MutableList<SubjectColumnBean>){
        val showSubscribedChannels = dataHelper?.getShowChannels(list)

        // 先清除旧数据
        subjectColumnList.clear()
        // 再把新数据装进“购物车”
        if (showSubscribedChannels != null) {
            subjectColumnList.addAll(showSubscribedChannels)
        }

        // --- 下面就是给 ViewPager 更新数据的标准流程 ---
        adapter?.setItems(subjectColumnList)

        // Matches the page count so that every column page stays in memory.
        vp_main.offscreenPageLimit = subjectColumnList.size
        tab?.setViewPager(vp_main)

        // Index 0 is emphasised because the pager is reset to the first page at the end of this
        // method.
        if(subjectColumnList.size > 0){
            tab.getTitleView(0).setTypeface(Typeface.DEFAULT_BOLD)
            tab.getTitleView(0).setTextSize(16f)
        }

        // Each call adds a listener alongside the one from initViewPage. Both apply the same 16sp
        // bold/normal styling on selection.
        vp_main?.addOnPageChangeListener(object: ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                val count = tab!!.tabCount
                for (i in 0 until count) {
                    if (position == i) {
                        tab?.getTitleView(position)?.setTextSize(16f)
                        tab?.getTitleView(position)?.setTypeface(Typeface.DEFAULT_BOLD)
                    } else {
                        tab?.getTitleView(i)?.setTextSize(16f)
                        tab?.getTitleView(i)?.setTypeface(Typeface.DEFAULT)
                    }
                }
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })
        // Every successful load returns the pager to the first column.
        vp_main?.currentItem = 0
    }

    /**
     * Adds nothing beyond the superclass teardown.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
