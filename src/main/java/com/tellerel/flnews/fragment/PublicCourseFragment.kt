/*
 * Shows one column's courses as a paged, pull-to-refresh list and auto-plays the inline video of
 * the first fully visible row. On first visibility the fragment inflates its empty and error
 * views, attaches the adapter and layout manager, and registers refresh and load-more listeners
 * that both reach getSelectNewsPageData through getData. It then starts an automatic refresh. Each
 * request asks for 10 rows using the column id from the arguments and the stored user id. Page 1
 * replaces the adapter data, later pages append, and currentPage advances after every successful
 * page.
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
import com.tellerel.flnews.fragment.adapter.PubCourseFragmentAdapter
import com.tellerel.flnews.model.BaseData
import com.tellerel.flnews.model.CourseBean
import com.tellerel.flnews.model.RequestCoursePageList
import com.tellerel.flnews.model.ResponseColumnCourseDataBean
import com.tellerel.flnews.model.UserBean
import com.tellerel.flnews.net.HttpManager
import com.tellerel.flnews.net.ResultCallback
import com.tellerel.flnews.utils.SPUtils
import com.tellerel.flnews.utils.logE
import com.google.gson.Gson
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import okhttp3.Request

class PublicCourseFragment : LazyLoadBaseFragment() {

    /**
     * Created in onFragmentFirstVisible, so the scroll and response handlers rely on that setup
     * having run first.
     */
    private var adapter: PubCourseFragmentAdapter? = null
    /**
     * Inflated against the list's parent without being attached; the adapter shows one of these
     * two views when it has no rows.
     */
    var empty_view: View? = null
    var error_view: View? = null

    var linelayoutManager: LinearLayoutManager?=null
    var items : MutableList<CourseBean> = ArrayList()
    /**
     * Reset to 1 on refresh and incremented after each successful response, so load-more requests
     * the page after the last one received.
     */
    private var currentPage = 1
    /**
     * Read on first use from the "url" argument; a missing argument gives an empty string, not
     * null.
     */
    private val columnId:String by lazy{
        arguments?.getString("url","")?:""
    }

    override fun getContentViewRes(): Int {
        return R.layout.pubfragment_refreshlayout
    }



    //计算view可见区域所占百分比
    private fun getViewVisiblePercent(view: View?): Float {
        view?. let {
            val height = it.height
            val rect = Rect()
            // 获取view未被遮挡的矩形区域
            val visibility = it.getLocalVisibleRect(rect)
            // If no part of the view is on screen, 0 is returned. For example, a 400 px view whose
            // visible rect spans 100 to 400 gives 0.75.
            if (visibility) {
                // 根据其可见区域，计算出可见区域所占百分比
                return (rect.bottom - rect.top) / height.toFloat()
            }
        }
        return 0f
    }
    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Everything is wired before autoRefresh, because the refresh callback leads to a response
     * that writes into adapter and the empty or error views.
     */
    override fun onFragmentFirstVisible() {
        empty_view=layoutInflater.inflate(
            R.layout.empty_view,
            requireView().findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup,
            false
        )
        error_view=layoutInflater.inflate(
            R.layout.error_view,
            requireView().findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup,
            false
        )
        adapter = PubCourseFragmentAdapter(requireActivity(),items)
        linelayoutManager= LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.apply {
            layoutManager = linelayoutManager
            itemAnimator = DefaultItemAnimator()
            // Inside apply, a bare adapter would mean the RecyclerView's own property, so the
            // qualified name picks the fragment's field.
            adapter = this@PublicCourseFragment.adapter
        }
        //刷新
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?. setOnRefreshListener {
            //网络请求数据
            currentPage=1
            getData(currentPage)
        }
        //加载更多
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setOnLoadMoreListener {
            //网络请求数据
            getData(currentPage)
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(false)//是否启用上拉加载功能
        // Triggers the refresh listener, so the first page loads without a user gesture.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()//自动刷新
        requireView().findViewById<RecyclerView>(R.id.recyclerView).addOnScrollListener(object :
            RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if(newState == RecyclerView.SCROLL_STATE_IDLE){
                    // The layout manager given to the RecyclerView is this field, so the positions
                    // passed here come from the manager attached to the list.
                    onScrollPlayVideo(recyclerView,linelayoutManager!!.findFirstVisibleItemPosition(),linelayoutManager!!.findLastVisibleItemPosition())
                }
            }
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // The check requires a current player, because onScrollReleaseAllVideos reads
                // Jzvd.CURRENT_JZVD without a null check.
                if (dy != 0 && Jzvd.CURRENT_JZVD != null) {
                    onScrollReleaseAllVideos(linelayoutManager!!.findFirstVisibleItemPosition(),linelayoutManager!!.findLastVisibleItemPosition(),1f)
                }
            }
        })
        // Tapping either placeholder reruns the refresh path from page 1.
        empty_view?.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                //网络请求数据
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()//自动刷新
            }

        })
        error_view?.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                //网络请求数据
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()//自动刷新
            }
        })
    }

    private fun getData(page:Int) {
        getSelectNewsPageData(columnId,page)
    }

    // 遍历可见的item，播放第一个完全可见的Jzvd
    fun onScrollPlayVideo(recyclerView: RecyclerView, firstVisiblePosition: Int, lastVisiblePosition: Int) {
        // The count only gates the loop: nothing plays while the adapter has no rows.
        val count  = adapter!!.data.size?: throw  NullPointerException()
        if (count > 0) {
            // The index walks the attached children in layout order, one per visible position.
            // With first=3 and last=5 it checks children 0, 1 and 2; the first child whose player
            // is 100% visible is started and the loop stops, so at most one starts per idle.
            for (i in 0..(lastVisiblePosition - firstVisiblePosition)) {
                val jzvd = recyclerView.getChildAt(i).findViewById<View?>(R.id.videoPlayer)
                // 找到可见范围内ViewHolder中的Jzvd，根据可见区域的百分比判断要不要播放
                if (jzvd != null && jzvd is Jzvd) {
                    // 这里设置只有在Item完全显示的时候才进行播放
                    if (getViewVisiblePercent(jzvd) == 1f) {
                        jzvd.startButton.performClick()
                        break
                    }
                }
                if (i == (lastVisiblePosition - firstVisiblePosition)) {
                    break
                }
            }
        }
    }

    // 释放掉视频滑动之后顶部或底部的视频
    fun onScrollReleaseAllVideos(firstVisiblePosition: Int, lastVisiblePosition: Int, percent: Float) {
        // A negative position skips the release.
        val videoPosition = Jzvd.CURRENT_JZVD.positionInList // 视频播放的位置
        // With first=4 and last=8, a player at position 4 or below, or at 7 or above, is released
        // if less than percent of it is visible. Passing 1f releases it once it is even slightly
        // clipped.
        if (videoPosition >= 0
            && (videoPosition <= firstVisiblePosition || videoPosition >= lastVisiblePosition - 1)
            && getViewVisiblePercent(Jzvd.CURRENT_JZVD) < percent
        ) {
            Jzvd.releaseAllVideos()
        }
    }
    //判断加载分页内容
    fun getSelectNewsPageData(columnId: String,page: Int){
        //网络请求数据
        var userId=""
        // The user is stored as a JSON string under "user". An empty value leaves userId empty in
        // the request.
        val responseUser=SPUtils.get(activity!!,"user","").toString()
        if(responseUser.length>0){
            val gson = Gson()
            val user = gson.fromJson(responseUser, UserBean::class.java)
            userId=user.id
        }
        // The page size of 10 matches the later check that detects the last page.
        var requestColumnList= RequestCoursePageList(columnId,10,page,userId)
        var json=Gson().toJson(requestColumnList)
        HttpManager.postJsonAsync("https://api.sportnews.example/sport-api/cl/queryCLPages" ,json, object :
            ResultCallback<BaseData>() {
            override fun onError(request: Request, e: Exception) {
                logE(e)
                // Without a view the fragment has nothing to update, so the callback stops here.
                if (view == null) return
                // Rows already shown are kept and only the indicator is marked failed. With no
                // rows, the error view is shown instead.
                if (items.size > 0) {
                    if(currentPage>1){
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore(false)//传入false表示加载失败
                    }else{
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(false)//传入false表示刷新失败
                        // A delay of 2000 ms, success false, and noMoreData false leave paging
                        // open for a retry.
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore(2000, false, false)
                    }

                } else {
                    adapter?.setEmptyView(error_view)
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(false)//传入false表示刷新失败
                }
                ToastUtils.showShort("网络不给力")
            }

            override fun onResponse(response: BaseData) {
                if (view == null) return
                if (response.code == 200) {
                    // The data field holds a JSON string, which is parsed a second time into the
                    // page bean.
                    val data=response.data as String
                    val gson = Gson()
                    val courseData = gson.fromJson(data, ResponseColumnCourseDataBean::class.java)
                    // From here, items refers to the new page's rows only.
                    items=courseData.data

                    if(currentPage==1){
                        adapter?.data?.clear()
                        if (items.size > 0) {
                            adapter?.addData(items)
                        } else {
                            adapter?.setEmptyView(empty_view)
                        }
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                    }else{
                        adapter?.addData(items)
                    }

                    // Fewer than 10 rows means the last page: noMoreData true stops further
                    // load-more. For example, 7 rows on page 3 ends paging.
                    if(items.size<10){
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore(200, true, true)//将不会再次触发加载更多事件
                    }else{
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                    }
                    // Runs after both a replacing and an appending page, so the next load-more
                    // asks for the following page.
                    currentPage+=1
                }else{
                    // For a non-200 code the error view is set and both indicators finish without
                    // a failure flag.
                    adapter?.setEmptyView(error_view)
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                    ToastUtils.showShort("网络不给力")
                }
            }
        } )
    }

}
