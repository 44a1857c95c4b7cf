/*
 * A lazily loaded list screen that pages through MeetBallBean entries for the userId passed in the
 * fragment arguments, fetched by a JSON POST, and shows them in a RecyclerView wrapped in a
 * SmartRefreshLayout. On first visibility it builds the empty and error views, wires the adapter,
 * item clicks, pull-to-refresh and load-more, then starts a refresh that runs getData and then
 * queryMeetBallByPages. currentPage is the shared paging state: refresh and the detail screen's
 * callback reset it to 1, each successful response increments it, and the response handler reads
 * it to choose between replacing and appending rows.
 */
package com.tellerel.flnews.fragment

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tellerel.flnews.R
import com.tellerel.flnews.activity.MeetBallDetailActivity
import com.tellerel.flnews.activity.listener.ActionListener
import com.tellerel.flnews.fragment.adapter.MeetBallAdapter
import com.tellerel.flnews.model.BaseData
import com.tellerel.flnews.model.MeetBallBean
import com.tellerel.flnews.model.RequestPageList
import com.tellerel.flnews.model.ResponseMeetBallDataBean
import com.tellerel.flnews.net.HttpManager
import com.tellerel.flnews.net.ResultCallback
import com.tellerel.flnews.utils.logE
import com.google.gson.Gson
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import okhttp3.Request

class MyActionMeetBallFragment :LazyLoadBaseFragment() {

    /**
     * Starts as the adapter's backing list, but each successful response reassigns it to the page
     * just received, so afterwards it holds only the last fetched page.
     */
    var items : MutableList<MeetBallBean> = ArrayList()
    private var adapter: MeetBallAdapter? = null
    /**
     * The page the next request asks for; it is 1-based.
     */
    private var currentPage = 1
    var empty_view: View? = null
    var error_view: View? = null



