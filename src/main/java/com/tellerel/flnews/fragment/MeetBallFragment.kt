/*
 * Shows a paged list of meet-ball activities for the city saved in preferences, fetched by a JSON
 * POST and shown through MeetBallAdapter inside a SmartRefreshLayout. onFragmentFirstVisible does
 * all the wiring once: list, item clicks, pull-to-refresh, load-more and the publish button. It
 * then starts the first refresh. Every load goes through getData to queryMeetBallByPages, whose
 * callbacks fill the adapter and close the refresh or load-more state. currentPage is shared by
 * all of these: refresh, the detail screen and the publish screen reset it to 1, and only a
 * successful response advances it.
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
import com.tellerel.flnews.SportsApplication
import com.tellerel.flnews.activity.LoginActivity
import com.tellerel.flnews.activity.MeetBallDetailActivity
import com.tellerel.flnews.activity.PublishGameBallActivity
import com.tellerel.flnews.activity.listener.ActionListener
import com.tellerel.flnews.activity.listener.RefreshListener
import com.tellerel.flnews.fragment.adapter.MeetBallAdapter
import com.tellerel.flnews.model.BaseData
import com.tellerel.flnews.model.MeetBallBean
import com.tellerel.flnews.model.RequestAreaPageList
import com.tellerel.flnews.model.ResponseMeetBallDataBean
import com.tellerel.flnews.net.HttpManager
import com.tellerel.flnews.net.ResultCallback
import com.tellerel.flnews.utils.ClickThrottle
import com.tellerel.flnews.utils.RegionUtils
import com.tellerel.flnews.utils.SPUtils
import com.tellerel.flnews.utils.logE
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.google.gson.Gson
import okhttp3.Request

class MeetBallFragment:LazyLoadBaseFragment() {
    /**
     * Starts as the list handed to the adapter, but onResponse replaces it with each new page.
     * After that, items.size counts only the latest page, not the rows on screen.
     */
    var items:MutableList<MeetBallBean> = ArrayList()
    private var adapter: MeetBallAdapter? = null
    var empty_view: View? = null
    var error_view: View? = null
    /**
     * The next 1-based page to request. It is not advanced on failure, so a retry asks for the
     * same page again.
     */
    private var currentPage = 1
    private fun getData(page: Int) {
        queryMeetBallByPages(page)
    }


    override fun onFragmentFirstVisible() {
        // Both placeholder views are inflated without being attached (false). They take layout
        // params from the RecyclerView's parent, so the adapter can later show either one as its
        // empty view.
        empty_view =
            getLayoutInflater().inflate(
                R.layout.empty_view,
                requireView().findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup,
                false
            )

        error_view = getLayoutInflater().inflate(
            R.layout.error_view,
            requireView().findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup,
            false
        )
        // items is declared non-null, so the let block always runs and adapter is set before the
        // listeners below use it.
        adapter = items?.let { MeetBallAdapter(requireContext(), it) }
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.apply {
            layoutManager = LinearLayoutManager(this@MeetBallFragment.context)
            itemAnimator = DefaultItemAnimator()
            adapter = this@MeetBallFragment.adapter
        }
        adapter?.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, BaseViewHolder>, view: View?, i: Int) {
                // Returns early on rapid repeat taps, so one item does not open several detail
                // screens.
                if (!ClickThrottle.isClickAllowed()) return
                 val item: MeetBallBean = adapter.data.get(i) as MeetBallBean
                startActivity(Intent().setClass(requireContext(), MeetBallDetailActivity::class.java)
                    .putExtra("projectId", item.id).putExtra("state", item.status?.value))
                // Registered after the detail screen is started. When that screen fires the
                // callback, the list reloads from page 1.
                MeetBallDetailActivity.setStateRefresh(object :ActionListener{
                    override fun onAction() {
                        currentPage = 1
                        getData(currentPage)
                    }
                })
            }
        })


        // pull to refresh: reload from the first page
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setOnRefreshListener(object :
            OnRefreshListener {
            override fun onRefresh(it: RefreshLayout) {
                currentPage = 1
                getData(currentPage);
            }
        });
        // load more: fetch the next page
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setOnLoadMoreListener(object :
            OnLoadMoreListener {
            override fun onLoadMore(it: RefreshLayout) {
                // No increment here: the last successful response already moved currentPage one
                // past the page it loaded.
                getData(currentPage);
            }
        });

        // Load-more then happens only on an explicit pull-up, never automatically when the list
        // end scrolls into view.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableAutoLoadMore(false);

        //firstload
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
        // Tapping the empty or error placeholder starts a fresh page-1 load through the refresh
        // listener.
        empty_view?.setOnClickListener(object : View.OnClickListener {
            override  fun onClick(v: View?) {
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
            }

        })
        error_view?.setOnClickListener(object : View.OnClickListener {
            override  fun onClick(v: View?) {
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()

            }

        })

        requireView().findViewById<ImageView>(R.id.to_public).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                if (!ClickThrottle.isClickAllowed()) return
                // Guests are sent to login with a toast instead. Only logged-in users reach the
                // publish screen and register the page-1 reload callback.
                if (SportsApplication.isLoggedIn()) {
                startActivity(Intent().setClass(activity!!, PublishGameBallActivity::class.java))

                PublishGameBallActivity.setRefreshListener(object : RefreshListener{
                    override fun onRefresh() {
                        currentPage = 1
                        getData(currentPage)
                    }

                })
                } else {
                    startActivity(Intent().setClass(activity!!, LoginActivity::class.java))
                    ToastUtils.showShort(("登录后就可以发布活动了"));
                }
            }
        })
    }


    /**
     * Needs the fragment's view to exist, because requireView throws otherwise.
     */
    fun autoRefresh() {
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
    }

    /**
     * The request asks for 10 items of the given page for the normalized saved city, with the last
     * field empty. A cityName missing from preferences falls back to the "" default before
     * normalization.
     */
    fun queryMeetBallByPages(page:Int){
        val cityName = SPUtils
            .get(requireContext(),
                "cityName","") as String
        val cname = RegionUtils.normalizeCity(cityName)
        val bean = RequestAreaPageList(cname, 10, page, "")
        val json = Gson().toJson(bean)
        HttpManager.postJsonAsync("https://api.meetball.example/sport-api/act/queryByPages", json , object
            : ResultCallback<BaseData>() {
            override fun onError(request: Request, exception: Exception) {
                logE(exception)
                // The response can arrive after the view is destroyed. Returning here stops the
                // requireView calls below from throwing.
                if (view == null) return
                if (items.size > 0) {
                    // A failure while rows already exist only closes the matching indicator. With
                    // currentPage above 1 it was a load-more; otherwise it was a page-1 refresh.
                    if (currentPage > 1) {
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore(false);
                    } else
                    {
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(false)
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore(2000, false, false);
                    }
                } else {
                    // Nothing has loaded yet, so the error placeholder replaces the list.
                    adapter?.setEmptyView(error_view)
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(false)
                }
                ToastUtils.showShort(("网络不给力"));
            }

            override fun onResponse(response: BaseData) {
                if (view == null) return
                if(response.code == 200){
                    // data must already be a JSON string. It is parsed a second time into the page
                    // wrapper, and a non-string value would throw ClassCastException.
                    val j = response.data as String
                    val schedule = Gson().fromJson<ResponseMeetBallDataBean>(
                        j,
                        ResponseMeetBallDataBean::class.java
                    )
                    items = schedule.data
                    if (currentPage == 1) {
                        // A page-1 result replaces everything shown, so the rows gathered so far
                        // are cleared first.
                        if (adapter?.data != null) adapter?.data!!.clear()
                        if (items.size > 0) {
                            adapter?.addData(items)
                        } else {
                            // Refreshes the cleared list before the empty placeholder is set, so
                            // stale rows do not stay on screen.
                            adapter?.notifyDataSetChanged()
                            adapter?.setEmptyView(empty_view)
                        }
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                    } else {
                        adapter?.addData(items)
                    }
                    // fewer than a full page means there is nothing more to load
                    if (items.size < 10)
                        // With 10 returned, more may exist and load-more stays open. With 4,
                        // noMoreData is passed as true after 200 ms, and the footer stops offering
                        // more.
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore(200, true, true)
                    else
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()

                    // Runs after every successful page. After page 1 loads, the next load-more
                    // requests page 2.
                    currentPage ++

                }else{
                    // A non-200 code ends both indicators without advancing currentPage, so the
                    // next pull repeats the same request.
                    adapter?.setEmptyView(error_view)
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                    logE(response.code.toString())
                }
            }
        })
    }


   /**
    * Supplies the layout that LazyLoadBaseFragment inflates. It must contain recyclerView,
    * refreshLayout and to_public, because the lookups above assume those views exist.
    */
   override fun getContentViewRes(): Int {
        return R.layout.gameball_fragment
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
