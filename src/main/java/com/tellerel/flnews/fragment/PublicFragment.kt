/*
 * Shows one news column as a paged list whose header holds a news carousel and a horizontal strip
 * of live items, all fetched over HTTP as JSON. onFragmentFirstVisible inflates the header, wires
 * the adapters and starts a refresh. Each refresh resets currentPage to 1 and chains selectBanner,
 * then selectBannerMatch for one particular column title only, then getData, which loads 15-item
 * news pages through getSelectNewsPageData. currentPage is shared state: refresh resets it,
 * load-more reads it and each successful news page advances it; every network callback returns
 * early once the fragment's view is gone. Video rows use the Jzvd player, which is released when a
 * newly attached row shows the playing URL or when the playing row scrolls away.
 */
package com.tellerel.flnews.fragment

import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.jzvd.Jzvd
import cn.jzvd.JZUtils
import com.blankj.utilcode.util.ToastUtils
import com.tellerel.flnews.R
import com.tellerel.flnews.SportsApplication
import com.tellerel.flnews.fragment.adapter.BannerLiveAdapter
import com.tellerel.flnews.fragment.adapter.BannerNewsAdapter
import com.tellerel.flnews.fragment.adapter.HomeNewsAdapter
import com.tellerel.flnews.fragment.adapter.MatchBannerAdapter
import com.tellerel.flnews.model.BaseData
import com.tellerel.flnews.model.LiveBean
import com.tellerel.flnews.model.NewsBean
import com.tellerel.flnews.model.RequestMatchPageList
import com.tellerel.flnews.model.RequestPageList
import com.tellerel.flnews.model.ResponseColumnDataBean
import com.tellerel.flnews.model.ResponseColumnLiveDataBean
import com.tellerel.flnews.model.TypeBean
import com.tellerel.flnews.model.UserBean
import com.tellerel.flnews.net.HttpManager
import com.tellerel.flnews.net.ResultCallback
import com.tellerel.flnews.utils.SPUtils
import com.tellerel.flnews.utils.SpaceItemDecoration
import com.tellerel.flnews.utils.logE
import com.google.gson.Gson
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.tmall.ultraviewpager.UltraViewPager
import kotlinx.android.synthetic.main.pubfragment_refreshlayout.*
import okhttp3.Request

/**
 * 首次加载数据，下拉刷新，分页加载并添加进来
 */
class PublicFragment : LazyLoadBaseFragment() {

    // 头布局
    var bannerView: View? = null
    //缺省页面
    var emptyView: View? = null
    //没网
    var errorView: View? = null

    /***
     * 控件 轮播
     ***/
    private var ultraViewpager: UltraViewPager? = null
    /**
     * Second carousel in the header; setBannerMatch fills it from bannerLiveBeans, while the strip
     * that selectBannerMatch actually refreshes is match_banner_rv.
     */
    private var ultraViewpager2: UltraViewPager? = null
    // 选球
    private var match_banner_rv: RecyclerView? = null

    // 轮播适配器
    // 选球
    private var matchAdapter: MatchBannerAdapter? = null
    // 新闻
    private var adapter: HomeNewsAdapter? = null
    // 直播选球
    var bannerLiveBeans = mutableListOf<LiveBean>()
    // 新闻列表布局管理器
    var layoutManager: androidx.recyclerview.widget.LinearLayoutManager? = null

    // 当前页
    private var currentPage = 1
    // 栏目Id
    private val columnId: String by lazy { arguments?.getString("columnId", "") ?: "" }
    // 栏目名称
    private val name: String by lazy { arguments?.getString("title", "") ?: "" }

    // 新闻列表
    var banners = mutableListOf<NewsBean>()

    /***
     * newInstance
     ***/
    companion object {
        // The keys "title" and "columnId" written below are the same keys the lazy name and
        // columnId properties read back, so a fragment built without this factory ends up with
        // both as empty strings.
        @JvmStatic
        fun newInstance(name: String, columnId: String): Fragment? =
            PublicFragment().apply {
                arguments = Bundle().apply {
                    putString("title", name)
                    putString("columnId", columnId)
                }
            }
    }

    /**
     * This layout supplies refreshLayout and recyclerView through the synthetic view bindings used
     * throughout the fragment.
     */
    override fun getContentViewRes(): Int {
        return R.layout.pubfragment_refreshlayout
    }

