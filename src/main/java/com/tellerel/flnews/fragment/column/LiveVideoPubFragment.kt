/*
 * Shows the live-video column tabs, using a column id cached in SPUtils or first asking the server
 * for the top-level columns to find the one with pageType 3. That column's sub-columns get their
 * title copied from name, one fixed name is filtered out, and the raw JSON is cached under
 * liveTabList. ChannelDataHelper then picks the channels to show before ColumnPagerAdapter
 * receives them. initViewPage must run before any load, because channelHelper and adapter stay
 * null until it does.
 */
package com.tellerel.flnews.fragment.column

import android.view.View
import androidx.core.content.ContextCompat
import com.google.gson.Gson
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
import com.lzy.okgo.utils.HttpUtils
import com.trs.channellib.channel.channel.helper.ChannelDataHelper
import kotlinx.android.synthetic.main.fragment_live_video_pub.*
import okhttp3.Request

class LiveVideoPubFragment : LazyLoadBaseFragment(), ChannelDataHelper.ChannelDataRefreshListenter {

    private var channelHelper: ChannelDataHelper<SubjectColumnBean>? = null
    private var adapter: ColumnPagerAdapter? = null
    private var subjectColumnList: MutableList<SubjectColumnBean> = ArrayList()
    /**
     * Position reported by onChannelSeleted while the channel set was being updated; -1 until such
     * a callback arrives.
     */
    private var needShowPosition = -1
    override fun getContentViewRes(): Int {
        return R.layout.fragment_live_video_pub
    }

    private fun initViewPage() {
        // Binds the helper to the tab strip and to column_more as its switch view; tab must
        // already be found in the inflated layout for the non-null assertion to pass.
        channelHelper = ChannelDataHelper<SubjectColumnBean>(requireActivity(), this, tab!!).apply {
            setSwitchView(column_more)
        }
        // The adapter starts with the list object current at this moment, and later loads give it
        // new contents through setItems.
        adapter = ColumnPagerAdapter(childFragmentManager, subjectColumnList)
        vp_main?.adapter = adapter
        // tab选中页面标题颜色 未选中页面标题颜色
        tab.setTabTextColors(
            ContextCompat.getColor(
                activity!!,
                R.color.white
            ), ContextCompat.getColor(activity!!, R.color.white))
        // 关联ViewPager
        tab.setupWithViewPager(vp_main)

    }
    override fun onFragmentFirstVisible() {
        // The cast to String holds because the default is an empty string, and an empty value
        // means no live column id has been stored yet, so the column list is fetched first.
        val liveTabId = SPUtils.get(requireContext(), "liveTabId", "") as String
        initViewPage()
        if (liveTabId.isNullOrEmpty()){
            logE("liveTabId isEmpty")
            getObserver()
        }else{
            logE("liveTabId isNotEmpty")
            getSubjectColumn(liveTabId)
        }
        // The retry handler reuses the liveTabId read at first visibility, so after a failed first
        // attempt a retry still goes through getObserver; ClickThrottle drops rapid repeat taps.
        loading_refresh.setOnClickListener{
            if (ClickThrottle.isClickAllowed()){
                if (liveTabId.isNullOrEmpty()){
                    logE("liveTabId isEmpty")
                    getObserver()
                }else{
                    logE("liveTabId isNotEmpty")
                    getSubjectColumn(liveTabId)
                }
            }
        }
    }


    private fun loadLocalChannels() {
        // Reading the cache and parsing happen on a new thread; the adapter update is handed to
        // HttpUtils.runOnUiThread instead of running on this thread.
        Thread(Runnable {
            // Reads the JSON saved by getSubjectColumn; with nothing cached, the current
            // subjectColumnList goes to the helper unchanged.
            val liveTabList = SPUtils.get(activity!!, "liveTabList", "") as String
            if (liveTabList.isNotEmpty()) {
                val result = Gson().fromJson(liveTabList, SubjectColumnList::class.java)
                subjectColumnList = result.data!!
                //栏目的title
                for (columnBean in subjectColumnList) {
                    columnBean.title = columnBean.name
                }
                subjectColumnList =
                    subjectColumnList.filter { subjectColumn -> subjectColumn.name != "我的预约" }
                        .toMutableList()

            }
            // Channel selection runs on the worker thread, and only the list refill and adapter
            // update run on the UI thread.
            val channels = channelHelper?.getShowChannels(subjectColumnList)
            HttpUtils.runOnUiThread(object : Runnable {
                override fun run() {
                    subjectColumnList.clear()
                    if (channels != null) {
                        subjectColumnList.addAll(channels)
                    }
                    adapter?.setItems(subjectColumnList)
                }

            })

        }).start()
    }

