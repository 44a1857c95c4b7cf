/*
 * Shows the user's collected video news in a paged RecyclerView inside a pull-to-refresh layout,
 * loading pages of ten rows from a JSON POST endpoint. On first visibility it builds the adapter
 * and the empty and error views, wires the refresh and load-more listeners, then starts an
 * automatic refresh. Both listeners go through getSelectNewsPageData. Its callback uses
 * currentPage to choose whether to replace or append rows and how to close the spinners. The
 * scroll helpers use getViewVisiblePercent to start the first fully visible player, or to release
 * playback when the playing item leaves the list edges.
 */
package com.tellerel.flnews.fragment

import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.jzvd.Jzvd
import com.blankj.utilcode.util.ToastUtils
import com.tellerel.flnews.R
import com.tellerel.flnews.fragment.adapter.CollectPubFragmentAdapter
import com.tellerel.flnews.model.BaseData
import com.tellerel.flnews.model.NewsBean
import com.tellerel.flnews.model.RequestPageList
import com.tellerel.flnews.model.ResponseColumnDataBean
import com.tellerel.flnews.net.HttpManager
import com.tellerel.flnews.net.ResultCallback
import com.tellerel.flnews.utils.logE
import com.google.gson.Gson
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.pubfragment_refreshlayout.*
import okhttp3.Request

class MyVideosFragment : LazyLoadBaseFragment() {
    var error_view: View? = null
    var empty_view: View? = null
    private var adapter: CollectPubFragmentAdapter? = null
    var items: MutableList<NewsBean> = arrayListOf()
    var linelayoutManager: LinearLayoutManager? = null
    /**
     * Next page to request; it is reset to 1 on refresh and incremented after each successful
     * response, so load-more asks for the page after the last one shown.
     */
    private var currentPage = 1
    /**
     * Read once from the fragment arguments, falling back to an empty string when the argument or
     * the arguments bundle is missing.
     */
    private val userId by lazy { arguments?.getString("userId", "") ?: "" }
    override fun getContentViewRes(): Int {
        return R.layout.pubfragment_refreshlayout
    }

