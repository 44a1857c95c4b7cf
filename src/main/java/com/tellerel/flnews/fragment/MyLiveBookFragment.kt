/*
 * Shows the signed-in user's reserved live streams as a pull-to-refresh list. The list loads ten
 * rows per page, and each row can cancel its reservation or open the stream's detail screen. When
 * first visible, the fragment registers a local broadcast receiver and builds its views. A refresh
 * resets currentPage to 1 and calls getData, whose response handler fills the adapter and advances
 * currentPage so the next pull-up asks for the following page. Login state decides whether a
 * refresh runs or the login tip is shown, and the "com.tellerel.flnews.refresh.live" broadcast
 * switches between the two.
 */
package com.tellerel.flnews.fragment

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tellerel.flnews.activity.LiveDetailActivity
import com.tellerel.flnews.R
import com.tellerel.flnews.SportsApplication
import com.tellerel.flnews.activity.LoginActivity
import com.tellerel.flnews.model.BaseData
import com.tellerel.flnews.model.LiveBean
import com.tellerel.flnews.model.RequestAddReserve
import com.tellerel.flnews.model.RequestPageList
import com.tellerel.flnews.model.ResponseColumnLiveDataBean
import com.tellerel.flnews.model.ResponseDataBean
import com.tellerel.flnews.model.UserBean
import com.tellerel.flnews.net.HttpManager
import com.tellerel.flnews.net.ResultCallback
import com.tellerel.flnews.utils.ClickThrottle
import com.tellerel.flnews.utils.DateUtils
import com.tellerel.flnews.utils.ImageLoader
import com.tellerel.flnews.utils.SPUtils
import com.tellerel.flnews.utils.W16H9ImageView
import com.tellerel.flnews.utils.logE
import com.google.gson.Gson
import com.mcxtzhang.swipemenulib.SwipeMenuLayout
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import okhttp3.Request

class MyLiveBookFragment : LazyLoadBaseFragment() {
    /**
     * Set only after the receiver is registered in onFragmentFirstVisible, so onDestroy
     * unregisters only a receiver that was actually registered.
     */
    var registered = false

    val mTitle: String by lazy { arguments?.getString("title", "") ?: "" }
    /**
     * initView looks up views with the ids recyclerView and refreshLayout inside this layout, so
     * it must contain both.
     */
    open override fun getContentViewRes() = R.layout.pubfragment_refreshlayout
    private var adapter: LiveBookAdapter? = null
    /**
     * Holds the next page to request: 1 after a refresh, then one higher after each response that
     * brings rows.
     */
    private var currentPage = 1
    var emptyView: View? = null
    var errorView: View? = null
    var loginTipView: View? = null
    /**
     * Handed to the adapter when it is built. Each successful page response then replaces this
     * field with that page's rows, so afterwards it holds only the last page received, not
     * everything the adapter shows.
     */
    var items: MutableList<LiveBean> = ArrayList()
    private val refreshReceiver = RefreshMyLiveBookStateBroad()

