/*
 * Shows a user's collected news as a paged list in a RecyclerView inside a SmartRefreshLayout, and
 * loads it the first time the fragment becomes visible. Pull-to-refresh resets currentPage to 1,
 * and load-more requests currentPage. Each request posts JSON with a page size of 10 and the
 * userId. The callback replaces or appends the adapter data, switches between the empty and error
 * views, and ends the refresh or load-more state. currentPage is shared by the listeners and the
 * callback, and it only advances after a response with code 200. Separate helpers measure how much
 * of a view is on screen, and start or release Jzvd players while scrolling.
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
import okhttp3.Request

class CollectNewsFragment : LazyLoadBaseFragment() {
    // 延迟初始化的 userId
    private val userIdDelegate: String by lazy { arguments?.getString("userId", "") ?: "" }

    // 获取 userId
    private fun getUserId(): String {
        return userIdDelegate
    }

    // 初始化变量
    private var currentPage = 1
    /**
     * Both placeholders take layout params from the RecyclerView's parent but are not attached to
     * it. The adapter shows them when its data is empty.
     */
    var emptyView: View? = null
    var errorView: View? = null
    /**
     * Reassigned to each response's list rather than accumulated, so it holds only the last page
     * received. The error path relies on its size.
     */
    var items: MutableList<NewsBean> = ArrayList()
    private var adapter: CollectPubFragmentAdapter? = null
    private var layoutManager: LinearLayoutManager? = null
    override fun getContentViewRes(): Int {
        return R.layout.pubfragment_refreshlayout
    }

    /**
     * Runs once, on first visibility. The autoRefresh call at the end fires onRefresh, which loads
     * page 1.
     */
    override fun onFragmentFirstVisible() {
        // 初始化空视图和错误视图
        emptyView = layoutInflater.inflate(R.layout.empty_view, requireView().findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup, false)
        errorView = layoutInflater.inflate(R.layout.error_view, requireView().findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup, false)

        // 初始化适配器和布局管理器
        adapter = CollectPubFragmentAdapter(requireActivity(), items)
        layoutManager = LinearLayoutManager(context)
        // 设置 RecyclerView
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.apply {
            layoutManager = this@CollectNewsFragment.layoutManager
            itemAnimator = DefaultItemAnimator()
            adapter = this@CollectNewsFragment.adapter
        }
        // 设置刷新和加载监听器
        // 绑定下拉刷新事件
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(it: RefreshLayout) {
                // Reset before the request so the callback treats the response as a first page and
                // replaces the list instead of appending.
                currentPage = 1
                requestPage(1)
            }
        })
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(it: RefreshLayout) {
                // After a successful load, currentPage already points at the next page, so no
                // increment is needed here.
                requestPage(currentPage)
            }
        })
        // With auto load-more off, the next page loads only when the user pulls up.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableAutoLoadMore(false)
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
        // Tapping either placeholder retries by triggering a full refresh.
        emptyView?.setOnClickListener { requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh() }
        errorView?.setOnClickListener { requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh() }
    }
    private fun requestPage(page: Int) {
        getSelectNewsPageData("", page)
    }

    fun onScrollPlayVideo(recyclerView: RecyclerView, position: Int, lastItemPosition: Int) {
        // getChildAt indexes visible children from 0, so child i stands for adapter position
        // position+i. For example, position 5 and lastItemPosition 8 give count 3, and children 0
        // to 3 are checked.
        val count: Int = lastItemPosition - position
        if (count >= 0) {
            // 循环查找第一个当前100%显示的视频并播放
            for (i in 0..count) {
                val holder: View? = recyclerView.getChildAt(i).findViewById(R.id.videoplayer)
                if (holder != null && holder is Jzvd) {
                    val jzvdStd: Jzvd = holder
                    // Only a player whose full height is on screen (ratio 1f) is started. The loop
                    // stops at the first match.
                    if (getViewVisiblePercent(jzvdStd) == 1f) {
                        jzvdStd.startButton.performClick() // 播放当前Item
                        break
                    }
                }
            }
        }
    }

    /**
     * 关闭不可视的视频
     */
    fun onScrollReleaseAllVideos(position: Int, lastItemPosition: Int, percent: Float) {
        // -1 when no player is current, which skips the release.
        val playPosition: Int = Jzvd.CURRENT_JZVD?.positionInList ?: -1
        // 对应播放的item如果不可视，则关闭视频
        if (playPosition >= 0) {
            // 播放位置在可见范围内或可视比例足够时不释放
            if ((playPosition > position && playPosition < lastItemPosition - 1) || getViewVisiblePercent(Jzvd.CURRENT_JZVD) >= percent) {
                return
            }
            Jzvd.releaseAllVideos()
        }
    }

    /**
     * 获取指定view的可视百分比
     */
    fun getViewVisiblePercent(view: View?): Float {
        if (view == null) return 0f
        val height = view.height.toFloat()
        val rect = Rect()
        // Returns false when the view is entirely off screen. Otherwise rect holds the visible
        // part in the view's own coordinates.
        if (!view.getLocalVisibleRect(rect)) {
            return 0f
        }
        val visibleHeight: Float = (rect.bottom - rect.top).toFloat()
        // Visible height over full height, so a half-shown 400 px player gives 200/400 = 0.5.
        return visibleHeight / height
    }

    // 请求新闻页面数据
    fun getSelectNewsPageData(columnId: String, page: Int) {
        // The page size of 10 matches the items.size < 10 last-page check in onResponse.
        val requestPageList = RequestPageList(columnId, 10, page, getUserId())
        val request = Gson().toJson(requestPageList)
        HttpManager.postJsonAsync("https://api.newsapp.example/sport-api/myCenter/selectNewsCollectList", request,object : ResultCallback<BaseData>(){
                override fun onError(request: Request, ex: Exception) {
                    logE(ex)
                    // The view is null if it was destroyed before the callback ran. Returning here
                    // stops requireView from throwing.
                    if (view == null) return
                     // If a previous page left items, only the indicator is marked failed and the
                     // list stays. Otherwise the error view is shown.
                     if (items.size>0) {
                        if (currentPage>1) requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore(false)
                        else {
                            // 请求失败时更新界面
                            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(false)
                            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore(2000, false, false)
                        }
                     } else {adapter?.setEmptyView(errorView)
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(false)
                        }
                    ToastUtils.showShort("网络不给力");
                }
                override fun onResponse(response: BaseData) {
                    if (view == null) return
                    // 处理响应
                    if (response.code == 200) {
                        // The payload arrives as a JSON string and is parsed a second time into
                        // ResponseColumnDataBean.
                        val responseData = response.data as String
                        val data = Gson().fromJson(responseData,ResponseColumnDataBean::class.java)
                        items = data.data
                        // On a first page the adapter is cleared before adding, so a refresh
                        // replaces the old list. An empty result also switches to the empty view.
                        if (currentPage == 1) {
                            if (items.size > 0) {
                                adapter?.data?.clear()
                                adapter?.addData(items)
                            }
                            else{
                                adapter?.data?.clear()
                                adapter?.addData(items)
                                adapter?.setEmptyView(emptyView)
                            }
                            // 完成刷新
                            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                        } else {
                            adapter?.addData(items)
                        }
                        // 判断是否可以加载更多，并使 currentPage+1
                        if (items.size < 10) {
                            if (currentPage == 1) {
                                if (items.size != 0) requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore(200, true, true)
                            } else requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore(200, true, true)
                        } else {
                            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                        }
                        currentPage++
                    } else {
                        // A non-200 code shows the error view and ends both indicators without
                        // passing a failure flag.
                        adapter?.setEmptyView(errorView)
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                    }
                }
            })
    }
}