    override fun onFragmentFirstVisible() {
        // Inflated against the RecyclerView's parent with attachToRoot false, so it gets layout
        // params from that parent without being added; the adapter shows it in place of rows.
        empty_view = layoutInflater.inflate(
            R.layout.empty_view,
            recyclerView.parent as ViewGroup, false
        )
        error_view = layoutInflater.inflate(
            R.layout.error_view,
            recyclerView.parent as ViewGroup, false
        )
        adapter = CollectPubFragmentAdapter(requireActivity(), items)
        linelayoutManager = LinearLayoutManager(context)
        recyclerView?.let {
            it.layoutManager = linelayoutManager

            it.itemAnimator = DefaultItemAnimator()
            it.adapter = adapter
        }
        refreshLayout?.setOnRefreshListener(object :
            OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Refresh restarts from the first page; the response handler clears existing rows
                // when currentPage is 1.
                currentPage = 1
                getData(currentPage)
            }
        })
        refreshLayout?.setOnLoadMoreListener(object :
            OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Load-more reuses currentPage, which already points past the last loaded page.
                getData(currentPage)
            }

        })
        // Load-more fires only on an explicit pull, not when scrolling reaches the bottom.
        refreshLayout.setEnableAutoLoadMore(false)
        // Triggers the first load through the refresh listener above.
        refreshLayout.autoRefresh()
        empty_view?.setOnClickListener { refreshLayout.autoRefresh() }
        error_view?.setOnClickListener { refreshLayout.autoRefresh() }

    }

    private fun getData(page: Int) {
        getSelectNewsPageData("", page)
    }

    fun getSelectNewsPageData(columnId: String, page: Int) {
        // Page size is 10, matching the size checks in onResponse.
        val params = RequestPageList(columnId, 10, page, userId)
        val gson = Gson()
        val jsonObject = gson.toJson(params)
        HttpManager.postJsonAsync("https://api.news.example/sport-api/myCenter/selectVideoNewsCollectList", jsonObject, object : ResultCallback<BaseData>() {
            override fun onError(request: Request, e: Exception) {
                e.logE()
                // The callback can arrive after the view is destroyed, when the synthetic
                // refreshLayout lookup no longer has a view, so it returns early.
                if (this@MyVideosFragment.view == null) return
                // With rows already shown they are kept and only the spinner is closed; with
                // nothing shown the error view takes the list's place.
                if (items.size > 0) {
                    if (currentPage > 1) {
                        refreshLayout.finishLoadMore(false)
                    } else {
                        refreshLayout.finishRefresh(false)
                        refreshLayout.finishLoadMore(2000, false, false)
                    }

                } else {
                    adapter?.setEmptyView(error_view)
                    refreshLayout.finishRefresh(false)
                }

                ToastUtils.showShort("网络不给力")
            }

            override fun onResponse(response: BaseData) {
                if (this@MyVideosFragment.view == null) return
                if (response.code == 200) {
                    val jsonData = response.data as String
                    val responseColumnDataBean =
                        Gson().fromJson(jsonData, ResponseColumnDataBean::class.java)
                    // The page's rows replace the items field; on page 1 they replace the adapter
                    // data, otherwise they are appended.
                    items = responseColumnDataBean.data

                    if (currentPage == 1) {
                        if (items.size > 0) {
                            adapter?.data?.clear()
                            adapter?.addData(items)
                        } else {
                            adapter?.data?.clear()
                            adapter?.addData(items)
                            adapter?.setEmptyView(empty_view)
                        }
                        refreshLayout.finishRefresh()
                    } else {
                        adapter?.addData(items)
                    }
                    // A page with fewer than 10 rows is taken as the last one, so load-more closes
                    // with noMoreData true. Example: page 3 returning 4 rows stops further
                    // loading, while page 1 returning 0 rows skips this and leaves only the empty
                    // view.
                    if (items.size < 10) {
                        if (currentPage == 1) {
                            if (items.size != 0) {
                                refreshLayout.finishLoadMore(200, true, true)
                            }
                        } else {
                            refreshLayout.finishLoadMore(200, true, true)
                        }
                    } else {
                        refreshLayout.finishLoadMore()
                    }
                    // Advanced only on code 200, so a failed load-more retries the same page.
                    currentPage++
                } else {
                    // A non-200 code shows the error view and closes both refresh and load-more.
                    adapter?.setEmptyView(error_view)
                    refreshLayout.finishRefresh()
                    refreshLayout.finishLoadMore()
                }
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun onScrollPlayVideo(
        recyclerView: RecyclerView,
        firstVisiblePosition: Int,
        lastVisiblePosition: Int
    ) {
        // Example: first 3 and last 5 give diff 2, so children 0 through 2 are checked; getChildAt
        // indexes attached views, not adapter positions.
        val diff = lastVisiblePosition - firstVisiblePosition
        if (diff >= 0) {
            // 点击第一个完全可见的视频的播放按钮
            for (i in 0..diff) {
                val jzvdStd =
                    recyclerView.getChildAt(i).findViewById<View>(R.id.jz_vd_std)
                if (jzvdStd != null && jzvdStd is Jzvd) {
                    val jzVd: Jzvd = jzvdStd
                    val rate = getViewVisiblePercent(jzVd)
                    // Only a fully visible player, with a ratio of exactly 1, is started, and the
                    // loop stops at the first one.
                    if (rate == 1f) {
                        jzVd.startButton.performClick()
                        return
                    }
                }
            }
        }
    }

    fun onScrollReleaseAllVideos(
        firstVisiblePosition: Int,
        lastVisiblePosition: Int,
        percent: Float
    ) {
        //当前播放的位置
        val position: Int = Jzvd.CURRENT_JZVD.positionInList
        //在列表头或者尾才放开,简单处理了
        if (position >= 0) {
            // Release happens only when the playing item is at or before the first visible
            // position, or within the last two visible positions, and its visible share has
            // dropped below percent.
            if (position <= firstVisiblePosition || position >= lastVisiblePosition - 1) {
                if (getViewVisiblePercent(Jzvd.CURRENT_JZVD) < percent) {
                    Jzvd.releaseAllVideos()
                }
            }
        }
    }

    fun getViewVisiblePercent(view: View?): Float {
        if (view == null) {
            return 0f
        }
        val height = view.height.toFloat()
        val visibleRect = Rect()
        // getLocalVisibleRect returns false when no part of the view is on screen, which counts as
        // 0.
        if (!view.getLocalVisibleRect(visibleRect)) return 0f
        val visiblePartHeight = (visibleRect.bottom - visibleRect.top).toFloat()
        // Example: a 400 px tall view with 100 px visible gives 0.25.
        return visiblePartHeight / height
    }
}
