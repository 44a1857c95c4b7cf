/*
 * Shows a paged list of live sports broadcasts for one column in a RecyclerView inside a
 * pull-to-refresh layout, and lets each not-started row book or cancel a reservation. Setup runs
 * once, when the fragment first becomes visible: it builds the adapter over items, wires refresh
 * and load-more to getData, and starts a refresh. getSelectNewsPageData posts the column id, a
 * page size of 10, the page number and an optional user id, and its callback either replaces the
 * rows (page 1) or appends them, then advances currentPage. Tapping a row opens
 * LiveDetailActivity. Tapping the state icon on a not-started row calls addLiveReserve or
 * delLiveReserve, whose callbacks flip the item's reserve flag, swap the icon and send a
 * broadcast.
 */
package com.tellerel.flnews.fragment

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tellerel.flnews.activity.LiveDetailActivity
import com.tellerel.flnews.R
import com.tellerel.flnews.SportsApplication
import com.tellerel.flnews.activity.LoginActivity
import com.tellerel.flnews.activity.listener.LiveListener
import com.tellerel.flnews.jpush.sendMyLiveBookFragmentBroadCast
import com.tellerel.flnews.model.BaseData
import com.tellerel.flnews.model.LiveBean
import com.tellerel.flnews.model.RequestAddReserve
import com.tellerel.flnews.model.RequestMatchPageList
import com.tellerel.flnews.model.ResponseColumnLiveDataBean
import com.tellerel.flnews.model.ResponseDataBean
import com.tellerel.flnews.model.UserBean
import com.tellerel.flnews.net.HttpManager
import com.tellerel.flnews.net.ResultCallback
import com.tellerel.flnews.utils.ClickThrottle
import com.tellerel.flnews.utils.DateUtils
import com.tellerel.flnews.utils.ImageLoader
import com.tellerel.flnews.utils.NetworkUtils
import com.tellerel.flnews.utils.SPUtils
import com.tellerel.flnews.utils.W16H9ImageView
import com.tellerel.flnews.utils.logE
import com.google.gson.Gson
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.pubfragment_refreshlayout.*
import okhttp3.Request

class LiveSportsFragment : LazyLoadBaseFragment() {
    private var adapter: LiveFragmentAdapter? = null
    /**
     * Read lazily from the arguments that newInstance sets; missing arguments or a missing key
     * give an empty string.
     */
    private val columnId: String by lazy { arguments?.getString("columnId", "") ?: "" }
    val title: String by lazy { arguments?.getString("title", "") ?: "" }
    var empty_view: View? = null
    var error_view: View? = null
    /**
     * The list handed to the adapter at creation; onResponse later reassigns this property to each
     * page's response list.
     */
    var items: MutableList<LiveBean> = mutableListOf()
    /**
     * Next page to request: reset to 1 on refresh, and incremented only after a response that
     * holds at least one item.
     */
    private var currentPage = 1

