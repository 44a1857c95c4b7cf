/*
 * Shows a paged list of course entries under a swipeable banner header for one column, loading
 * both from a JSON POST backend. On first visibility it inflates the banner, empty and error
 * views, attaches the banner as the list adapter's header, and starts an automatic refresh. A
 * refresh resets currentPage to 1 and fetches banners first; only a successful banner response
 * goes on to request the list, while load-more requests currentPage directly. Each successful list
 * response adds rows and advances currentPage, so the page number is state shared by both
 * listeners and every callback.
 */
package com.tellerel.flnews.fragment

import android.os.Bundle
import android.util.TypedValue
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.ToastUtils
import com.tellerel.flnews.R
import com.tellerel.flnews.fragment.adapter.BannerAdapter
import com.tellerel.flnews.fragment.adapter.PingPongCourseFragmentAdapter
import com.tellerel.flnews.model.BaseData
import com.tellerel.flnews.model.CourseBean
import com.tellerel.flnews.model.CourseBeanBanner
import com.tellerel.flnews.model.RequestCoursePageList
import com.tellerel.flnews.model.RequestPageList
import com.tellerel.flnews.model.ResponseColumnCourseDataBean
import com.tellerel.flnews.model.ResponsePingPongBannerColumnData
import com.tellerel.flnews.net.HttpManager
import com.tellerel.flnews.net.ResultCallback
import com.tellerel.flnews.utils.logE
import com.google.gson.Gson
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.tmall.ultraviewpager.UltraViewPager
import kotlinx.android.synthetic.main.pubfragment_refreshlayout.*
import okhttp3.Request

class PingPongCourseFragment : LazyLoadBaseFragment() {
    /**
     * Read once from the "url" argument that newInstance sets; it falls back to an empty string
     * when arguments are absent, and it is sent unchanged in both requests.
     */
    private val columnId: String by lazy {
        arguments?.getString("url", "") ?: ""
    }

    var ultra_viewpager: UltraViewPager? = null
    var ultra_viewpager2: UltraViewPager? = null
    private var adapter: PingPongCourseFragmentAdapter? = null
    var empty_view: View? = null
    var error_view: View? = null

    var bannerView: View? = null

    /**
     * Next page to request, starting at 1; it is set back to 1 on refresh and incremented only
     * after a successful list response, so a failed load-more retries the same page.
     */
    private var currentPage = 1
    /**
     * Reassigned to the page each list response returns; rows reach the list through
     * adapter.addData rather than through this reference.
     */
    var items: MutableList<CourseBean> = mutableListOf()
    var banners: MutableList<CourseBeanBanner> = mutableListOf()

    override fun getContentViewRes(): Int {
        return R.layout.pubfragment_refreshlayout
    }