    /**
     * Callback from ChannelDataHelper: with no update the pager jumps straight to the chosen
     * channel, and otherwise the position is only stored in needShowPosition.
     */
    override fun onChannelSeleted(update: Boolean, position: Int) {
        if (!update) {
            vp_main?.currentItem = position
        } else {
            needShowPosition = position
        }
    }

    /**
     * Rebuilds the tabs from the cached column JSON, not from the network.
     */
    override fun updateData() {
        loadLocalChannels()
    }


    /**
     * Posts "0" as the body to get the top-level columns; no network, a request error or any code
     * other than 200 all show the retry view and a toast.
     */
    private fun getObserver() {
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            loading_progress.visibility = View.GONE
            loading_refresh.visibility = View.VISIBLE
            ToastUtils.showShort(R.string.no_net)
            return
        }
        val url = "https://api.tellerel.com/sport-api/column/getColumn"
        val paramsObj = "0"
        HttpManager.postJsonAsync(url, paramsObj, object : ResultCallback<BaseData>(){
            override fun onError(request: Request, exception: Exception) {
                logE(exception)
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
                }else{
                    loading_layout.visibility = View.GONE

                    val toString = response.data as String
                    val result = Gson().fromJson(toString, SubjectColumnList::class.java)
                    for (columnBean in result.data!!) {
                        // Each column with pageType 3 is saved as liveTabId and starts its own
                        // sub-column request, so with several matches the last one saved stays in
                        // SPUtils.
                        if (columnBean.pageType==3){
                            SPUtils.put(activity, "liveTabId", columnBean.id)
                            getSubjectColumn(columnBean.id!!)
                        }
                    }

                }
            }

        })
    }
    /**
     * Same endpoint, with the column id as the body, returning that column's sub-columns; failures
     * are handled just as in getObserver.
     */
    fun getSubjectColumn(id: String) {
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            loading_progress.visibility = View.GONE
            loading_refresh.visibility = View.VISIBLE
            ToastUtils.showShort(R.string.no_net)
            return
        }
        val url = "https://api.tellerel.com/sport-api/column/getColumn"
        val paramsObj = id
        HttpManager.postJsonAsync(url, paramsObj, object : ResultCallback<BaseData>(){
            override fun onError(request: Request, exception: Exception) {
                logE(exception)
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
                }else{
                    loading_layout.visibility = View.GONE
                    val toString = response.data as String
                    val result = Gson().fromJson(toString, SubjectColumnList::class.java)
                    subjectColumnList = result.data!!
                    //栏目的title
                    for (columnBean in subjectColumnList) {
                        columnBean.title = columnBean.name
                    }
                    subjectColumnList =
                        subjectColumnList.filter { subjectColumn -> subjectColumn.name != "我的预约" }
                            .toMutableList()
                    //把数据缓存到本地
                    SPUtils.put(activity, "liveTabList", toString)
                    // The cached JSON is the unfiltered response, so loadLocalChannels repeats the
                    // title copy and the filter when it reads it back.
                    loadData(subjectColumnList)

                }
            }

        })
    }

    /**
     * Lets the helper pick the shown channels, then refills subjectColumnList in place and passes
     * it to the adapter; if channelHelper is null the list is left empty.
     */
    private fun loadData(result: List<SubjectColumnBean>) {
        val channels = channelHelper?.getShowChannels(result)
        subjectColumnList.clear()
        if (channels != null) {
            subjectColumnList.addAll(channels)
        }
        adapter?.setItems(subjectColumnList)

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
