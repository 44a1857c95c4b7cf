/*
 * Shows a set of column pages in a swipeable pager under a scrolling tab strip, filled from the
 * server or from JSON saved in shared preferences. When the fragment first becomes visible it
 * builds the pager and the tab navigator, then uses a stored "liveTabId" if there is one;
 * otherwise it fetches the top-level columns to find that id and store it. The sub-column response
 * is kept as raw JSON under "liveTabList". The network path and the channel-helper refresh both
 * end the same way: they refill subjectColumnList, pass it to the pager adapter, and rebuild and
 * re-bind the indicator navigator so that titles and pages match.
 */
package com.tellerel.flnews.fragment.column

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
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
import kotlinx.android.synthetic.main.fragment_live_video_pub_magic.*
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ClipPagerTitleView
import okhttp3.Request

/**
 * Acts as the ChannelDataHelper listener, so the helper can report a channel selection through
 * onChannelSeleted and ask for a rebuild through updateData.
 */
class LiveVideoPubFragmentMagic : LazyLoadBaseFragment(),ChannelDataHelper.ChannelDataRefreshListenter{
    /**
     * Backing list for the pager adapter and for every navigator adapter built here; some paths
     * reassign the property and others clear and refill it in place, so the navigators read the
     * property on each call rather than keeping their own copy.
     */
    private var subjectColumnList = mutableListOf<SubjectColumnBean>()

    /**
     * Set by onChannelSeleted only when the selection came with an update; -1 until then.
     */
    private var needShowPosition = -1
    /**
     * Null until initViewPage runs, so the ?. calls in both loadData methods do nothing before
     * that.
     */
    private var dataHelper: ChannelDataHelper<SubjectColumnBean>? = null
    private var adapter: ColumnPagerAdapter? = null

    override fun getContentViewRes(): Int {
        return R.layout.fragment_live_video_pub_magic
    }

    private fun initViewPage() {
        // The helper gets the activity, this listener and the tab indicator; tab!! throws if the
        // view is not yet created, so this must run after the layout is inflated.
        dataHelper = ChannelDataHelper(requireActivity(),this,tab!!)
        dataHelper?.setSwitchView(column_more)
        // The adapter receives the list while it is still empty, so the pager starts with zero
        // pages until a loadData call supplies items.
        adapter = ColumnPagerAdapter(childFragmentManager, subjectColumnList)
        vp_main?.adapter = adapter
        val commonNavigator = CommonNavigator(getActivity())
        // Count and titles are read from subjectColumnList at the moment the navigator asks, not
        // copied here.
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return subjectColumnList.size
            }

            override fun getTitleView(context: Context?, index: Int): IPagerTitleView {
                val clipPagerTitleView = ClipPagerTitleView(context)
                clipPagerTitleView.text = subjectColumnList[index].name
                // ClipPagerTitleView draws the title in textColor and repaints the part covered by
                // the indicator in clipColor while the pager scrolls.
                clipPagerTitleView.textColor = Color.parseColor("#f2c4c4")
                clipPagerTitleView.clipColor = Color.WHITE
                return clipPagerTitleView
            }