    /**
     * Builds a new BannerAdapter from the current banners on each call and sets the pager to one
     * page per screen, infinite looping, a 3000 ms auto-scroll and a 16:9 ratio; the indicator
     * settings take effect through build() at the end.
     */
    private fun setBanner() {
        val adapter = BannerAdapter()
        adapter.setData(banners)
        ultra_viewpager?.adapter = adapter

        ultra_viewpager?.setMultiScreen(1f)
        ultra_viewpager?.setAutoMeasureHeight(true)
        ultra_viewpager?.setInfiniteLoop(true)
        ultra_viewpager?.setAutoScroll(3000)
        ultra_viewpager?.initIndicator()

        ultra_viewpager?.setRatio(16f / 9f)

        val indicator = ultra_viewpager?.indicator

        indicator?.apply {
            setOrientation(UltraViewPager.Orientation.HORIZONTAL)
            setFocusColor(Color.WHITE)
            setNormalColor(R.color.banner_gray_point)
            // Converts the 3 dp radius to pixels for the screen density; for example, a density of
            // 2.0 gives 6 px.
            setRadius(
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 3f, resources!!.displayMetrics
                ).toInt()
            )
            setGravity(Gravity.RIGHT or Gravity.BOTTOM)
            setMargin(0, 0, 30, 30)
            build()
        }
    }

    // 首次加载
    override fun onFragmentFirstVisible() {

        // The three views are inflated against the list's parent for layout params but not
        // attached, because the adapter attaches them itself as header or empty view.
        bannerView = layoutInflater.inflate(
            R.layout.banner_layout,
            recyclerView.parent as ViewGroup,
            false
        )

        empty_view = layoutInflater.inflate(
            R.layout.empty_view,
            recyclerView.parent as ViewGroup,
            false
        )

        error_view = layoutInflater.inflate(
            R.layout.error_view,
            recyclerView.parent as ViewGroup,
            false
        )

        ultra_viewpager = bannerView?.findViewById<UltraViewPager?>(R.id.ultra_viewpager)
        ultra_viewpager2 = bannerView?.findViewById<UltraViewPager?>(R.id.ultra_viewpager2)
        // Only the first pager is filled, so the second pager and its container are hidden.
        bannerView?.findViewById<FrameLayout>(R.id.ultra_viewpager2_layout)?.visibility = View.GONE
        ultra_viewpager2?.visibility = View.GONE

        adapter = PingPongCourseFragmentAdapter(requireActivity(), items)
        adapter?.addHeaderView(bannerView)
        recyclerView?.apply {
            layoutManager = LinearLayoutManager(this@PingPongCourseFragment.context)
            itemAnimator = DefaultItemAnimator()
            adapter = this@PingPongCourseFragment.adapter
        }
        // A refresh restarts at page 1 and goes through selectBanner, which chains into the page
        // request.
        refreshLayout?.setOnRefreshListener(object :
            com.scwang.smartrefresh.layout.listener.OnRefreshListener {
            override fun onRefresh(it: RefreshLayout) {
                currentPage = 1
                selectBanner(columnId)
            }
        })

        // Load-more skips the banner request and asks for currentPage, which already points one
        // past the last loaded page.
        refreshLayout?.setOnLoadMoreListener(object :
            com.scwang.smartrefresh.layout.listener.OnLoadMoreListener {
            override fun onLoadMore(it: RefreshLayout) {
                getData(currentPage)
            }
        })

        // With auto load-more off, reaching the bottom does not fetch by itself; autoRefresh then
        // starts the first banner-then-list load.
        refreshLayout.setEnableAutoLoadMore(false)
        refreshLayout.autoRefresh()
        // Tapping the empty or error view retries with a full refresh.
        empty_view?.setOnClickListener {
            refreshLayout.autoRefresh()
        }

        error_view?.setOnClickListener {
            refreshLayout.autoRefresh()
        }
    }

    private fun getData(page: Int) {
        getSelectNewsPageData(columnId, page)
    }

    fun selectBanner(columnId: String) {
        // Banners are always requested as page 1 with a page size of 10, regardless of
        // currentPage.
        val requestPageList = RequestPageList(columnId, 10, 1, "")
        val json = Gson().toJson(requestPageList)
        HttpManager.postJsonAsync(
            "https://api.newsapp.example/sport-api/pp/queryBannerPages",
            json,
            object : ResultCallback<BaseData>() {

                override fun onError(request: Request, exception: Exception) {
                    // The callback can arrive after the fragment's view is gone; returning early
                    // keeps it from touching refreshLayout and the adapter then.
                    if (this@PingPongCourseFragment.view == null) return
                    logE(exception)
                    adapter?.setEmptyView(error_view)
                    refreshLayout.finishRefresh(false)
                    ToastUtils.showShort("网络不给力")
                }

                override fun onResponse(response: BaseData) {
                    if (this@PingPongCourseFragment.view == null) return
                    // A non-200 code ends the refresh as failed and never requests the list, so
                    // the list keeps what it showed before.
                    if (response.code == 200) {
                        // The payload is itself a JSON string, parsed a second time into the
                        // banner response type.
                        val data = response.data as String
                        val sData = Gson().fromJson(data, ResponsePingPongBannerColumnData::class.java)
                        banners = sData.data
                        // An empty banner list removes the header so the list starts at the first
                        // course; otherwise the pager is rebuilt with the new banners.
                        if (banners.size > 0) {
                            setBanner()
                        } else {
                            adapter?.removeHeaderView(bannerView)
                        }
                        getData(currentPage)
                    } else {
                        refreshLayout.finishRefresh(false)
                    }
                }
            })
    }

    fun getSelectNewsPageData(columnId: String, page: Int) {
        val requestPageList = RequestCoursePageList(columnId, 10, page, "")
        val json = Gson().toJson(requestPageList)
        HttpManager.postJsonAsync(
            "https://api.newsapp.example/sport-api/pp/queryPingpangPages",
            json,
            object : ResultCallback<BaseData>() {

                override fun onError(request: Request, exception: Exception) {
                    if (this@PingPongCourseFragment.view == null) return
                    logE(exception)
                    // With banners present the header keeps the list from looking empty, so a
                    // failure only ends the refresh or load-more; with no banners and no rows the
                    // error view is shown as a tap target.
                    if (banners.size > 0) {
                        if (currentPage > 1) {
                            refreshLayout.finishLoadMore(false) //传入false表示加载失败
                        } else {
                            refreshLayout.finishRefresh(false) //传入false表示刷新失败
                            // On a failed first page the footer is also closed after 2000 ms,
                            // marked failed but with more data still allowed.
                            refreshLayout.finishLoadMore(2000,
                                false,
                                false
                            )
                        }
                    } else {
                        if (items.size > 0) {
                            if (currentPage > 1) {
                                refreshLayout.finishLoadMore(false) //传入false表示加载失败
                            } else {
                                refreshLayout.finishRefresh(false) //传入false表示刷新失败
                            }
                        } else {
                            adapter?.setEmptyView(error_view)
                            refreshLayout.finishRefresh(false) //传入false表示刷新失败
                            refreshLayout.finishLoadMore(false) //传入false表示加载失败
                        }
                    }
                    ToastUtils.showShort("网络不给力")
                }

                override fun onResponse(response: BaseData) {
                    if (this@PingPongCourseFragment.view == null) return
                    if (response.code == 200) {
                        val data = response.data as String
                        val sData =
                            Gson().fromJson(data, ResponseColumnCourseDataBean::class.java)
                        items = sData.data
                        // Page 1 replaces the adapter's rows: its data is cleared, and an empty
                        // result shows the empty view instead of adding rows; later pages are
                        // appended.
                        if (currentPage == 1) {
                            adapter?.data?.clear()
                            adapter?.notifyDataSetChanged()
                            if (items.size > 0) {
                                adapter?.addData(items)
                            } else {
                                adapter?.setEmptyView(empty_view)
                            }
                            refreshLayout.finishRefresh()
                        } else {
                            adapter?.addData(items)
                        }
                        // Pages hold 10 rows, so a shorter page marks the end; for example, 7 rows
                        // close the footer after 200 ms with no-more-data set, while exactly 10
                        // leaves load-more open.
                        if (items.size < 10) { //如果不够十个说明没有更多
                            refreshLayout.finishLoadMore(200,
                                true,
                                true
                            )//延迟200毫秒关闭加载更多并且标记没有更多数据
                        } else {
                            refreshLayout.finishLoadMore()
                        }
                        // Advanced after every successful page, a short last page included.
                        currentPage += 1
                    } else {
                        // A non-200 code shows the error view and closes both indicators.
                        adapter?.setEmptyView(error_view)
                        refreshLayout.finishRefresh()
                        refreshLayout.finishLoadMore()
                    }
                }
            })
    }

    companion object {
        /**
         * Stores the title under "title" and the column id under "url", the key columnId reads;
         * this class never reads the title.
         */
        @JvmStatic
        fun newInstance(name: String, columnId: String): Fragment? {
            //设置参数
            val fragment = PingPongCourseFragment()
            val bundle = Bundle()
            bundle.putString("title", name)
            bundle.putString("url", columnId)
            fragment.arguments = bundle
            return fragment
        }
    }
}
