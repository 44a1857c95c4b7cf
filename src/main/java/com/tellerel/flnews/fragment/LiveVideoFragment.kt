/*
 * Shows live-video channels as tabs over a ViewPager, loaded from a column endpoint. On first
 * visibility it reads a stored tab id. Without one, it requests the top-level columns with "0",
 * saves the id of each column whose pageType is 3, and then requests that column's children. The
 * child list is retitled, filtered and passed through ChannelDataHelper to choose the shown
 * channels, and only then bound to the pager and tab strip, so loadData has to run before
 * initViewPage. Both requests share the loading layout, whose refresh button repeats the same
 * lookup after a failure.
 */
package com.tellerel.flnews.fragment

import android.graphics.Typeface
import android.view.View
import androidx.viewpager.widget.ViewPager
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
import com.flyco.tablayout.SlidingTabLayout
import com.google.gson.Gson
import com.trs.channellib.channel.channel.helper.ChannelDataHelper
import kotlinx.android.synthetic.main.fragment_live_video.*
import okhttp3.Request

class LiveVideoFragment : LazyLoadBaseFragment(), ChannelDataHelper.ChannelDataRefreshListenter {

    /**
     * Built in both loadData and initViewPage, each time with this fragment as its listener; the
     * instance from initViewPage replaces the earlier one.
     */
    private var dataHelper: ChannelDataHelper<SubjectColumnBean>? = null
    internal var adapter: SubjectColumnPagerAdapter? = null
    /**
     * Set by onChannelSeleted when update is true; it stays -1 until then.
     */
    private var needShowPosition = -1
    //展示的频道列表集合
    private var subjectColumnList: MutableList<SubjectColumnBean> = ArrayList()

    //全部的频道集合
    private var allSubjectColumnList: MutableList<SubjectColumnBean> = ArrayList()

