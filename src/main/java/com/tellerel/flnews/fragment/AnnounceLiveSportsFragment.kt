/*
 * Shows a paged, pull-to-refresh list of live broadcasts and lets a signed-in user book a
 * broadcast or cancel a booking. Setup in onFragmentFirstVisible wires the refresh and load-more
 * gestures to getData, which posts a page request through getSelectNewsPageData. That request's
 * callback replaces or appends adapter rows and advances currentPage. LiveFragmentAdapter binds
 * each LiveBean row, picks its status icon, and routes taps to addLiveReserve/delLiveReserve, to
 * the login screen or to LiveDetailActivity. The booking calls change the row's LiveBean and icon
 * only after the server answers with code 200 and an ok body.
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
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.tellerel.flnews.activity.LiveDetailActivity
import com.tellerel.flnews.R
import com.tellerel.flnews.SportsApplication
import com.tellerel.flnews.activity.LoginActivity
import com.tellerel.flnews.activity.listener.LiveListener
import com.tellerel.flnews.model.BaseData
import com.tellerel.flnews.model.LiveBean
import com.tellerel.flnews.model.RequestAddReserve
import com.tellerel.flnews.model.RequestLivingPageList
import com.tellerel.flnews.model.ResponseColumnLiveDataBean
import com.tellerel.flnews.model.ResponseDataBean
import com.tellerel.flnews.model.UserBean
import com.tellerel.flnews.net.HttpManager
import com.tellerel.flnews.net.ResultCallback
import com.tellerel.flnews.utils.ClickThrottle
import com.tellerel.flnews.utils.ImageLoader
import com.tellerel.flnews.utils.NetworkUtils
import com.tellerel.flnews.utils.SPUtils
import com.tellerel.flnews.utils.DateUtils
import com.tellerel.flnews.utils.W16H9ImageView
import com.tellerel.flnews.utils.logE
import com.google.gson.Gson
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import okhttp3.Request

class AnnounceLiveSportsFragment : LazyLoadBaseFragment() {
    /**
     * Read lazily from the fragment arguments, so it is resolved on first use and falls back to an
     * empty string when the arguments or the key are missing.
     */
    private val columnId: String by lazy {
        arguments?.getString("columnId", "") ?: ""
    }

    val title: String by lazy {
        arguments?.getString("name", "") ?: ""
    }

    /**
     * Next page to request, starting at 1. The refresh listener resets it to 1, and each non-empty
     * successful response increments it, so load-more asks for the page after the last one
     * received.
     */
    private var currentPage: Int = 1

    /**
     * Starts as the list the adapter is built with. Each successful page response reassigns it to
     * that page's rows, so from then on it holds only the latest page, and that is what onError's
     * size check sees.
     */
    var items: MutableList<LiveBean> = mutableListOf()
    /**
     * Inflated once in onFragmentFirstVisible and handed to the adapter as its empty view when
     * needed; tapping it, like tapping error_view, starts a new refresh.
     */
    var empty_view: View? = null
    var error_view: View? = null

    companion object {
        /**
         * Builds the fragment and stores the column id under "columnId" and the given name under
         * "title" in its arguments.
         */
        @JvmStatic
        fun newInstance(name: String, columnId: String): Fragment? {
            return AnnounceLiveSportsFragment().apply {
                arguments = Bundle().apply {
                    putString("title", name)
                    putString("columnId", columnId)
                }
            }
        }
    }

    /**
     * Runs the one-time setup: it inflates the placeholder views, attaches the adapter and wires
     * the refresh gestures. It then calls autoRefresh, which fires the refresh listener and so
     * loads page 1.
     */
    override fun onFragmentFirstVisible() {
        // Inflated against the RecyclerView's parent with attachToRoot false, so the view takes
        // that parent's layout params without being added to it.
        empty_view = layoutInflater.inflate(
            R.layout.empty_view,
            requireView().findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup,
            false
        )

        error_view = layoutInflater.inflate(
            R.layout.error_view,
            requireView().findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup,
            false
        )

        adapter = LiveFragmentAdapter(this, items)
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.let {
            it.layoutManager = LinearLayoutManager(context)
            it.itemAnimator = DefaultItemAnimator()
            it.adapter = adapter
        }

        // A pull-down restarts paging. currentPage goes back to 1 before page 1 is fetched, so the
        // response handler replaces the rows instead of appending them.
        requireView().findViewById<SmartRefreshLayout?>(R.id.refreshLayout)?.setOnRefreshListener {
            currentPage = 1
            getData(1)
        }

        requireView().findViewById<SmartRefreshLayout?>(R.id.refreshLayout)?.setOnLoadMoreListener {
            // Fetches whatever currentPage holds. That value is advanced only in the response
            // handler, so a failed load-more asks for the same page again next time.
            getData(currentPage)
        }
        // Automatic load-more at the end of the list is turned off, so further pages load only on
        // an explicit pull-up.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableAutoLoadMore(false)
        // autoRefresh shows the header and triggers the refresh listener, which performs the
        // initial load.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
        empty_view?.setOnClickListener {
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
        }

        error_view?.setOnClickListener {
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
        }
    }

    fun updateData(name: String, columnId: String) {
    }

    /**
     * Delegate used by both refresh listeners; it passes the fragment's columnId along with the
     * page.
     */
    private fun getData(page: Int) {
        getSelectNewsPageData(columnId, page)
    }

    private var adapter: LiveFragmentAdapter? = null

    /**
     * Binds LiveBean rows. All four registered item types, 0 to 3, use the same live_item layout,
     * so every row shares one layout whatever its type.
     */
    inner class LiveFragmentAdapter(var context: AnnounceLiveSportsFragment, data: MutableList<LiveBean>) :
        BaseMultiItemQuickAdapter<LiveBean, BaseViewHolder>(data) {
        init {
            addItemType(0, R.layout.live_item)
            addItemType(1, R.layout.live_item)
            addItemType(2, R.layout.live_item)
            addItemType(3, R.layout.live_item)
        }

        /**
         * Fills one recycled row from item and attaches both click listeners again, so each
         * listener captures the item bound most recently.
         */
        override fun convert(helper: BaseViewHolder, item: LiveBean?) {
            helper.itemView.findViewById<TextView>(R.id.title).setText(item?.title)
            // The start time is formatted only when it is non-empty; an empty string shows blank
            // text. Both item and startTime must be non-null here, because the !! throws
            // otherwise.
            helper.itemView.findViewById<TextView>(R.id.live_time)
                .setText(if (item?.startTime!!.length > 0) DateUtils.formatStartTime(item?.startTime) else "")
            if (item?.vip == 1) {
                helper.itemView.findViewById<ImageView>(R.id.vip_tag).visibility =
                    View.VISIBLE
            } else {
                helper.itemView.findViewById<ImageView>(R.id.vip_tag).visibility =
                    View.GONE
            }
            // Picks the state icon by liveStatus value. 0 gets a fixed icon. 1 shows booked or
            // unbooked depending on login and isReserve, with null counting as unbooked. 2 gets a
            // finished icon, and 3 gets a review icon and also hides the vip tag set above.
            when (item?.liveStatus?.value) {
                0 ->
                    helper.itemView.findViewById<ImageView>(R.id.live_state)
                        .setImageResource(R.mipmap.zhibozhong)

                1 ->
                    if (SportsApplication.isLoggedIn()) {
                        if (item?.isReserve != null) {
                            helper.itemView.findViewById<ImageView>(R.id.live_state)
                                .setImageResource(
                                    if (item.isReserve!!) R.mipmap.video_book_icon else R.mipmap.video_unbook_icon
                                )
                        } else {
                            helper.itemView.findViewById<ImageView>(R.id.live_state)
                                .setImageResource(R.mipmap.video_unbook_icon)
                        }
                    } else {
                        helper.itemView.findViewById<ImageView>(R.id.live_state)
                            .setImageResource(R.mipmap.video_unbook_icon)
                    }

                 2 ->
                    helper.itemView.findViewById<ImageView>(R.id.live_state)
                        .setImageResource(R.mipmap.live_finish)

                3 -> {
                    helper.itemView.findViewById<ImageView>(R.id.live_state)
                        .setImageResource(R.mipmap.video_review_icon)
                    helper.itemView.findViewById<ImageView>(R.id.vip_tag).visibility =
                        View.GONE
                }
            }

            // `ClickThrottle` guards against repeated taps starting duplicate requests or
            // activities.
            helper.itemView.findViewById<ImageView>(R.id.live_state).setOnClickListener {
                // Only status value 0 leads to the booking path. There a signed-in user with
                // isReserve true cancels, with false or null books, and a signed-out user is sent
                // to LoginActivity. Every other status opens LiveDetailActivity with the room id
                // and the item serialized as JSON.
                if (ClickThrottle.isClickAllowed()) {
                    if (item.liveStatus?.value == 0) {
                        if (SportsApplication.isLoggedIn()) {
                            if (item.isReserve != null) {
                                if (item.isReserve!!) {
                                    delLiveReserve(
                                        helper,
                                        helper.itemView.findViewById<ImageView>(R.id.live_state),
                                        item
                                    )
                                } else {
                                    addLiveReserve(
                                        helper,
                                        helper.itemView.findViewById<ImageView>(R.id.live_state),
                                        item
                                    )
                                }
                            } else {
                                addLiveReserve(
                                    helper,
                                    helper.itemView.findViewById<ImageView>(R.id.live_state),
                                    item
                                )
                            }
                        } else {
                            mContext.startActivity(Intent().apply {
                                setClass(mContext, LoginActivity::class.java)
                            })
                        }
                    } else {
                        startActivity(Intent().apply {
                            setClass(requireActivity(), LiveDetailActivity::class.java)
                            putExtra("ROOM_ID", item?.roomId)
                            putExtra("liveBean", item?.toJson())
                        })
                    }
                }
            }

            // Loads the cover with center crop; the same default image is used while loading and
            // on failure.
            ImageLoader.with(helper.itemView.findViewById<W16H9ImageView>(R.id.cover)).load(item?.coverImg).centerCrop()
                .placeholder(R.mipmap.default_big_icon)
                .error(R.mipmap.default_big_icon)
                .into(helper.itemView.findViewById<W16H9ImageView>(R.id.cover))

            // Tapping the row opens the detail screen and registers a listener through
            // LiveDetailActivity's static setter. When the detail screen reports a booking change,
            // the listener updates this row's item and icon to match.
            helper.itemView.setOnClickListener {
                startActivity(Intent().apply {
                    setClass(requireActivity(), LiveDetailActivity::class.java)
                    putExtra("ROOM_ID", item?.roomId)
                    putExtra("liveBean", item?.toJson())
                })
                LiveDetailActivity.setStateRefreshListener(object : LiveListener {
                    override fun onLiveSelected(liveBean: LiveBean) {
                        // The reported bean's isReserve must be non-null, because !! throws
                        // otherwise. The icons set here are the same ones addLiveReserve and
                        // delLiveReserve use.
                        if (liveBean.isReserve!!) {
                            item?.setReserve(true)
                            helper.itemView.findViewById<ImageView>(R.id.live_state)
                                .setImageResource(R.mipmap.yiyuyue)
                        } else {
                            item?.setReserve(false)
                            helper.itemView.findViewById<ImageView>(R.id.live_state)
                                .setImageResource(R.mipmap.yuyue)
                        }
                    }
                })
            }
        }
    }
    // 用户预约直播
    private fun addLiveReserve(helper: BaseViewHolder, stateIv: ImageView, item: LiveBean) {
        // Without a network it shows a toast and returns at once, sending no request.
        if (!NetworkUtils.isNetworkAvailable(helper.itemView.context)) {
            ToastUtils.showShort("网络不给力")
            return
        }
        // The user id comes from the "user" JSON kept in SPUtils; a signed-out user sends an empty
        // id. item.id must be non-null, because !! throws otherwise.
        val requestAddReserve =
            if (SportsApplication.isLoggedIn()) {
                val userStr =
                    SPUtils.get(helper.itemView.context, "user", "").toString()
                val userInfo = Gson().fromJson(userStr, UserBean::class.java)
                RequestAddReserve(
                    item?.id!!,
                    userInfo.id
                )
            } else {
                RequestAddReserve(
                    item?.id!!,
                    ""
                )
            }

        val json = Gson().toJson(requestAddReserve)
        // Posts the booking asynchronously. The row's state changes only in onResponse, so a
        // failed request leaves both the item and its icon as they were.
        HttpManager.postJsonAsync(
            "https://api.sportsnews.example/sport-api/live/addLiveReserve",
            json,
            object : ResultCallback<BaseData>() {
                override fun onError(request: Request, exception: Exception) {
                    logE(exception)
                    ToastUtils.showShort("网络不给力")
                }

                override fun onResponse(response: BaseData) {
                    logE(response.data)
                    // Success needs two checks: the envelope code must be 200, and the data
                    // string, parsed as ResponseDataBean, must have ok set. Otherwise the server's
                    // message or the code is shown as a toast.
                    if (response.code == 200) {
                        // data is cast to String before parsing, so a payload of any other type
                        // throws a cast exception here.
                        val dataStr = response.data as String
                        val data = Gson().fromJson(dataStr, ResponseDataBean::class.java)
                        if (data.ok) {// 预约成功
                            item?.setReserve(true)
                            stateIv.setImageResource(R.mipmap.yiyuyue)
                        } else {
                            ToastUtils.showShort(data.msg.toString())
                        }
                    } else {
                        ToastUtils.showShort(response.code.toString())
                    }
                }
            }
        )
    }
    //取消用户预约
    private fun delLiveReserve(helper: BaseViewHolder, stateIv: ImageView, item: LiveBean) {
        // Same network check and request body as addLiveReserve; only the endpoint, the error
        // handling and the resulting state differ.
        if (!NetworkUtils.isNetworkAvailable(helper.itemView.context)) {
            ToastUtils.showShort("网络不给力")
            return
        }
        val requestAddReserve =
            if (SportsApplication.isLoggedIn()) {
                val userStr =
                    SPUtils.get(helper.itemView.context, "user", "").toString()
                val userInfo = Gson().fromJson(userStr, UserBean::class.java)
                RequestAddReserve(
                    item?.id!!,
                    userInfo.id
                )
            } else {
                RequestAddReserve(
                    item?.id!!,
                    ""
                )
            }

        val json = Gson().toJson(requestAddReserve)
        HttpManager.postJsonAsync(
            "https://api.sportsnews.example/sport-api/live/delLiveReserve",
            json,
            object : ResultCallback<BaseData>() {
                // Unlike addLiveReserve, a transport error here is only logged and shows no toast.
                override fun onError(request: Request, exception: Exception) {
                    logE(exception)
                }

                override fun onResponse(response: BaseData) {
                    logE(response.data)
                    if (response.code == 200) {
                        val dataStr = response.data as String
                        val data = Gson().fromJson(dataStr, ResponseDataBean::class.java)
                        if (data.ok) {// 取消预约成功
                            item?.setReserve(false)
                            stateIv.setImageResource(R.mipmap.yuyue)
                        } else {
                            ToastUtils.showShort(data.msg.toString())
                        }
                    } else {
                        ToastUtils.showShort(response.code.toString())
                    }
                }
            }
        )
    }
    // 查询直播分页数据
    fun getSelectNewsPageData(columnId: String, page: Int) {
        val mRequestLivingPageList =
            if (SportsApplication.isLoggedIn()) {
                val userStr =
                    SPUtils.get(requireContext(), "user", "").toString()
                val userInfo = Gson().fromJson(userStr, UserBean::class.java)
                RequestLivingPageList(
                    "未开始",
                    10,
                    page,
                    userInfo.id
                )
            } else {
                RequestLivingPageList(
                    "未开始",
                    10,
                    page,
                    ""
                )
            }

        val reqData = Gson().toJson(mRequestLivingPageList)
        HttpManager.postJsonAsync(
            "https://api.sportsnews.example/sport-api/live/selectLivePage",
            reqData,
            object : ResultCallback<BaseData>() {
                override fun onError(request: Request, exception: Exception) {
                    logE(exception)
                    // Both callbacks return early once the fragment's view is gone, because every
                    // later step calls requireView, which would throw.
                    if (this@AnnounceLiveSportsFragment.view == null) return

                    // items holds the last page received. With rows present, a failed load-more
                    // (currentPage above 1) just closes the footer as failed. A failed first page
                    // closes the header, and the footer too after 2000 ms, both as failed. With no
                    // rows, the error view becomes the adapter's empty view.
                    if (items.size > 0) {
                        when {
                            this@AnnounceLiveSportsFragment.currentPage > 1 -> requireView().findViewById<SmartRefreshLayout>(
                                R.id.refreshLayout
                            ).finishLoadMore(false)
                            else -> {
                                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                                    .finishRefresh(false)
                                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                                    .finishLoadMore(2000, false, false)
                            }
                        }
                    } else {
                        adapter?.setEmptyView(error_view)
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                            .finishRefresh(false)
                    }
                    ToastUtils.showShort("网络不给力")
                }

                override fun onResponse(response: BaseData) {
                    if (this@AnnounceLiveSportsFragment.view == null) return
                    if (response.code == 200) {

                        val responseString = response.data
                        val responseResultMap = responseString as String
                        val responseResultData =
                            Gson().fromJson(responseResultMap, ResponseColumnLiveDataBean::class.java)
                        // Replaces the field with this page's rows. The adapter changes only
                        // through the clear and addData calls below, not through this assignment.
                        items = responseResultData.data

                        if (items.size > 0) {
                            // On page 1 the adapter's rows are cleared before the new page is
                            // added, so a refresh replaces the list; later pages are appended.
                            if (this@AnnounceLiveSportsFragment.currentPage == 1) {
                                adapter?.data?.clear()
                                if (items.size > 0) {
                                    adapter?.addData(items)
                                } else {
                                    adapter?.setEmptyView(empty_view)
                                }
                                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                                    .finishRefresh()
                            } else {
                                adapter?.addData(items)
                            }
                            // A page shorter than 10 means there are no more rows, so the footer
                            // closes after 200 ms with noMoreData set and further pull-ups stop.
                            // Example: pages of 10 and then 4 rows leave 14 rows and currentPage
                            // at 3.
                            if (items.size < 10) {
                                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                                    .finishLoadMore(200, true, true)
                            } else {
                                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                                    .finishLoadMore()
                            }
                            this@AnnounceLiveSportsFragment.currentPage++
                        } else if (this@AnnounceLiveSportsFragment.currentPage > 1) {
                            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                                .finishLoadMore(200, true, true)
                        } else {
                            // An empty first page clears the adapter and shows the empty view.
                            // `addData` with the empty list adds nothing.
                            adapter?.data?.clear()
                            adapter?.addData(items)
                            adapter?.setEmptyView(empty_view)
                            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                                .finishRefresh()
                        }
                    } else {
                        // A non-200 envelope installs the error view, which the adapter shows when
                        // it has no rows, and closes both the header and the footer.
                        adapter?.setEmptyView(error_view)
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                            .finishRefresh()
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                            .finishLoadMore()
                        logE(response.code.toString())
                    }
                }
            }
        )
    }

    /**
     * Layout for this fragment; it must contain the recyclerView and refreshLayout ids that
     * onFragmentFirstVisible and the page callbacks look up.
     */
    override fun getContentViewRes(): Int {
        return R.layout.pubfragment_refreshlayout
    }
}