    override fun onFragmentFirstVisible() {

        val coin :ImageView = requireView().findViewById(R.id.to_public)
        coin.visibility = View.GONE

        // Both views are inflated with the RecyclerView's parent for layout params but left
        // unattached, because the adapter attaches them later through setEmptyView.
        empty_view = layoutInflater.inflate(
            R.layout.empty_view, requireView().findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup, false
        )
        error_view = layoutInflater.inflate(
            R.layout.error_view, requireView().findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup, false
        )

        adapter = MeetBallAdapter(requireContext(), items)
        //适配器
        val recyclerView: RecyclerView? = requireView().findViewById(R.id.recyclerView)
        if (recyclerView != null) {
            recyclerView.layoutManager = LinearLayoutManager(context) as RecyclerView.LayoutManager?
            recyclerView.itemAnimator = DefaultItemAnimator()
            recyclerView.adapter = adapter
        }
        //item点击事件
        adapter?.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(
                quickAdapter: BaseQuickAdapter<Any?, BaseViewHolder?>,
                view: View,
                i: Int
            ) {
                // The cast relies on the adapter holding only MeetBallBean rows.
                val data: MeetBallBean =
                    (quickAdapter?.data?.get(i) as MeetBallBean)
                startActivity(
                    Intent().apply {
                        setClass(requireContext(), MeetBallDetailActivity::class.java)
                        putExtra("projectId",data.id)
                        putExtra("state",data.status?.value)
                    })
                // Registers a listener on the detail screen; when it fires, the list reloads from
                // page 1 so changed states show up.
                MeetBallDetailActivity.setStateRefresh(object :
                    ActionListener {
                    override fun onAction() {
                        currentPage = 1
                        getData(currentPage)
                    }
                })
            }
        })
        //刷新
        val refreshLayout: SmartRefreshLayout? = requireView().findViewById(R.id.refreshLayout)
        if (refreshLayout != null) {
            refreshLayout.setOnRefreshListener(object : OnRefreshListener {
                override fun onRefresh(refreshLayout: RefreshLayout) {
                    currentPage = 1
                    getData(currentPage)
                }
            })
        }
        //加载
        val refreshLayout2: SmartRefreshLayout? = requireView().findViewById(R.id.refreshLayout)
        if (refreshLayout2 != null) {
            refreshLayout2.setOnLoadMoreListener(object : OnLoadMoreListener {
                // currentPage is not advanced here because each successful response already did
                // so. For example, after page 1 loads, currentPage is 2, so this requests page 2.
                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    getData(currentPage)

                }
            })
        }
        // Paging happens only on an explicit pull-up. autoRefresh plays the refresh animation and
        // fires the onRefresh listener above, which makes the first fetch.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableAutoLoadMore(false)
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
        // Tapping either placeholder view retries through the same refresh path.
        empty_view?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
            }
        })
        error_view?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
            }
        })

    }

    /**
     * Supplies the layout that holds to_public, recyclerView and refreshLayout.
     */
    override fun getContentViewRes(): Int {
        return R.layout.gameball_fragment
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }



    private fun getData(page: Int) {
        queryMeetBallByPages(page)
    }

    /**
     * Resolved on first use; it falls back to an empty string when there are no arguments or no
     * userId.
     */
    private val userId: String by
            lazy { arguments?.getString("userId", "")?:""  }


    fun  queryMeetBallByPages(page: Int) {
        // Asks for 10 rows per page, the same size that onResponse compares against to detect the
        // last page.
        val request= RequestPageList("", 10, page, userId);
        val gson = Gson()
        val toJson= gson.toJson(request)

        HttpManager.postJsonAsync("https://api.newsapp.example/sport-api/myCenter/selectJoinActProjectList", toJson, object :
            ResultCallback<BaseData>() {
            // When rows are already present, only the pending refresh or load-more is marked
            // failed. When there are none, the error view replaces the list.
            override fun onError(request: Request, exception: Exception) {
                logE(exception)
                // The callback can arrive after the view is destroyed, and requireView would throw
                // then.
                if (view == null) return
                // Because items holds the last fetched page, this checks that page's size, not the
                // size of the whole list.
                if (items!!.size > 0) {
                    if (currentPage > 1) {
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore(false)
                    } else {
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(false)
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                            .finishLoadMore(2000, false, false)
                    }
                } else {
                    adapter?.setEmptyView(error_view)
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                        .finishRefresh(false)
                }

                ToastUtils.showShort("网络不给力")
            }

            // The same destroyed-view guard as onError applies here.
            override fun onResponse(response: BaseData) {
                if (view == null) return
                if (response.code == 200) {
                    //获取到数据
                    val res = response.data as String
                    val v = Gson().fromJson<ResponseMeetBallDataBean>(res, ResponseMeetBallDataBean::class.java)

                        items = v.data as MutableList<MeetBallBean>

                    // Page 1 means a refresh, so old rows are cleared and replaced. An empty first
                    // page shows the empty view instead.
                    if (currentPage == 1) {
                        //清理数据
                        adapter?.data?.clear()
                        adapter?.notifyDataSetChanged()
                        if ((items as MutableList<MeetBallBean>?)!!.size > 0) {
                            adapter?.addData((items as MutableList<MeetBallBean>?)!!)
                        } else {
                            adapter?.setEmptyView(empty_view)
                        }
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                    } else {
                        adapter?.addData(
                            (items as MutableList<MeetBallBean>?)!!
                        )
                    }
                    // A short page ends paging. For example, 7 rows calls finishLoadMore with
                    // noMoreData true, while exactly 10 rows keeps load-more available.
                    if ((items as MutableList<MeetBallBean>).size < 10) {
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore(200, true, true)
                    } else {
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                    }
                    // Runs only on success, so a failed request retries the same page.
                    currentPage++
                } else {
                    // A non-200 code ends both refresh and load-more, shows the error view and
                    // toasts the raw code.
                    adapter?.setEmptyView(error_view)
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                    ToastUtils.showShort("${ response.code}")


                }
            }
        })
    }


}
