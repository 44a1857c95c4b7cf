/*
 * Shows a course list that is fetched from a server page by page and displayed in a
 * pull-to-refresh list. On first visibility it builds the list and its empty and error views, then
 * wires refresh and load-more to getData. getData posts a JSON page request, and the callback
 * fills or appends to the adapter and closes the refresh layout. currentPage is shared state: the
 * refresh listener resets it to 1, and every successful response advances it.
 */
package com.tellerel.flnews.fragment

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.ToastUtils
import com.tellerel.flnews.R
import com.tellerel.flnews.fragment.adapter.CollectCourseFragmentAdapter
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

class MyCourseFragment : LazyLoadBaseFragment() {
    var empty_view: View? = null
    var error_view: View? = null
    /**
     * Each successful response replaces this with that page's rows only, so it stops being the
     * list the adapter was built with, and size checks see only the last page.
     */
    var items: MutableList<CourseBean> = mutableListOf()
    private var adapter: CollectCourseFragmentAdapter? = null
    /**
     * Read once on first use; a missing bundle or key yields an empty string.
     */
    private val userId by lazy {
        arguments?.getString("userId", "").orEmpty()
    }

    override fun getContentViewRes(): Int {
        return R.layout.pubfragment_refreshlayout
    }

    override fun onFragmentFirstVisible() {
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

        adapter = CollectCourseFragmentAdapter(requireActivity(), items)
        recyclerView?.apply {
            layoutManager = LinearLayoutManager(this@MyCourseFragment.context)
            itemAnimator = DefaultItemAnimator()
            adapter = this@MyCourseFragment.adapter
        }

        // currentPage is reset before the request so onResponse treats the result as a first page
        // and replaces the list.
        refreshLayout?.setOnRefreshListener {
            currentPage = 1
            getData(1)
        }
        // Requests currentPage, which already points one past the last page loaded.
        refreshLayout?.setOnLoadMoreListener {
            getData(currentPage)
        }

        // 一开始不允许上拉加载
        refreshLayout.setEnableLoadMore(false)
        // 手动调用下拉刷新，加载数据
        refreshLayout.autoRefresh()


        // 为 EmptyView 添加点击事件监听
        empty_view?.setOnClickListener {
            // 点击事件的处理逻辑
            refreshLayout.autoRefresh()
        }
        // Tapping either placeholder view starts a refresh again.
        error_view?.setOnClickListener {
            // 点击事件的处理逻辑
            refreshLayout.autoRefresh()
        }
    }

    private var currentPage: Int = 1

    /**
     * The column id is always empty, so only the page number varies.
     */
    private fun getData(page: Int) {
        getSelectNewsPageData("", page)
    }


    /**
     * Asks for ten rows of the given page for userId; the callback reads currentPage rather than
     * page.
     */
    fun getSelectNewsPageData(columnId: String, page: Int) {
        // 创建请求数据模型
        val requestData = RequestCoursePageList(columnId, 10, page, userId)

// 使用Gson将模型对象转换为JSON格式的字符串
        val json = Gson().toJson(requestData)

// 发送网络请求
        HttpManager.postJsonAsync(
            "https://api.sportnews.example/sport-api/myCenter/selectCurriculumCollect",
            json,
            object : ResultCallback<BaseData>() {
                override fun onError(request: Request, exception: Exception) {
                    logE(exception)
                    // If rows are already shown, they stay and only the pending refresh or
                    // load-more is closed as failed. Otherwise the error view replaces the list.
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
                    // 处理服务器返回的数据
                    if (response.code == 200){
                        // The payload is a JSON string inside data and is parsed a second time; a
                        // non-string data would throw on this cast.
                        val data = response.data as String
                        val mInfo = Gson().fromJson(data, ResponseColumnCourseDataBean::class.java)
                        items = mInfo.data
                        // Page 1 clears the adapter before adding, and an empty page 1 also shows
                        // the empty view.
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
                        // A short page, for example page 2 returning 4 rows, calls
                        // finishLoadMore(200, true, true), and an empty first page calls nothing
                        // here. A full page of ten enables load-more, which stays off until then.
                        if (items.size < 10) {
                            if (currentPage == 1) {
                                if (items.size == 0) {

                                } else {
                                    refreshLayout.finishLoadMore(200, true, true)
                                }
                            } else {
                                refreshLayout.finishLoadMore(200, true, true)
                            }
                        } else {
                            refreshLayout.setEnableLoadMore(true)
                            refreshLayout.finishLoadMore()
                        }

                        // Advances even on empty pages: page 1 with ten rows leaves 2, so the next
                        // load-more asks for page 2.
                        currentPage += 1
                    }else{
                        // Any non-200 code shows the error view and closes both refresh and
                        // load-more.
                        adapter?.setEmptyView(error_view)
                        refreshLayout.finishRefresh()
                        refreshLayout.finishLoadMore()
                    }
                }
            }
        )

    }
}