    /**
     * Needs subjectColumnList already filled by loadData, because the adapter and the page limit
     * are taken from it here.
     */
    private fun initViewPage() {

        dataHelper = ChannelDataHelper(requireActivity(), this, stl_main!!)
        dataHelper?.setSwitchView(column_more)
        adapter = SubjectColumnPagerAdapter(
            childFragmentManager
            , subjectColumnList)
        vp_main?.adapter = adapter
        stl_main?.setViewPager(vp_main)
        // Keeps every channel page alive instead of rebuilding it on swipe; for example, 6
        // channels give a limit of 6.
        vp_main?.offscreenPageLimit = subjectColumnList.size
        vp_main?.currentItem = 0
        // The listener is added only after currentItem is set, so the first tab gets its selected
        // style by hand here.
        stl_main?.getTitleView(0)?.typeface = Typeface.DEFAULT_BOLD
        stl_main?.getTitleView(0)?.textSize = 18.2f

        vp_main?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            // Restyles every tab on each change. For example, selecting position 2 of 4 makes tab
            // 2 18.2 and bold and sets tabs 0, 1 and 3 to 15.4 and plain.
            override fun onPageSelected(position: Int) {
                // Throws if stl_main is null.
                val tabCount = stl_main?.tabCount!!
                for (i in 0 until tabCount) {
                    if (position == i) {
                        stl_main?.getTitleView(position)?.let {
                            it.textSize = 18.2f
                            it.typeface = Typeface.DEFAULT_BOLD
                        }
                    } else {
                        stl_main?.getTitleView(i)?.let {
                            it.textSize = 15.4f
                            it.typeface = Typeface.DEFAULT
                        }
                    }
                }
            }

        })

    }


    override fun onFragmentFirstVisible() {

        // An empty string is the default, so a missing key leads to the top-level lookup.
        val liveTabId = SPUtils.get(requireContext(), "liveTabId", "") as String

        if (liveTabId.isEmpty()) {
            logE("liveTabId isEmpty")
            //请求接口
            getAllSubjectColumn()
        } else {
            logE("liveTabId isNotEmpty")
            //请求频道
            getSubjectColumn(liveTabId)
        }

        // liveTabId is captured once, so a retry keeps the first path even after
        // getAllSubjectColumn has stored an id in the meantime.
        loading_refresh.setOnClickListener {
            // Drops the click when ClickThrottle refuses it.
            if (!ClickThrottle.isClickAllowed()) {
                return@setOnClickListener
            }
            if (liveTabId.isEmpty()) {
                logE("liveTabId isEmpty")
                //请求接口
                getAllSubjectColumn()
            } else {
                logE("liveTabId isNotEmpty")
                //请求频道
                getSubjectColumn(liveTabId)
            }
        }

    }

    fun getAllSubjectColumn() {

        if (!NetworkUtils.isNetworkAvailable(activity)) {
            // Without a network, no request is made; the refresh button is shown instead of the
            // progress view.
            loading_progress.visibility = View.GONE
            loading_refresh.visibility = View.VISIBLE
            ToastUtils.showShort(R.string.no_net)
            return
        }

        HttpManager.postJsonAsync(
            "https://api.sportnews.example/sport-api/column/getColumn",
            "0",
            object : ResultCallback<BaseData>() {
                override fun onError(request: Request, exception: Exception) {
                    logE(exception)
                    // The callback can arrive after the view is gone, and the view lookups below
                    // would then fail.
                    if (view == null) return
                    loading_progress.visibility = View.GONE
                    loading_refresh.visibility = View.VISIBLE
                    ToastUtils.showShort(R.string.no_net)
                }

                override fun onResponse(response: BaseData) {
                    if (view == null) return
                    if (response.code == 200) {
                        loading_layout.visibility = View.GONE
                        // Expects data to be a JSON string with a non-null data list; otherwise
                        // the cast or the !! throws.
                        val data = response.data as String
                        val gson = Gson()
                        val columns = gson.fromJson(data, SubjectColumnList::class.java).data!!
                        // Every column with pageType 3 stores its id and starts its own fetch;
                        // with several matches, the last stored id stays in preferences.
                        columns.forEach {
                            if (it.pageType == 3) {

                                SPUtils.put(activity, "liveTabId", it.id)
                                getSubjectColumn(it.id!!)
                            }
                        }

                    } else {
                        loading_progress.visibility = View.GONE
                        loading_refresh.visibility = View.VISIBLE
                        ToastUtils.showShort(R.string.no_net)
                        logE(response.code.toString())
                    }

                }

            })
    }

    //刷新数据
    override fun updateData() {

        // Unlike the click handler, this reads the stored id again on each call.
        var liveTabId = SPUtils.get(requireContext(), "liveTabId", "") as String

        if (liveTabId.isEmpty()) {
            getAllSubjectColumn()
        } else {
            getSubjectColumn(liveTabId)
        }


        stl_main.notifyDataSetChanged()
    }

    fun getSubjectColumn(id: String) {

        if (!NetworkUtils.isNetworkAvailable(activity)) {
            loading_progress.visibility = View.GONE
            loading_refresh.visibility = View.VISIBLE
            ToastUtils.showShort(R.string.no_net)
            return
        }

        HttpManager.postJsonAsync(
            "https://api.sportnews.example/sport-api/column/getColumn",
            id,
            object : ResultCallback<BaseData>() {
                override fun onError(request: Request, exception: Exception) {
                    logE(exception)
                    if (view == null) return
                    loading_progress.visibility = View.GONE
                    loading_refresh.visibility = View.VISIBLE
                    ToastUtils.showShort(R.string.no_net)
                }

                override fun onResponse(response: BaseData) {
                    if (view == null) return
                    if (response.code == 200) {
                        loading_layout.visibility = View.GONE
                        val data = response.data as String
                        val gson = Gson()
                        // The list is replaced with a new object, so the adapter built earlier
                        // keeps the old list until initViewPage creates a new one.
                        subjectColumnList = gson.fromJson(data, SubjectColumnList::class.java).data!!
                        // Copies name into title on every item before the filter runs.
                        subjectColumnList.forEach { it.title = it.name }

                        subjectColumnList = subjectColumnList.filter {

                            it.name != "我的预约"
                        }.toMutableList()

                        // Both fields now point to the same list object, so the clear in loadData
                        // empties this one too and then refills it with the shown channels.
                        allSubjectColumnList = subjectColumnList

                        // Stores the raw response string, not the filtered list.
                        SPUtils.put(activity, "liveTabList", data)

                        loadData(subjectColumnList)
                        initViewPage()

                    } else {
                        loading_progress.visibility = View.GONE
                        loading_refresh.visibility = View.VISIBLE
                        ToastUtils.showShort(R.string.no_net)
                        logE(response.code.toString())
                    }
                }

            })

    }

    /**
     * Creates dataHelper and adapter again; initViewPage overwrites both right after.
     */
    private fun loadData(data: List<SubjectColumnBean>) {
        dataHelper = ChannelDataHelper<SubjectColumnBean>(requireActivity(), this, stl_main!!)
        dataHelper?.setSwitchView(column_more)
        adapter = SubjectColumnPagerAdapter(
            childFragmentManager
            , subjectColumnList
        )

        // Sets fix to 1 for items matching either name literal and to 0 for all others, before the
        // helper chooses the shown channels.
        for (channelsBean in data) {
            if ("热门直播" == channelsBean.name) {
                channelsBean.fix = 1
            } else if ("我的预约" == channelsBean.name) {
                channelsBean.fix = 1
            } else {
                channelsBean.fix = 0
            }
        }

        val showChannels: MutableList<SubjectColumnBean>? =
            dataHelper?.getShowChannels(data)

        // When called from getSubjectColumn, data is this same list, so showChannels has to be
        // taken before the clear. A null result leaves the list empty.
        subjectColumnList.clear()
        if (showChannels != null) {
            subjectColumnList.addAll(showChannels)
        }

    }

    /**
     * Without an update, it jumps straight to the chosen page; otherwise it only records the
     * position.
     */
    override fun onChannelSeleted(update: Boolean, posisiton: Int) {

        if (!update) {
            vp_main?.currentItem = posisiton
        } else {
            needShowPosition = posisiton
        }

    }

    override fun getContentViewRes(): Int {
        return R.layout.fragment_live_video;
    }

    /**
     * Adds nothing beyond the superclass behaviour.
     */
    override fun onDestroyView() {

        super.onDestroyView()
    }

}
