/*
 * Loads live and video channel columns from a remote endpoint, shows them as ViewPager tabs and
 * caches the raw JSON in shared preferences. On first visibility it builds the pager and tab
 * helper, then either fetches the root column list to find and store the entry with pageType 3, or
 * fetches that stored id's columns directly. Fetched columns get title copied from name and lose
 * the entry named "我的预约". ChannelDataHelper then picks the shown channels before the adapter
 * refreshes. When the helper reports channel changes, the cache is re-read on a background thread
 * and the adapter refreshed on the UI thread.
 */
package com.tellerel.flnews.fragment

import android.view.View

import com.blankj.utilcode.util.ToastUtils
import com.tellerel.flnews.R
import com.tellerel.flnews.fragment.adapter.SubjectColumnPagerAdapter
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
import kotlinx.android.synthetic.main.fragment_live_video_column.*

import okhttp3.Request

class LiveVideoFragmentColumn : LazyLoadBaseFragment(),
    ChannelDataHelper.ChannelDataRefreshListenter {

    internal var adapter: SubjectColumnPagerAdapter? = null
    /**
     * Set by onChannelSeleted when the channel order was updated; -1 means no position recorded.
     */
    private var needShowPosition = -1;//用户重新选择顺序后的频道位置
    /**
     * Backing list handed to the adapter; loads reassign or clear and refill it, then push it back
     * with setColumns.
     */
    private var subjectColumnList: MutableList<SubjectColumnBean> = mutableListOf()
    private var dataHelper: ChannelDataHelper<SubjectColumnBean>? = null


    private fun initViewPage() {
        // Must run before any load, since dataHelper and adapter stay null until here and the
        // loads then silently do nothing.
        dataHelper = ChannelDataHelper(requireActivity(), this, tab!!)
        //设置侧边栏的更多选项按钮
        dataHelper?.switchView = column_more


        adapter = SubjectColumnPagerAdapter(
            childFragmentManager,
            subjectColumnList
        )
        vp_main?.adapter = adapter

        tab.setupWithViewPager(vp_main)



    }

    //从缓存读取频道列表并刷新
    private fun loadData() {
        // Prefs read and JSON parsing run off the main thread; only the adapter update is posted
        // back to the UI thread.
        Thread(Runnable {
            val tabList = SPUtils.instance.get(activity!!, "liveTabList", "") as String
            // With no cache, subjectColumnList keeps its current contents and is still passed to
            // the helper below.
            if (tabList.isNotEmpty()) {
                val columnList = Gson().fromJson(tabList, SubjectColumnList::class.java)
                subjectColumnList = columnList.data!!
                subjectColumnList.forEach {
                    it.title = it.name
                }

                // Filtered copy: every column except the one named "我的预约" is kept.
                val temp: MutableList<SubjectColumnBean> = mutableListOf()
                subjectColumnList.forEach {
                    if (it.name != "我的预约") {
                        temp.add(it)
                    }
                }

                subjectColumnList = temp



            }


            //获取当前的回显数据并显示
            val listTemp = dataHelper?.getShowChannels(subjectColumnList)
            // listTemp is computed before this post, so clearing subjectColumnList here cannot
            // affect it.
            HttpUtils.runOnUiThread(Runnable {
                subjectColumnList.clear()
                listTemp?.let {
                    subjectColumnList.addAll(listTemp)
                }
                adapter?.setColumns(subjectColumnList)
                adapter?.notifyDataSetChanged()
            })
        }).start()
    }

    override fun onFragmentFirstVisible() {
        // Read once; the retry listener below reuses this captured value, so an empty id keeps
        // retrying through getAllSubjectColumn even after an id is saved.
        val channelId = SPUtils.instance.get(requireContext(), "liveTabId", "") as String


        initViewPage()

        if (channelId.isEmpty()) {
            logE("liveTabId isEmpty")
            getAllSubjectColumn()
        } else {
            logE("liveTabId isNotEmpty")
            //频道更新
            getSubjectColumn(channelId)
        }

        // Retry button shown after failures; ClickThrottle drops rapid repeat taps.
        loading_refresh.setOnClickListener {
            if (ClickThrottle.isClickAllowed()) {
                if (channelId.isEmpty()) {
                    logE("liveTabId isEmpty")
                    getAllSubjectColumn()
                } else {
                    logE("liveTabId isNotEmpty")
                    //频道更新
                    getSubjectColumn(channelId)
                }
            }
        }

    }

    //加载首页里的直播/视频tab
    fun getAllSubjectColumn() {
        // Offline: hide the spinner and show the retry button instead of sending a request.
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            loading_progress.visibility = View.GONE
            loading_refresh.visibility = View.VISIBLE

            ToastUtils.showShort(R.string.no_net)
            return
        }
        // Body "0" asks getColumn for the top-level column list, searched below for the live tab.
        HttpManager.postJsonAsync(
            "https://api.newsapp.example/sport-api/column/getColumn",
            "0",
            object : ResultCallback<BaseData>() {

                override fun onError(request: Request, e: java.lang.Exception) {
                    logE(e)

                    loading_progress.visibility = View.GONE
                    loading_refresh.visibility = View.VISIBLE
                    ToastUtils.showShort(R.string.no_net)

                }

                override fun onResponse(response: BaseData) {
                    // Any code other than 200 is treated like a network failure and shows the
                    // retry button.
                    if (response.code != 200) {
                        loading_progress.visibility = View.GONE
                        loading_refresh.visibility = View.VISIBLE
                        ToastUtils.showShort(R.string.no_net)
                        logE(response.code.toString())
                        return
                    }
                    // The loading layout is hidden before parsing, so a response with no pageType
                    // 3 entry leaves an empty pager and no retry button.
                    loading_layout.visibility = View.GONE

                    val result = response.data as String
                    val subjectColumnList = Gson().fromJson(result, SubjectColumnList::class.java)
                    val id = subjectColumnList.data!!
                    //循环id，找到 "pageType": 3的那个
                    id.forEach {
                        // Each matching entry saves its id and starts a fetch; with several
                        // matches the last saved id stays in prefs.
                        if (it.pageType == 3) {
                            SPUtils.instance.put(activity, "liveTabId", it.id)
                            getSubjectColumn(it.id!!)
                        }
                    }


                }
            })


    }

    override fun getContentViewRes(): Int {
        return R.layout.fragment_live_video_column
    }

    /**
     * update false jumps to the chosen tab now; true only records the position.
     */
    override fun onChannelSeleted(update: Boolean, posisiton: Int) {
        if (!update) {

            vp_main?.currentItem = posisiton
        } else {
            needShowPosition = posisiton
        }
    }

    /**
     * 频道数据变化后，从缓存重新加载并刷新
     */
    override fun updateData() {
        // Reloads from the cached JSON that getSubjectColumn saved.
        loadData()
    }

    fun getSubjectColumn(id: String) {

        if (!NetworkUtils.isNetworkAvailable(activity)) {
            loading_progress.visibility = View.GONE
            loading_refresh.visibility = View.VISIBLE

            ToastUtils.showShort(R.string.no_net)
            return
        }

        HttpManager.postJsonAsync(
            "https://api.newsapp.example/sport-api/column/getColumn",
            id,
            object : ResultCallback<BaseData>() {

                override fun onError(request: Request, e: java.lang.Exception) {
                    logE(e)

                    loading_progress.visibility = View.GONE
                    loading_refresh.visibility = View.VISIBLE
                    ToastUtils.showShort(R.string.no_net)

                }

                override fun onResponse(response: BaseData) {
                    if (response.code != 200) {
                        loading_progress.visibility = View.GONE
                        loading_refresh.visibility = View.VISIBLE
                        ToastUtils.showShort(R.string.no_net)
                        logE(response.code.toString())
                        return
                    }
                    loading_layout.visibility = View.GONE


                    val result = response.data as String
                    val subjectColumnList = Gson().fromJson(result, SubjectColumnList::class.java)
                    val list = subjectColumnList.data

                    // Throws if the response has no data list.
                    this@LiveVideoFragmentColumn.subjectColumnList = list!!

                    // Tabs display title, so it is copied from name for each column.
                    this@LiveVideoFragmentColumn.subjectColumnList.run {
                        forEach {
                            it.title = it.name
                        }


                    }

                    // Same "我的预約" filter as in loadData(), applied to fresh network data.
                    val temp: MutableList<SubjectColumnBean> = mutableListOf()
                    this@LiveVideoFragmentColumn.subjectColumnList.run {
                        forEach {
                            if (it.name != "我的预约") {
                                temp.add(it)
                            }
                        }
                    }
                    this@LiveVideoFragmentColumn.subjectColumnList = temp


                    // The unfiltered JSON is cached; loadData() reapplies the title copy and
                    // filter when reading it.
                    SPUtils.instance.put(activity, "liveTabList", result)


                    // Passes subjectColumnList itself, so the overload below gets the same list it
                    // later clears.
                    loadData(this@LiveVideoFragmentColumn.subjectColumnList)

                }
            })
    }


    private fun loadData(data: List<SubjectColumnBean>) {

        // Shown channels are computed before clear() because data may be subjectColumnList itself,
        // which clear() empties.
        val channels = dataHelper?.getShowChannels(data)
        subjectColumnList.clear()
        channels?.let {
            subjectColumnList.addAll(channels)
        }

        adapter?.setColumns(subjectColumnList)
        adapter?.notifyDataSetChanged()

    }


}