    //轮播图
    var items = mutableListOf<NewsBean>()
    /***
     * 设置轮播图
     ***/
    private fun setBanner() {

        // init adapter
        val adapter = BannerNewsAdapter()
        // A fresh adapter is built on each call and given the current items list, so a refresh
        // replaces the carousel content rather than appending to it.
        adapter.setData(items)
        ultraViewpager?.adapter = adapter

        // init indicator
        ultraViewpager?.run {
            setAutoMeasureHeight(true)
            // 无限循环
            setInfiniteLoop(true)
            // 设置自动切换间隔
            setAutoScroll(3000)
            // initIndicator runs before the indicator block below, which reads
            // ultraViewpager?.indicator and configures it.
            initIndicator()
            //设置宽高比
            setRatio(16 / 9f)
        }
        ultraViewpager?.indicator?.run {
            setOrientation(UltraViewPager.Orientation.HORIZONTAL)
            setFocusColor(Color.WHITE)
            setNormalColor(R.color.banner_gray_point1)
            // The dot radius is 3 dp converted to pixels for the screen density, e.g. 9 px at a
            // density of 3.0.
            setRadius(
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    3f,
                    resources.displayMetrics
                ).toInt()
            )
            setGravity(Gravity.BOTTOM or Gravity.RIGHT)
            // These margins are raw pixels, not dp: 50 from the right and 30 from the bottom,
            // matching the bottom-right gravity.
            setMargin(0, 0, 50, 30)
            // build() applies the settings made above, so it has to stay last in this block.
            build()
        }
    }

    /**
     * 设置比赛轮播图
     ***/
    private fun setBannerMatch() {
        // Same pattern as setBanner, but driven by bannerLiveBeans, the list that
        // selectBannerMatch refills.
        val bannerLiveAdapter = BannerLiveAdapter()
        bannerLiveAdapter.setData(bannerLiveBeans)
        ultraViewpager2?.adapter = bannerLiveAdapter

        ultraViewpager2?.run {
            // A multi-screen factor of 0.8 makes each page take 80% of the width, leaving
            // neighbouring pages partly visible.
            setMultiScreen(0.8f)
            setAutoMeasureHeight(true)
        }

        ultraViewpager2?.indicator?.run {
            setOrientation(UltraViewPager.Orientation.HORIZONTAL)
            setFocusColor(R.color.color_666666)
            setNormalColor(R.color.color_7f666666)
            setRadius(
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    4f,
                    resources.displayMetrics
                ).toInt()
            )
            setGravity(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL)
            build()
        }
    }

    /** fragment初始化完成时，请求网络数据*/
    override fun onFragmentFirstVisible() {
        // These three views are inflated against the list's parent to get layout params, but they
        // are not attached; the header goes into the adapter, and the empty and error views are
        // later swapped in through setEmptyView.
        bannerView =
            layoutInflater.inflate(
                R.layout.banner_layout,
                recyclerView.parent as ViewGroup, false
            )
        emptyView =
            layoutInflater.inflate(
                R.layout.empty_view,
                recyclerView.parent as ViewGroup, false
            )
        errorView =
            layoutInflater.inflate(
                R.layout.error_view,
                recyclerView.parent as ViewGroup, false
            )

        // init view
        ultraViewpager = bannerView?.findViewById(R.id.ultra_viewpager)
        //版块轮播
        ultraViewpager2 = bannerView?.findViewById(R.id.ultra_viewpager2)
        // 版块顶部布局
        match_banner_rv = bannerView?.findViewById(R.id.match_banner_rv)
        // 初始化新闻列表
        adapter =
            HomeNewsAdapter(
                requireActivity(),
                banners
            )
        //为RecyclerView添加头布局
        adapter?.addHeaderView(bannerView)
        //initRecyclerView 布局参数
        layoutManager = androidx.recyclerview.widget.LinearLayoutManager(context)
        // Inside this run the body names the synthetic recyclerView directly and uses
        // this@PublicFragment to assign the fragment's own layoutManager and adapter, not the
        // RecyclerView's.
        recyclerView?.run {
            recyclerView.layoutManager = this@PublicFragment.layoutManager
            recyclerView.itemAnimator = DefaultItemAnimator()
            recyclerView.adapter = this@PublicFragment.adapter
        }

        // 直播选球
        matchAdapter =
            MatchBannerAdapter(
                requireActivity(),
                bannerLiveBeans
            )
        // Here, by contrast, layoutManager and adapter resolve to the RecyclerView's own
        // properties; the decoration adds a 12 dp gap coloured #F8F8F8 between horizontal items.
        match_banner_rv?.run {
            // 横向滚动
            layoutManager =
                LinearLayoutManager(this@PublicFragment.context, RecyclerView.HORIZONTAL, false)
            // 间隔
            addItemDecoration(
                SpaceItemDecoration(
                    activity,
                    1, TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        12f,
                        this@PublicFragment.resources.displayMetrics
                    ).toInt(),
                    Color.parseColor("#F8F8F8")
                )
            )
            adapter = matchAdapter
        }
        //initRefreshLayout,设置下拉刷新
        refreshLayout?.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshlayout: RefreshLayout) {
                // A refresh restarts paging at 1 before the chain starts, so the first news page
                // that comes back clears the adapter.
                currentPage = 1
                selectBanner(columnId)
            }
        })
        // 设置上拉加载
        refreshLayout?.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(refreshlayout: RefreshLayout) {
                // Load-more requests the page stored in currentPage, which the last successful
                // news response has already advanced.
                getData(currentPage)
            }
        })
        // With auto load-more off, further pages load only when the user drags past the end of the
        // list.
        refreshLayout.setEnableAutoLoadMore(false)
        // autoRefresh plays the refresh animation and fires onRefresh above, which starts the
        // first load.
        refreshLayout.autoRefresh()

        recyclerView.addOnChildAttachStateChangeListener(VideoAttachListener())

        //设置缺省页被点击
        emptyView?.setOnClickListener {
            // Tapping the empty or error page reruns the whole refresh chain.
            refreshLayout.autoRefresh()
        }

        //设置错误页被点击
        errorView?.setOnClickListener {
            refreshLayout.autoRefresh()
        }
    }


    /**
     * Declared nested, not inner, so it holds no reference to the fragment.
     */
    class VideoAttachListener : RecyclerView.OnChildAttachStateChangeListener {
        override fun onChildViewAttachedToWindow(view: View) {
            val jzvdStd = view.findViewById<Jzvd>(R.id.videoplayer)
            // This matches when the attaching row's data source contains the URL of the current
            // player, i.e. the row now attaching shows the video that is playing.
            if (jzvdStd != null && Jzvd.CURRENT_JZVD != null && jzvdStd.jzDataSource.containsTheUrl(Jzvd.CURRENT_JZVD.jzDataSource.getCurrentUrl())) {
                val current = Jzvd.CURRENT_JZVD
                // A full-screen player is left alone; in every other case all videos are released.
                if (current != null && current.screen != Jzvd.SCREEN_FULLSCREEN) {
                    Jzvd.releaseAllVideos()
                }
            }
        }

        override fun onChildViewDetachedFromWindow(view: View) {

        }
    }

    override fun onPause() {
        super.onPause()
        // goOnPlayOnPause pauses the current Jzvd playback whenever the fragment pauses.
        Jzvd.goOnPlayOnPause()
    }

    /**
     * 计算view的可见高度比例
     *
     * @param view  view
     * @return 百分比
     */
    private fun getViewVisiblePercent(view: View?): Float {
        // Returns the visible share of the view's height, e.g. a 200 px view with a visible rect
        // from 50 to 200 gives 150 / 200 = 0.75; a null view or one that is fully off screen gives
        // 0.
        return if (view == null) {
            0f
        } else {
            val h = view.height.toFloat()
            val r = Rect()
            if (!view.getLocalVisibleRect(r)) {
                0f
            } else {
                (r.bottom - r.top) / h
            }
        }
    }

    // 遍历可见项，处理第一个完全可见的视频播放器后结束
    fun onScrollPlayVideo(recyclerView: RecyclerView, firstVisiblePosition: Int, lastVisiblePosition: Int) {
        // The loop walks child indices 0 to (last - first) and treats them as the visible
        // positions, e.g. first 4 and last 7 checks children 0 to 3.
        for (i in 0..lastVisiblePosition - firstVisiblePosition) {
            val player = recyclerView.getChildAt(i).findViewById<View>(R.id.videoplayer)
            if (player != null && player is Jzvd) {
                // Only a fully visible player qualifies; the Wi-Fi check decides whether it
                // starts, but the loop stops at this player either way.
                if (getViewVisiblePercent(player) == 1f) {
                    if (JZUtils.isWifiConnected(context)) {
                        player.startButton.performClick()
                    }
                    return
                }
            }
        }
    }

    // 当前播放项移出可见范围且可见比例低于percent时释放视频
    fun onScrollReleaseAllVideos(firstVisiblePosition: Int, lastVisiblePosition: Int, percent: Float) {
        // A player outside the list has a negative position and is ignored; e.g. with first 3 and
        // last 8, positions up to 3 or from 7 count as near the edge and are released once their
        // visible share drops below percent.
        val position = Jzvd.CURRENT_JZVD.positionInList
        if (position >= 0
            && (position <= firstVisiblePosition || position >= lastVisiblePosition - 1)
            && getViewVisiblePercent(Jzvd.CURRENT_JZVD) < percent
        ) {
            Jzvd.releaseAllVideos()
        }
    }

    // 请求选球数据
    fun selectBannerMatch(columnId: String, page: Int) {
        val requestMatchPageList: RequestMatchPageList
        // When isLoggedIn(), the stored "user" JSON supplies userId. Otherwise the request
        // goes out with an empty userId.
        if (SportsApplication.isLoggedIn()) {
            val userData = "${SPUtils.instance[requireContext(), "user", ""]}"
            val user = Gson().fromJson(userData, UserBean::class.java)
            requestMatchPageList = RequestMatchPageList(columnId, 10, page, userId = user.id)
        } else {
            requestMatchPageList = RequestMatchPageList(columnId, 10, page, userId = "")
        }
        // The page size here is 10, and the chain goes on to getData only from the success branch
        // below.
        val jsonData = Gson().toJson(requestMatchPageList)

        HttpManager.postJsonAsync(
            "https://api.sports.example/sport-api/live/selectLivePage",
            jsonData,
            object : ResultCallback<BaseData>() {

                override fun onError(request: Request, e: Exception) {
                    if (this@PublicFragment.view == null) return
                    e.logE()
                    // The error view is shown only when the news carousel is empty; only the
                    // refresh is finished here, since no news page has been requested yet.
                    if (items.size <= 0) {
                        adapter?.setEmptyView(errorView)
                    }
                    //请求异常以逻辑处理
                    refreshLayout.finishRefresh(false)
                    ToastUtils.showShort("网络不给力")
                }

                override fun onResponse(response: BaseData) {
                    if (this@PublicFragment.view == null) return
                    //请求返回值
                    if (response.code == 200) {
                        // data arrives as a JSON string inside the envelope and is parsed a second
                        // time into the live-column bean.
                        val json = response.data as String
                        val responseData = Gson().fromJson(
                            json,
                            ResponseColumnLiveDataBean::class.java
                        )
                        bannerLiveBeans.clear()
                        // This refills the list object that was passed to MatchBannerAdapter's
                        // constructor. The adapter is notified explicitly below. Only items whose
                        // liveStatus value is 0 are kept.
                        bannerLiveBeans.addAll(responseData.data
                            .filter { it.liveStatus?.value == 0 })

                        if (bannerLiveBeans.size > 0) {
                            bannerView?.findViewById<FrameLayout>(R.id.ultra_viewpager2_layout)?.visibility =
                                View.GONE
                        } else {
                            bannerView?.findViewById<FrameLayout>(R.id.ultra_viewpager2_layout)?.visibility =
                                View.GONE
                        }
                        // notifyDataSetChanged is needed because the list was changed in place
                        // rather than replaced.
                        matchAdapter?.notifyDataSetChanged()
                        // This continues the refresh chain with the news page, normally page 1
                        // after onRefresh.
                        getData(this@PublicFragment.currentPage)
                    } else {
                        //请求异常以逻辑处理
                        refreshLayout.finishRefresh()
                    }
                }

            }
        )
    }

    // 请求栏目数据
    fun getSelectNewsPageData(columnId: String, page: Int) {
        // This asks for 15 items per page; 15 is also the threshold used below to insert a
        // placeholder row and to decide whether more pages exist.
        val requestPageList = RequestPageList(
            columnId,
            15,
            page,
            ""
        )
        val jsonData = Gson().toJson(requestPageList)

        HttpManager.postJsonAsync(
            "https://api.sports.example/sport-api/news/selectNewsPage",
            jsonData,
            object : ResultCallback<BaseData>() {

                override fun onError(request: Request, e: Exception) {
                    if (this@PublicFragment.view == null) return
                    e.logE()
                    // These branches choose which indicator to close. With no carousel items, no
                    // live items and no news rows, the error view replaces the list and both
                    // indicators close as failed. Otherwise a currentPage above 1, e.g. 3, means a
                    // load-more failed, and 1 means a refresh failed.
                    if (items.size <= 0 && bannerLiveBeans.size <= 0) {
                        if (banners.size > 0) {
                            if (currentPage > 1) {
                                refreshLayout.finishLoadMore(false)
                            } else {
                                refreshLayout.finishRefresh(false)
                            }
                        } else {
                            adapter?.setEmptyView(errorView)
                            refreshLayout.finishRefresh(false)
                            refreshLayout.finishLoadMore(false)
                        }
                    } else {
                        if (currentPage > 1) {
                            refreshLayout.finishLoadMore(false)
                        } else {
                            refreshLayout.finishRefresh(false)
                        }
                    }
                    //请求异常以逻辑处理
                    ToastUtils.showShort("网络不给力")
                }

                override fun onResponse(response: BaseData) {
                    if (this@PublicFragment.view == null) return
                    //请求返回值
                    if (response.code == 200) {
                        val json = response.data as String
                        val responseData = Gson().fromJson(
                            json,
                            ResponseColumnDataBean::class.java
                        )
                        // banners is replaced by the new page, not appended to; the addData calls
                        // below accumulate the rows inside the adapter.
                        banners = responseData.data
                        // A full page of 15 gets an empty NewsBean with type value 3 inserted at
                        // index 7, making 16 rows; a shorter page gets no insert.
                        if (banners.size >= 15) {
                            val bean = NewsBean()
                            val type = TypeBean()
                            type.value = 3
                            bean.type = type
                            banners.add(7, bean)//插入一项数据
                        }
                        // Page 1 clears the adapter's rows so a refresh replaces the list, and an
                        // empty first page shows the empty view instead.
                        if (this@PublicFragment.currentPage == 1) {
                            adapter?.data?.clear()

                            if (banners.size > 0) {
                                adapter?.addData(banners)
                            } else {
                                adapter?.setEmptyView(emptyView)
                            }
                            refreshLayout.finishRefresh()
                        } else {
                            adapter?.addData(banners)
                        }
                        // The size is checked after the insert, so a full page (16 rows) keeps
                        // load-more enabled, while 9 items call finishLoadMore(200, true, true),
                        // which marks that no more data remains after a 200 ms delay.
                        if (banners.size < 15) {
                            refreshLayout.finishLoadMore(200, true, true)
                        } else {
                            refreshLayout.finishLoadMore()
                        }
                        // The page advances only on success, so a failed load-more asks for the
                        // same page again.
                        this@PublicFragment.currentPage++
                    } else {
                        // A non-200 code shows the error view and closes both indicators without
                        // advancing the page.
                        adapter?.setEmptyView(errorView)
                        refreshLayout.finishRefresh()
                        //请求异常以逻辑处理
                        refreshLayout.finishLoadMore()
                    }
                }

            }
        )
    }

    /***
     *
     * 请求轮播图数据
     ***/
    private fun selectBanner(columnId: String) {
        // The carousel request always asks for page 1 with 10 items, whatever currentPage holds.
        val requestPageList = RequestPageList(columnId, 10, 1, "")
        val jsonData = Gson().toJson(requestPageList)
        HttpManager.postJsonAsync(
            "https://api.sports.example/sport-api//news/selectBanner",
            jsonData,
            object : ResultCallback<BaseData>() {

                override fun onError(request: Request, e: Exception) {
                    if (this@PublicFragment.view == null) return
                    e.logE()
                    // This callback shows the error view without checking the existing lists, then
                    // ends the refresh as failed.
                    adapter?.setEmptyView(errorView)
                    //请求异常以逻辑处理
                    refreshLayout.finishRefresh(false)
                    ToastUtils.showShort("网络不给力")
                }

                override fun onResponse(response: BaseData) {
                    if (this@PublicFragment.view == null) return
                    //请求返回值
                    if (response.code == 200) {
                        val json = response.data as String
                        val responseData = Gson().fromJson(
                            json,
                            ResponseColumnDataBean::class.java
                        )
                        // items is replaced here and setBanner hands it to a new carousel adapter;
                        // with no items only the news carousel view is hidden.
                        items = responseData.data
                        if (items.size > 0) {
                            setBanner()
                        } else {
                            bannerView?.findViewById<UltraViewPager>(R.id.ultra_viewpager)?.visibility =
                                View.GONE
                        }
                        // Only the column whose title equals this literal fetches the live strip,
                        // which then continues to getData itself; every other column goes straight
                        // to the news page.
                        if (name == "推荐") {
                            selectBannerMatch(columnId, 1)
                        } else {
                            getData(currentPage)
                        }
                    } else {
                        //请求异常以逻辑处理
                        refreshLayout.finishRefresh()
                    }
                }

            }
        )
    }

    /**
     * 获取栏目数据
     */
    private fun getData(
        page: Int
    ) {
        // A thin wrapper that ties each news request to this fragment's columnId.
        getSelectNewsPageData(columnId, page)
    }
}