    private fun initView() {
        // Inflating against the RecyclerView's parent with attachToRoot false gives these
        // placeholders that parent's layout params without adding them. The adapter places them
        // later through setEmptyView.
        emptyView = layoutInflater.inflate(R.layout.empty_view, requireView().findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup, false)
        errorView = layoutInflater.inflate(R.layout.error_view, requireView().findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup, false)
        loginTipView = layoutInflater.inflate(R.layout.login_tip_view, requireView().findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup, false)

        adapter = LiveBookAdapter(requireActivity(), items)

        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.apply {
            layoutManager = LinearLayoutManager(requireActivity())
            itemAnimator = DefaultItemAnimator()
            adapter = this@MyLiveBookFragment.adapter
        }


        // Opens the detail screen with the room id and the bean as JSON. Unlike the card and
        // status-icon listeners in the adapter, this path does not copy liveId into id before
        // serializing.
        adapter?.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                if (ClickThrottle.isClickAllowed()) {
                    val bean = adapter!!.data[position] as LiveBean
                    bean.pullUrl?.content?.firstOrNull()?.url.toString()

                    startActivity(Intent().apply {
                        setClass(requireActivity(), LiveDetailActivity::class.java)
                        // 给Intent 设置数据,有关键字和值组成
                        putExtra("ROOM_ID",bean.roomId)
                        putExtra("liveBean",bean.toJson())
                    })
                }

            }
        })

        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setOnRefreshListener(object : com.scwang.smartrefresh.layout.listener.OnRefreshListener {
            override fun onRefresh(refreshLayout: com.scwang.smartrefresh.layout.api.RefreshLayout) {
                // A refresh always starts over from page 1. The success handler then clears the
                // adapter before adding that page.
                currentPage = 1
                requestPage(1)
            }

        })

        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setOnLoadMoreListener(object : com.scwang.smartrefresh.layout.listener.OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: com.scwang.smartrefresh.layout.api.RefreshLayout) {

                // No increment here: currentPage already names the next unrequested page, because
                // each response with rows increments it.
                requestPage(currentPage)

            }
        })

        // Load-more then runs only on an explicit pull-up, not automatically when the list is
        // scrolled to its end.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableAutoLoadMore(false)

        // When logged in, autoRefresh fires the refresh listener above, which requests page 1.
        // When logged out, no request is made and refresh stays disabled until the broadcast
        // receiver re-enables it.
        if (SportsApplication.isLoggedIn()) {
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
        } else {
            adapter?.setEmptyView(loginTipView)
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableRefresh(false)
        }

        emptyView?.setOnClickListener {
            if (ClickThrottle.isClickAllowed()) {
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
            }
        }

        errorView?.setOnClickListener {
            if (ClickThrottle.isClickAllowed()) {
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
            }
        }

        // After a login the tip view triggers a reload; otherwise it opens the login screen.
        loginTipView?.setOnClickListener {
            if (ClickThrottle.isClickAllowed()) {
                if (SportsApplication.isLoggedIn()) {
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
                } else {
                    startActivity(Intent().apply {
                        setClass(requireContext(), LoginActivity::class.java)
                    })
                }
            }

        }
    }

    override fun onFragmentFirstVisible() {
        // The receiver is registered before initView, so a broadcast can only arrive once the
        // views it touches are about to exist.
        LocalBroadcastManager.getInstance(activity!!).registerReceiver(refreshReceiver, IntentFilter("com.tellerel.flnews.refresh.live"))
        registered = true
        initView()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (registered) {
            registered = false
            LocalBroadcastManager.getInstance(activity!!).unregisterReceiver(refreshReceiver)
        }
    }

    /**
     * The columnId argument is not read. The request carries the page number, a fixed page size of
     * 10, and the stored user's id when logged in.
     */
    fun getData(columnId: String, page: Int) {

        val requestBean: RequestPageList
        if (SportsApplication.isLoggedIn()) {
            // The user is stored as JSON under the "user" key, and its id becomes loginUserId.
            var userBean = Gson().fromJson<UserBean>(SPUtils.get(requireActivity(), "user", "").toString(), UserBean::class.java)//用户信息

            requestBean = RequestPageList(
                mcode = "",
                pageSize = 10,
                pageNo = page,
                loginUserId = userBean.id
            )
        } else {
            requestBean = RequestPageList(
                mcode = "",
                pageSize = 10,
                pageNo = page,
                loginUserId = ""
            )
        }


        val json = Gson().toJson(requestBean)
        HttpManager.postJsonAsync(
            "https://api.sportsnews.example/sport-api/myCenter/selectLiveReserveList", json,
            object : ResultCallback<BaseData>() {

                override fun onError(request: Request, e: Exception) {


                    logE(e)
                    // The view may be gone by the time the reply arrives. Returning here keeps
                    // requireView from throwing IllegalStateException.
                    if (this@MyLiveBookFragment.view == null) return

                    // items is the last page received, not the full list. With rows, the failure
                    // is reported through the refresh layout's spinners. Without rows, the error
                    // placeholder is shown instead.
                    if (items.size > 0) {
                        if (currentPage > 1) {
                            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore(false)
                        } else {
                            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(false)
                            // The arguments are a 2000 ms delay, success false, and noMoreData
                            // false, so paging stays possible after a failed refresh.
                            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore(
                                2000,
                                false,
                                false
                            )
                        }
                    } else {
                        adapter?.setEmptyView(errorView)
                       requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(false)
                    }

                    ToastUtils.showShort("网络不给力")
                }

                override fun onResponse(response: BaseData) {
                    if (this@MyLiveBookFragment.view == null) return

                    if (response.code == 200) {
                        val responseBean = Gson().fromJson<ResponseColumnLiveDataBean>(
                            response.data as String,
                            ResponseColumnLiveDataBean::class.java
                        )

                        // This replaces the field with the new page only. The adapter's own list
                        // grows through addData below.
                        items = responseBean.data
                        if (items.size > 0) {
                            // A first page wipes the adapter's rows before adding, so a refresh
                            // never duplicates old rows.
                            if (currentPage == 1) {
                                adapter?.data?.clear()
                                if (items.size <= 0) {
                                    adapter?.addData(items)
                                    adapter?.setEmptyView(emptyView)
                                } else {
                                    adapter?.addData(items)
                                }
                                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()

                            } else {
                                adapter?.addData(items)
                            }

                            // A short page ends paging with noMoreData true. For example, page 1
                            // with 10 rows leaves load-more open and sets currentPage to 2. If
                            // page 2 then brings 4 rows, they are appended, paging ends, and
                            // currentPage becomes 3.
                            if (items.size < 10) {
                                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore(
                                    200,
                                    true,
                                    true
                                )
                            } else {
                                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()

                            }

                            currentPage++
                        } else if (currentPage > 1) {
                            // An empty later page keeps the rows shown and ends paging.
                            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore(200, true, true)
                        } else {
                            // An empty first page clears the list and shows the empty placeholder,
                            // which reloads on tap.
                            adapter?.data?.clear()
                            adapter?.addData(items)
                            adapter?.setEmptyView(emptyView)
                            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()


                        }


                    } else {
                        // Any code other than 200 shows the error placeholder, stops both
                        // spinners, and toasts the code.
                        adapter?.setEmptyView(errorView)
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                        ToastUtils.showShort("${response.code}")
                    }


                }


            }

        )

    }

    private fun requestPage(page: Int) {
        getData("", page)
    }

    companion object {
        @JvmStatic
        fun newInstance(
            name: String, columnId: String
        ): Fragment? {
            // The name is stored under "title", which mTitle reads, and columnId under "columnId".
            val fragment = MyLiveBookFragment()
            val args = Bundle()
            args.putString("title", name)
            args.putString("columnId", columnId)
            fragment.arguments = args
            return fragment
        }
    }


    /**
     * Binds each LiveBean to the single item type registered in init and posts reservation
     * cancellations. Being an inner class, it starts activities through the fragment.
     */
    inner class LiveBookAdapter(var context: Activity, data: MutableList<LiveBean>) :
        BaseMultiItemQuickAdapter<LiveBean, BaseViewHolder>(data) {
        override fun convert(helper: BaseViewHolder, item: LiveBean?) {
            helper.itemView.findViewById<TextView>(R.id.title).text = item?.title
            helper.itemView.findViewById<TextView>(R.id.live_time).text =
                if (item?.startTime!!.isNotEmpty()) DateUtils.formatStartTime(item.startTime) else ""
            helper.itemView.findViewById<ImageView>(R.id.vip_tag).visibility =
                if (item.vip == 1) View.VISIBLE else View.GONE

            // Status values 0, 1, 2 and 3 each set their own icon, and any other value leaves the
            // icon unchanged. For status 0, both branches choose the same icon, and the item is
            // then marked as reserved.
            when (item.liveStatus?.value) {
                0 -> {
                    if (item.isReserve!!) {
                        helper.itemView.findViewById<ImageView>(R.id.live_state).setImageResource(
                            R.mipmap.yiyuyue
                        )
                    } else {
                        helper.itemView.findViewById<ImageView>(R.id.live_state).setImageResource(
                            R.mipmap.yiyuyue
                        )
                    }
                    item.isReserve = true
                }
                1 -> {
                    helper.itemView.findViewById<ImageView>(R.id.live_state).setImageResource(
                        R.mipmap.zhibozhong
                    )
                }

                2 -> {
                    helper.itemView.findViewById<ImageView>(R.id.live_state).setImageResource(
                        R.mipmap.huifang
                    )
                }

                3 -> {
                    helper.itemView.findViewById<ImageView>(R.id.live_state).setImageResource(
                        R.mipmap.live_finish
                    )
                }
            }
            helper.itemView.findViewById<ImageView>(R.id.live_state).setOnClickListener {
                // For status 0, tapping the icon cancels the reservation. For other statuses it
                // opens the detail screen like a card tap.
                if(item.liveStatus?.value==0)
                {
                    deleteReserve(helper,item,helper.itemView.findViewById(R.id.swipeMenuLayout0))
                }else
                {
                    // liveId is copied into id before serializing, so the detail screen receives
                    // the live's id in that field.
                    item.id=item.liveId
                    startActivity(Intent().apply {
                        setClass(
                                context,
                                LiveDetailActivity::class.java
                        )
                        // 给Intent 设置数据,有关键字和值组成
                        putExtra("ROOM_ID",item.roomId)
                        putExtra("liveBean",item.toJson())
                    })
                }
            }
            // The swipe menu's delete button cancels the reservation in the same way as tapping
            // the status icon.
            helper.itemView.findViewById<Button>(R.id.btnDelete0).setOnClickListener {
                deleteReserve(helper,item,helper.itemView.findViewById(R.id.swipeMenuLayout0))

            }
            ImageLoader.with(helper.itemView.findViewById<W16H9ImageView>(R.id.cover))
                .load(item.coverImg)
                .centerCrop()
                .placeholder(R.mipmap.default_big_icon)
                .error(R.mipmap.default_big_icon)
                .into(helper.itemView.findViewById<W16H9ImageView>(R.id.cover))
            helper.itemView.findViewById<CardView>(R.id.layout0).setOnClickListener {
                item.id=item.liveId
                startActivity(Intent().apply {
                    setClass(
                            context,
                            LiveDetailActivity::class.java
                    )
                    // 给Intent 设置数据,有关键字和值组成
                    putExtra("ROOM_ID",item.roomId)
                    putExtra("liveBean",item.toJson())
                })
            }
        }

        init {
            // Every row uses type 0, so LiveBean rows must report item type 0 to get this layout.
            addItemType(0, R.layout.live_book_item)

        }

        /**
         * Reads the stored user again, so the user id sent is whatever is saved at tap time.
         * liveId must be non-null, or building the request throws.
         */
        private fun deleteReserve(helper: BaseViewHolder, liveBean: LiveBean,swipeMenuLayout: SwipeMenuLayout) {
            var userBean = Gson().fromJson<UserBean>(
                SPUtils.get(helper.itemView.context, "user", "").toString(),
                    UserBean::class.java
            )//用户信息

            val requestBean = RequestAddReserve(
                liveId = liveBean.liveId!!,
                requestId =userBean.id
            )
            val json = Gson().toJson(requestBean)
            HttpManager.postJsonAsync(
                    "https://api.sportsnews.example/sport-api/live/delLiveReserve", json,
                    object : ResultCallback<BaseData>() {

                        // A failed request leaves the row and the swipe menu as they are.
                        override fun onError(request: Request, e: Exception) {
                            logE(e)

                            ToastUtils.showShort("取消预约失败")
                        }

                        override fun onResponse(response: BaseData) {
                            logE(response.data)

                            if (response.code == 200) {


                                val bean = Gson().fromJson<ResponseDataBean>(
                                    response.data as String,
                                    ResponseDataBean::class.java
                                )

                                if (bean.ok) {
                                    // The cancelled live itself is removed, wherever its row is
                                    // when the response arrives.
                                    getData().remove(liveBean)
                                    // The no-argument getData() above is the adapter's own data
                                    // list, not the fragment's two-argument request method. A full
                                    // redraw follows the removal, then the row's swipe menu is
                                    // closed.
                                    adapter?.notifyDataSetChanged()
                                    (swipeMenuLayout as SwipeMenuLayout).quickClose()
                                } else {
                                    ToastUtils.showShort(bean.msg)
                                }
                            } else {
                                ToastUtils.showShort("${response.code}")
                            }

                        }


                    }

            )
        }
    }

    /**
     * Reacts to "com.tellerel.flnews.refresh.live". If logged in, the refresh layout is re-enabled
     * and reloaded. Otherwise the list is emptied and the login tip is shown.
     */
    inner class RefreshMyLiveBookStateBroad : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // A page whose view is gone is built again, logged in or not, when its view comes back.
            if (this@MyLiveBookFragment.view == null) return
            // Refresh is re-enabled before autoRefresh, because the logged-out path disables it.
            if (SportsApplication.isLoggedIn()) {

                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableRefresh(true)
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
            } else {
                // Clearing here without resetting currentPage is harmless, because the only way
                // back is the logged-in branch, whose autoRefresh sets currentPage to 1.
                adapter?.data?.clear()
                adapter?.notifyDataSetChanged()
                adapter?.setEmptyView(loginTipView)
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableRefresh(false)
                logE("没有登录")
            }

        }
    }
}