    /**
     * Inflates the empty and error placeholders against the RecyclerView's parent with
     * attachToRoot false, so the adapter can show either one later as its empty view.
     */
    override fun onFragmentFirstVisible() {
        val inflater = layoutInflater
        empty_view = inflater.inflate(R.layout.empty_view, recyclerView.getParent() as ViewGroup, false)
        error_view = inflater.inflate(R.layout.error_view, recyclerView.getParent() as ViewGroup, false)
        adapter = LiveFragmentAdapter(this@LiveSportsFragment, items)
        recyclerView?.apply {
            layoutManager = LinearLayoutManager(this@LiveSportsFragment.context)
            itemAnimator = DefaultItemAnimator()
            adapter = this@LiveSportsFragment.adapter
        }

        // currentPage is reset before the request so that the response callback treats the result
        // as the first page and replaces the rows instead of appending.
        refreshLayout?.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(it: RefreshLayout) {
                currentPage = 1
                getData(1)
            }
        })
        // currentPage already points at the page after the last one loaded, because onResponse
        // increments it after each non-empty page.
        refreshLayout?.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(it: RefreshLayout) {
                getData(currentPage)
            }
        })
        // With auto load-more off, further pages load only when the user pulls up.
        refreshLayout.setEnableAutoLoadMore(false)
        // autoRefresh fires the refresh listener above, which sends the first request for page 1.
        refreshLayout.autoRefresh()
        // Tapping either placeholder retries through the same refresh path, starting again from
        // page 1.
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

    /**
     * Sends a cancel-reservation request for bean. It returns early with a toast when no network
     * is available. The user id comes from the "user" JSON in SPUtils when logged in, otherwise an
     * empty string. bean.id must be non-null, or the !! throws.
     */
    private fun delLiveReserve(helper: BaseViewHolder, view: ImageView, bean: LiveBean) {
        val mContext = helper.itemView.context
        if (!NetworkUtils.isNetworkAvailable(mContext)) {
            ToastUtils.showShort("网络不给力")
            return
        }
        // The same RequestAddReserve type carries both the add and the delete request bodies.
        val reserve: RequestAddReserve
        if (SportsApplication.isLoggedIn()) {
            val userString = SPUtils.get(mContext, "user", "").toString()
            val userBean = Gson().fromJson(userString, UserBean::class.java)
            reserve = RequestAddReserve(bean.id!!, userBean.id)
        } else {
            reserve = RequestAddReserve(bean.id!!, "")
        }
        val json = Gson().toJson(reserve)
        HttpManager.postJsonAsync("https://api.sportsapp.example/sport-api/live/delLiveReserve", json,
            DelReserveCallback(bean, view)
        )
    }

    /**
     * Mirrors delLiveReserve but posts to the add endpoint; AddReserveCallback then updates the
     * same ImageView the user tapped.
     */
    private fun addLiveReserve(helper: BaseViewHolder, view: ImageView, bean: LiveBean) {
        val mContext = helper.itemView.context
        if (!NetworkUtils.isNetworkAvailable(mContext)) {
            ToastUtils.showShort("网络不给力")
            return
        }
        val reserve: RequestAddReserve
        if (SportsApplication.isLoggedIn()) {
            val userString = SPUtils.get(helper.itemView.context, "user", "").toString()
            val userBean = Gson().fromJson(userString, UserBean::class.java)
            reserve = RequestAddReserve(bean?.id!!, userBean.id)
        } else {
            reserve = RequestAddReserve(bean?.id!!, "")
        }
        val json = Gson().toJson(reserve)
        HttpManager.postJsonAsync("https://api.sportsapp.example/sport-api/live/addLiveReserve", json, AddReserveCallback(bean, view))
    }

    fun updateColumn(name: String, columnId: String) {

    }

    /**
     * Holds the row's bean and its state icon, so the success path updates both directly.
     * response.data is a JSON string that is parsed a second time into ResponseDataBean. The
     * reserve flag changes only when code is 200 and ok is true; otherwise the server message or
     * the code is shown.
     */
    class AddReserveCallback(private val bean: LiveBean, private val view: ImageView) : ResultCallback<BaseData>() {

        override fun onError(request: Request, exception: Exception) {
            logE(exception)
            ToastUtils.showShort("预约失败")
        }

        override fun onResponse(response: BaseData) {
            logE(response.data)
            if (response.code == 200) {
                val responseBean = Gson().fromJson(response.data as String, ResponseDataBean::class.java)
                if (responseBean.ok) {
                    bean.setReserve(true)
                    view.setImageResource(R.mipmap.yiyuyue)
                    // The broadcast is sent only after the item and its icon already show the new
                    // state.
                    view.context.sendMyLiveBookFragmentBroadCast()
                } else {
                    ToastUtils.showShort(responseBean.msg.toString())
                }
            } else {
                ToastUtils.showShort(response.code.toString())
            }
        }
    }

    /**
     * The inverse of AddReserveCallback: on success it clears the reserve flag and restores the
     * yuyue icon. Its onError only logs and shows no toast.
     */
    class DelReserveCallback(private val bean: LiveBean, private val view: ImageView) : ResultCallback<BaseData>() {

        override fun onError(request: Request, exception: Exception) {
            logE(exception)
        }

        override fun onResponse(response: BaseData) {
            logE(response.data)
            if (response.code == 200) {
                val responseBean = Gson().fromJson(response.data as String, ResponseDataBean::class.java)
                if (responseBean.ok) {
                    bean.setReserve(false)
                    view.setImageResource(R.mipmap.yuyue)
                    view.context.sendMyLiveBookFragmentBroadCast()
                } else {
                    ToastUtils.showShort(responseBean.msg.toString())
                }
            } else {
                ToastUtils.showShort(response.code.toString())
            }
        }
    }

    /**
     * The page size is fixed at 10, and onResponse reuses that number to detect the last page.
     */
    fun getSelectNewsPageData(columnId: String, page: Int) {
        val requestLiveBean: RequestMatchPageList
        if (SportsApplication.isLoggedIn()) {
            val userString = SPUtils.get(requireContext(), "user", "").toString()
            val userBean = Gson().fromJson(userString, UserBean::class.java)
            requestLiveBean = RequestMatchPageList(columnId, 10, page, userBean.id)
        } else {
            requestLiveBean = RequestMatchPageList(columnId, 10, page, "")
        }
        val json = Gson().toJson(requestLiveBean)
        HttpManager.postJsonAsync("https://api.sportsapp.example/sport-api/live/selectLivePage", json, object : ResultCallback<BaseData>() {

            override fun onError(request: Request, exception: Exception) {
                logE(exception)
                // The response can arrive after the fragment's view is gone, when the synthetic
                // refreshLayout would no longer resolve, so the callback stops here.
                if (this@LiveSportsFragment.view == null) return
                // Rows already on screen are kept and only the indicators close; with no rows, the
                // error view is shown instead.
                if (items.size > 0) {
                    if (currentPage > 1) {
                        refreshLayout.finishLoadMore(false)
                    } else {
                        refreshLayout.finishRefresh(false)
                        // Closes load-more after 2000 ms as failed, without marking that no more
                        // data exists.
                        refreshLayout.finishLoadMore(2000, false, false)
                    }
                } else {
                    adapter?.setEmptyView(error_view)
                    refreshLayout.finishRefresh(false)
                }
                ToastUtils.showShort("网络不给力")
            }

            override fun onResponse(response: BaseData) {
                if (this@LiveSportsFragment.view == null) return
                if (response.code == 200) {
                    // Parses the JSON string in response.data; its data list becomes items for
                    // this page.
                    val responseBean = Gson().fromJson(response.data as String, ResponseColumnLiveDataBean::class.java)
                    items = responseBean.data
                    // Example: page 1 returns 10 items, so setNewData runs, load-more finishes
                    // normally and currentPage becomes 2. Page 2 then returns 4 items, which are
                    // appended, load-more is marked as having no more data, and currentPage
                    // becomes 3.
                    if (items.size > 0) {
                        if (currentPage == 1) {
                            adapter?.data?.clear()
                            if (items.size > 0) adapter?.setNewData(items) else adapter?.setEmptyView(empty_view)
                            refreshLayout.finishRefresh()
                        } else {
                            adapter?.addData(items)
                        }
                        // Fewer than 10 items means the last page. The third argument, true, marks
                        // no more data, so load-more stays off until a refresh.
                        if (items.size < 10) {
                            refreshLayout.finishLoadMore(200, true, true)
                        } else {
                            refreshLayout.finishLoadMore()
                        }
                        currentPage++
                    } else if (currentPage == 1) {
                        adapter?.data?.clear()
                        adapter?.setNewData(items)
                        adapter?.setEmptyView(empty_view)
                        refreshLayout.finishRefresh()
                    } else {
                        // An empty later page ends paging and leaves currentPage unchanged.
                        refreshLayout.finishLoadMore(200, true, true)
                    }
                } else {
                    // For a non-200 code the error view is set, but it shows only while the
                    // adapter has no rows. Both indicators are closed either way.
                    adapter?.setEmptyView(error_view)
                    refreshLayout.finishRefresh()
                    refreshLayout.finishLoadMore()
                    logE(response.code.toString())
                }
            }
        })
    }

    override fun getContentViewRes(): Int {
        return R.layout.pubfragment_refreshlayout
    }

    /**
     * Inner class, so row clicks can call the fragment's reserve methods and startActivity. Item
     * type 0 is the only type registered, mapped to live_item.
     */
    inner class LiveFragmentAdapter(var context: LiveSportsFragment, items: MutableList<LiveBean>) : BaseMultiItemQuickAdapter<LiveBean, BaseViewHolder>(items) {
        init {
            addItemType(0, R.layout.live_item)
        }

        /**
         * Binds one row. item and item.startTime must be non-null, or the !! throws. An empty
         * startTime shows a blank time.
         */
        override fun convert(helper: BaseViewHolder, item: LiveBean?) {
            helper.itemView.findViewById<TextView>(R.id.title).text = item?.title
            helper.itemView.findViewById<TextView>(R.id.live_time).text = if (item!!.startTime!!.isNotEmpty()) DateUtils.formatTime(item.startTime) else ""

            // The VIP tag shows only when vip equals 1.
            if (item.vip == 1) {
                helper.itemView.findViewById<ImageView>(R.id.vip_tag).visibility = View.VISIBLE
            } else {
                helper.itemView.findViewById<ImageView>(R.id.vip_tag).visibility = View.GONE
            }
            // Status 0 shows a reservation icon, and 1, 2 and 3 each show a fixed icon; 3 also
            // hides the VIP tag. No branch handles other values, so for those the icon is not set
            // here.
            val liveStatus = item?.liveStatus
            if (liveStatus?.value == 0) {
                if (SportsApplication.isLoggedIn()) {
                    // A null reserve flag is shown the same as not reserved.
                    if (item?.isReserve() != null)
                        helper.itemView.findViewById<ImageView>(R.id.live_state).setImageResource(if (item.isReserve()!!) R.mipmap.yiyuyue else R.mipmap.yuyue)
                    else helper.itemView.findViewById<ImageView>(R.id.live_state).setImageResource(R.mipmap.yuyue)
                } else {
                    helper.itemView.findViewById<ImageView>(R.id.live_state).setImageResource(R.mipmap.yuyue)
                }
            } else if (liveStatus?.value == 1) {
                helper.itemView.findViewById<ImageView>(R.id.live_state).setImageResource(R.mipmap.zhibozhong)
            } else if (liveStatus?.value == 2) {
                helper.itemView.findViewById<ImageView>(R.id.live_state).setImageResource(R.mipmap.live_finish)
            } else if (liveStatus?.value == 3) {
                helper.itemView.findViewById<ImageView>(R.id.live_state).setImageResource(R.mipmap.huifang)
                helper.itemView.findViewById<ImageView>(R.id.vip_tag).visibility = View.GONE
            }

            // The click is throttled. Any status other than 0 opens the detail screen. Status 0
            // toggles the reservation when logged in, and otherwise opens LoginActivity.
            helper.itemView.findViewById<ImageView>(R.id.live_state).setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    if (ClickThrottle.isClickAllowed()) {
                        if (item?.liveStatus?.value != 0) {
                            this@LiveSportsFragment.startActivity(Intent().apply {
                                setClass(this@LiveSportsFragment.requireActivity(), LiveDetailActivity::class.java)
                                putExtra("ROOM_ID", item?.roomId)
                                putExtra("liveBean", item?.toJson())
                            })
                        } else {
                            if (SportsApplication.isLoggedIn()) {
                                // A null reserve flag leads to an add request, matching the icon
                                // shown for it.
                                if (item?.isReserve() != null) {
                                    if (item?.isReserve()!!) {
                                        delLiveReserve(helper, helper.itemView.findViewById(R.id.live_state), item)
                                    } else {
                                        addLiveReserve(helper, helper.itemView.findViewById(R.id.live_state), item)
                                    }
                                } else {
                                    addLiveReserve(helper, helper.itemView.findViewById(R.id.live_state), item)
                                }
                            } else {
                                mContext.startActivity(Intent().apply {
                                    setClass(mContext, LoginActivity::class.java)
                                })
                            }
                        }
                    }
                }
            })

            // The cover image is center-cropped, with default_big_icon used both as the
            // placeholder and on error.
            ImageLoader.with(helper.itemView.findViewById<W16H9ImageView>(R.id.cover)).load(item?.coverImg).centerCrop().placeholder(R.mipmap.default_big_icon).error(R.mipmap.default_big_icon).into(helper.itemView.findViewById<W16H9ImageView>(R.id.cover))
            // Opens the detail screen with the room id and the item's JSON, then registers the
            // listener on LiveDetailActivity for the state coming back.
            helper.itemView.setOnClickListener {
                this@LiveSportsFragment.startActivity(Intent().apply {
                    setClass(this@LiveSportsFragment.requireActivity(), LiveDetailActivity::class.java)
                    putExtra("ROOM_ID", item?.roomId)
                    putExtra("liveBean", item?.toJson())
                })
                // The detail screen reports the reservation state back to this row
                LiveDetailActivity.setStateRefreshListener(object : LiveListener {
                    // liveBean.isReserve() must be non-null here. The captured item and this
                    // holder's icon are updated, not the liveBean that was passed in.
                    override fun onLiveSelected(liveBean: LiveBean) {
                        if (liveBean.isReserve()!!) {
                            item?.setReserve(true)
                            helper.itemView.findViewById<ImageView>(R.id.live_state).setImageResource(R.mipmap.yiyuyue)
                        } else {
                            item?.setReserve(false)
                            helper.itemView.findViewById<ImageView>(R.id.live_state).setImageResource(R.mipmap.yuyue)
                        }
                    }
                })
            }
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(name: String, columnId: String): Fragment? {
            val fragment = LiveSportsFragment()
            fragment.arguments = Bundle().apply {
                putString("title", name)
                putString("columnId", columnId)
            }
            return fragment
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
