/*
 * Shows a paged list of the user's collected ping-pong courses inside a pull-to-refresh layout.
 * The user comes from the fragment's "userId" argument. On first visibility it inflates the empty
 * and error views, builds the adapter, and wires pull-to-refresh to reload page 1 and load-more to
 * fetch currentPage, then starts a refresh. Each fetch posts a JSON request for a page of 10. The
 * callback then replaces or appends adapter data, advances currentPage on success, and closes the
 * refresh and load-more indicators.
 */
package com.tellerel.flnews.fragment

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.ToastUtils
import com.tellerel.flnews.R
import com.tellerel.flnews.fragment.adapter.CollectPingPongCourseFragmentAdapter
import com.tellerel.flnews.model.BaseData
import com.tellerel.flnews.model.CourseBean
import com.tellerel.flnews.model.RequestCoursePageList
import com.tellerel.flnews.model.ResponseColumnCourseDataBean
import com.tellerel.flnews.net.HttpManager
import com.tellerel.flnews.net.ResultCallback
import com.tellerel.flnews.utils.logE
import com.google.gson.Gson
import kotlinx.android.synthetic.main.pubfragment_refreshlayout.*
import okhttp3.Request

class MyPingPongCourseFragment : LazyLoadBaseFragment() {
    var items: MutableList<CourseBean> = mutableListOf()
    private var adapter: CollectPingPongCourseFragmentAdapter? = null
    /**
     * Next page to request; reset to 1 on refresh and incremented after each successful response.
     */
    private var currentPage = 1
    /**
     * Falls back to an empty string when arguments are null or lack the key.
     */
    private val userId: String by lazy {
        this.arguments?.getString("userId", "") ?: ""
    }

    var empty_view: View? = null
    var error_view: View? = null

    override fun getContentViewRes(): Int {
        return R.layout.pubfragment_refreshlayout
    }

    override fun onFragmentFirstVisible() {
        // The parent only supplies layout params; attachToRoot is false because the adapter
        // attaches these views later through setEmptyView.
        empty_view = this.layoutInflater.inflate(
            R.layout.empty_view,
            recyclerView.parent as ViewGroup,
            false
        )
        error_view = this.layoutInflater.inflate(
            R.layout.error_view,
            recyclerView.parent as ViewGroup,
            false
        )

        adapter = CollectPingPongCourseFragmentAdapter(this.requireActivity(), items)

        recyclerView?.apply {
            layoutManager = LinearLayoutManager(this@MyPingPongCourseFragment.context)
            itemAnimator = DefaultItemAnimator()
            adapter = this@MyPingPongCourseFragment.adapter
        }

        refreshLayout?.let {
            it.setOnRefreshListener {
                currentPage = 1
                getData(1)
            }
        }

        // After the first successful page, currentPage is 2, so load-more asks for the page after
        // the last one received.
        refreshLayout?.setOnLoadMoreListener {
            getData(currentPage)
        }

        refreshLayout.setEnableAutoLoadMore(false)
        refreshLayout.autoRefresh()
        empty_view?.setOnClickListener {
            refreshLayout.autoRefresh()
        }

        error_view?.setOnClickListener {
            refreshLayout.autoRefresh()
        }
    }

    private fun getData(page: Int) {
        getSelectNewsPageData("", page)
    }

    fun getSelectNewsPageData(columnId: String, page: Int) {
        // The page size of 10 here is what the items.size < 10 check in onResponse relies on.
        val string = Gson().toJson(RequestCoursePageList(columnId, 10, page, userId))
        HttpManager.postJsonAsync(
            "https://api.appserver.example/sport-api/myCenter/selectPingPongCollect",
            string,
            object : ResultCallback<BaseData>() {
                override fun onError(request: Request, exception: Exception) {
                    exception.logE()
                    // The fragment's view may be gone by the time the callback runs, and the
                    // synthetic view references need it.
                    if (this@MyPingPongCourseFragment.view == null) return
                    // items holds the last page received, or the initial empty list before any
                    // success.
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
                    if (this@MyPingPongCourseFragment.view == null) return
                    if (response.code == 200) {
                        // The payload arrives as a JSON string and is parsed a second time into
                        // the course response.
                        val string = response.data as String
                        val courseData = Gson().fromJson(string, ResponseColumnCourseDataBean::class.java)
                        // items now holds only this page, not the accumulated list shown by the
                        // adapter.
                        items = courseData.data
                        if (currentPage == 1) //下拉刷新
                        {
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
                        // A short page marks the end: finishLoadMore(200, true, true) flags no
                        // more data after 200 ms. For example, 7 items on page 2 disables further
                        // loading. An empty first page skips this so the empty view stands alone.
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
                        // Incremented even when the returned page is empty.
                        currentPage += 1
                    } else {
                        // A non-200 code leaves currentPage unchanged, so retrying requests the
                        // same page again.
                        adapter?.setEmptyView(error_view)
                        refreshLayout.finishRefresh()
                        refreshLayout.finishLoadMore()
                    }
                }
            }
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