            override fun getIndicator(context: Context?): IPagerIndicator? {
                return LinePagerIndicator(context).apply {
                    // MODE_WRAP_CONTENT makes the underline as wide as the title content instead
                    // of the whole tab.
                    mode = LinePagerIndicator.MODE_WRAP_CONTENT
                }
            }
        }
        requireView().findViewById<MagicIndicator>(R.id.tab)!!.navigator = commonNavigator
        // bind forwards the pager's scroll and selection events to the indicator, so the
        // highlighted tab follows swipes.
        ViewPagerHelper.bind(requireView().findViewById<MagicIndicator>(R.id.tab),requireView().findViewById<ViewPager>(R.id.vp_main))
    }
    /**
     * The default "" for "liveTabId" means no id has been saved yet. initViewPage must come before
     * either request, because their responses use dataHelper and adapter.
     */
    override fun onFragmentFirstVisible() {
        val liveTabId = SPUtils.get(requireContext(),"liveTabId","") as String
        initViewPage()
        // With no saved id the top-level columns are fetched first to find it; with a saved id the
        // sub-columns are requested straight away.
        if(liveTabId.isEmpty()){
            logE("liveTabId isEmpty")
            getAllSubjectColumn()
        }else{
            logE("liveTabId isNotEmpty")
            getSubjectColumn(liveTabId)
        }
        //加载数据
        requireView().findViewById<TextView>(R.id.loading_refresh).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // ClickThrottle drops rapid repeat taps. The liveTabId used here is the value read
                // at first visibility, so a retry still takes the empty-id path even after
                // getAllSubjectColumn has stored an id.
                if(ClickThrottle.isClickAllowed()){
                    if(liveTabId.isEmpty()){
                        logE("liveTabId isEmpty")
                        getAllSubjectColumn()
                    }else{
                        logE("liveTabId isNotEmpty")
                        getSubjectColumn(liveTabId)
                    }
                }
            }

        })

    }
    /**
     * Posts "0" as the body to get the top-level column list. Without network it hides the
     * spinner, shows the retry text and returns without sending a request.
     */
    fun getAllSubjectColumn() {
        if(!NetworkUtils.isNetworkAvailable(activity)){
            requireView().findViewById<android.widget.ProgressBar>(R.id.loading_progress)!!.visibility = View.GONE
            requireView().findViewById<TextView>(R.id.loading_refresh)!!.visibility = View.VISIBLE
            ToastUtils.showShort(R.string.no_net)
            return
        }
        val url = "https://api.sportnews.example/sport-api/column/getColumn"
        val json = "0"
        HttpManager.postJsonAsync(url,json,object : ResultCallback<BaseData>() {
            override fun onError(request: Request, exception: Exception) {
                logE(exception)
                // The callback can arrive after the view is destroyed; returning when view is null
                // keeps the requireView calls below from throwing.
                if(this@LiveVideoPubFragmentMagic.view == null) return
                requireView().findViewById<android.widget.ProgressBar>(R.id.loading_progress)!!.visibility = View.GONE
                requireView().findViewById<TextView>(R.id.loading_refresh)!!.visibility = View.VISIBLE
                ToastUtils.showShort(R.string.no_net)
            }

            override fun onResponse(response: BaseData) {
                if(this@LiveVideoPubFragmentMagic.view == null) return
                if(response.code == 200){
                    requireView().findViewById<FrameLayout>(R.id.loading_layout).visibility = View.GONE
                    // response.data is cast to a String holding JSON and parsed into
                    // SubjectColumnList; data!! throws if the list is missing.
                    val str = response.data as String
                    val data = Gson().fromJson(str,SubjectColumnList::class.java).data!!
                    for(item in data){
                        // Every item with pageType 3 is saved as "liveTabId" and gets its own
                        // getSubjectColumn call. With two such items, the id stored last is the
                        // one kept, and the response that arrives last sets the tabs.
                        if(item.pageType == 3){
                            SPUtils.put(activity,"liveTabId",item.id)
                            getSubjectColumn(item.id!!)
                        }
                    }
                }else{
                    requireView().findViewById<android.widget.ProgressBar>(R.id.loading_progress)!!.visibility = View.GONE
                    requireView().findViewById<TextView>(R.id.loading_refresh)!!.visibility = View.VISIBLE
                    ToastUtils.showShort(R.string.no_net)
                    logE(response.code.toString())
                }
            }

        })
    }

    /**
     * When update is false the pager jumps to the chosen position at once; when it is true the
     * position is only recorded.
     */
    override fun onChannelSeleted(update: Boolean, posisiton: Int) {
        if(!update){
            vp_main?.setCurrentItem(posisiton)
        }else {
            needShowPosition = posisiton
        }
    }

    /**
     * Called by the helper so the tabs are rebuilt from the cached "liveTabList" JSON.
     */
    override fun updateData() {
        loadData()
    }

    /**
     * Parses the cache on a worker thread, asks the helper for the channels to show, then applies
     * the result on the UI thread. If activity is already null, the thread ends without doing
     * anything.
     */
    private fun loadData() {
        val thread = Thread{
            val liveTabs = SPUtils.get(activity ?: return@Thread,"liveTabList","") as String
            // An empty cache leaves subjectColumnList unchanged, so the helper works on whatever
            // list is current.
            if(liveTabs.isNotEmpty()) {
                var data = Gson().fromJson(liveTabs, SubjectColumnList::class.java).data!!
                subjectColumnList = data
                // Each bean's title is copied from its name before filtering, the same as in
                // getSubjectColumn.
                subjectColumnList.forEach { subjectColumnList ->
                    subjectColumnList.title = subjectColumnList.name
                }
                // Drops the bean with the fixed excluded name; filter builds a new list, so the
                // property now points to a different object.
                subjectColumnList = subjectColumnList.filter { subjectColumnList ->
                    subjectColumnList.name != "我的预约"
                }.toMutableList()
            }
            // The helper picks the channels to show from the full list; dataList is null only when
            // dataHelper has not been created.
            val dataList = dataHelper?.getShowChannels(subjectColumnList)
            //主线程更新(TAB)数据
            HttpUtils.runOnUiThread(object :Runnable {
                override fun run() {
                    // The UI task may run after the view is gone, so it returns early to avoid
                    // requireView throwing.
                    if(this@LiveVideoPubFragmentMagic.view == null) return
                    subjectColumnList.clear()
                    if(dataList != null) {
                        subjectColumnList.addAll(dataList)
                    }
                    // The adapter gets the refilled list. A new navigator is then built and bound,
                    // so the tab strip picks up the new count.
                    adapter?.setItems(subjectColumnList)
                    val commonNavigator = CommonNavigator(getActivity())
                    commonNavigator.adapter = object : CommonNavigatorAdapter() {
                        override fun getCount(): Int {
                            return subjectColumnList.size
                        }

                        override fun getTitleView(context: Context?, index: Int): IPagerTitleView {
                            val clipPagerTitleView = ClipPagerTitleView(context)
                            clipPagerTitleView.text = subjectColumnList[index].name
                            clipPagerTitleView.textColor = Color.parseColor("#f2c4c4")
                            clipPagerTitleView.clipColor = Color.WHITE
                            return clipPagerTitleView
                        }

                        override fun getIndicator(context: Context?): IPagerIndicator? {
                            return LinePagerIndicator(context).apply {
                                mode = LinePagerIndicator.MODE_WRAP_CONTENT
                            }
                        }
                    }
                    requireView().findViewById<MagicIndicator>(R.id.tab)!!.navigator = commonNavigator
                    ViewPagerHelper.bind(requireView().findViewById<MagicIndicator>(R.id.tab),requireView().findViewById<ViewPager>(R.id.vp_main))
                }
            })
        }
        thread.start()
    }


    /**
     * Posts the given column id as the body to fetch its sub-columns. On success it copies names
     * to titles, drops the excluded name, caches the raw JSON and applies the list; on failure or
     * a non-200 code it shows the retry text.
     */
    fun getSubjectColumn(id: String) {
        if(!NetworkUtils.isNetworkAvailable(activity)){
            requireView().findViewById<android.widget.ProgressBar>(R.id.loading_progress)!!.visibility = View.GONE
            requireView().findViewById<TextView>(R.id.loading_refresh)!!.visibility = View.VISIBLE
            ToastUtils.showShort(R.string.no_net)
            return
        }
        val url = "https://api.sportnews.example/sport-api/column/getColumn"
        val json = id
        HttpManager.postJsonAsync(url,json,object : ResultCallback<BaseData>() {
            override fun onError(request: Request, exception: Exception) {
                logE(exception)
                if(this@LiveVideoPubFragmentMagic.view == null) return
                requireView().findViewById<android.widget.ProgressBar>(R.id.loading_progress)!!.visibility = View.GONE
                requireView().findViewById<TextView>(R.id.loading_refresh)!!.visibility = View.VISIBLE
                ToastUtils.showShort(R.string.no_net)
            }

            override fun onResponse(response: BaseData) {
                if(this@LiveVideoPubFragmentMagic.view == null) return
                if(response.code == 200){
                    requireView().findViewById<FrameLayout>(R.id.loading_layout).visibility = View.GONE
                    val str = response.data as String
                    var data = Gson().fromJson(str,SubjectColumnList::class.java).data!!
                    subjectColumnList = data
                    subjectColumnList.forEach { subjectColumnList ->
                        subjectColumnList.title = subjectColumnList.name
                    }
                    subjectColumnList = subjectColumnList.filter { subjectColumnList ->
                        subjectColumnList.name != "我的预约"
                    }.toMutableList()
                    // The unfiltered response string is stored; loadData() repeats the title copy
                    // and the filter when it reads the cache back.
                    SPUtils.put(activity,"liveTabList",str)
                    loadData(subjectColumnList)
                }else{
                    requireView().findViewById<android.widget.ProgressBar>(R.id.loading_progress)!!.visibility = View.GONE
                    requireView().findViewById<TextView>(R.id.loading_refresh)!!.visibility = View.VISIBLE
                    ToastUtils.showShort(R.string.no_net)
                    logE(response.code.toString())
                }
            }

        })
    }

    /**
     * 刷新TAB栏切换
     */
    private fun loadData(data: MutableList<SubjectColumnBean>) {
        // The caller passes this same list object, so the helper's result must be taken before the
        // clear below; clearing first would hand the helper an empty list.
        val dataList = dataHelper?.getShowChannels(data)
        this.subjectColumnList.clear()
        if(dataList != null) {
            this.subjectColumnList.addAll(dataList)
        }
        // Same refresh as the UI part of loadData(): the adapter gets the list, then a new
        // navigator is built for the new count.
        adapter?.setItems(this.subjectColumnList)
        val commonNavigator = CommonNavigator(getActivity())
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                // The qualified reference reads the fragment's property, as the unqualified form
                // does in the other navigator adapters.
                return this@LiveVideoPubFragmentMagic.subjectColumnList.size
            }

            override fun getTitleView(context: Context?, index: Int): IPagerTitleView {
                val clipPagerTitleView = ClipPagerTitleView(context)
                clipPagerTitleView.text = this@LiveVideoPubFragmentMagic.subjectColumnList[index].name
                clipPagerTitleView.textColor = Color.parseColor("#f2c4c4")
                clipPagerTitleView.clipColor = Color.WHITE
                return clipPagerTitleView
            }

            override fun getIndicator(context: Context?): IPagerIndicator? {
                return LinePagerIndicator(context).apply {
                    mode = LinePagerIndicator.MODE_WRAP_CONTENT
                    return this
                }
            }
        }
        requireView().findViewById<MagicIndicator>(R.id.tab)!!.navigator = commonNavigator
        // Binding again attaches the newly set navigator to the pager's page events.
        ViewPagerHelper.bind(requireView().findViewById<MagicIndicator>(R.id.tab),requireView().findViewById<ViewPager>(R.id.vp_main))
    }
}
