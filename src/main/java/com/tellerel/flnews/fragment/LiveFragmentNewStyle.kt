/*
 * Shows a live-broadcast tab with an announcement banner for one upcoming broadcast and a
 * two-column grid of broadcasts loaded ten per page. A pull-to-refresh sets currentPage to 1 and
 * requests the announcement. Only a code-200 reply to that request goes on to call
 * getReviewData(1), so the banner and the first grid page load one after the other. Load-more
 * requests the page in currentPage, which goes up after each successful page. Cards open
 * LiveDetailActivity, and the reserve icon on not-started grid cards posts add or delete requests
 * that update the bean's isReserve flag and its icon in place.
 */
package com.tellerel.flnews.fragment

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tellerel.flnews.activity.LiveDetailActivity
import com.tellerel.flnews.R
import com.tellerel.flnews.SportsApplication
import com.tellerel.flnews.activity.LivingVideoActivity
import com.tellerel.flnews.activity.LoginActivity
import com.tellerel.flnews.activity.listener.LiveListener
import com.tellerel.flnews.model.BaseData
import com.tellerel.flnews.model.LiveBean
import com.tellerel.flnews.model.RequestAddReserve
import com.tellerel.flnews.model.RequestAllLivingPageList
import com.tellerel.flnews.model.RequestLivingPageList
import com.tellerel.flnews.model.ResponseColumnLiveDataBean
import com.tellerel.flnews.model.ResponseDataBean
import com.tellerel.flnews.model.UserBean
import com.tellerel.flnews.net.HttpManager
import com.tellerel.flnews.net.ResultCallback
import com.tellerel.flnews.utils.ClickThrottle
import com.tellerel.flnews.utils.DateUtils
import com.tellerel.flnews.utils.DurationFormatter
import com.tellerel.flnews.utils.ImageLoader
import com.tellerel.flnews.utils.NetworkUtils
import com.tellerel.flnews.utils.SPUtils
import com.tellerel.flnews.utils.logE
import com.google.gson.Gson
import kotlinx.android.synthetic.main.fragment_live_layout_new_style.*
import kotlinx.android.synthetic.main.live_item.view.*
import okhttp3.Request

class LiveFragmentNewStyle : LazyLoadBaseFragment() {
    /**
     * Adapter for the vertical living_rv list, built over the items list.
     */
    private var adapter: LivingFragmentAdapter? = null
    /**
     * Adapter for the two-column review_video_rv grid. Its data starts as the reviewItems list,
     * but later pages are copied into the adapter's own list with addData.
     */
    private var reViewAdapter: ReviewVideoAdapter? = null
    var emptyView: View? = null
    var emptyView1: View? = null
    /**
     * Shown in the grid only when a review request fails while no items are held in either list.
     */
    var errorView: View? = null
    /**
     * Replaced by each announcement response. Only element 0 is ever displayed or opened.
     */
    var announceItems: MutableList<LiveBean> = ArrayList()
    var items: MutableList<LiveBean> = ArrayList()
    var reviewItems: MutableList<LiveBean> = ArrayList()
    /**
     * Next grid page to request. Refresh resets it to 1, and each successful page adds one. In
     * getReviewData it also decides whether a result ends a refresh (page 1) or a load-more (later
     * pages).
     */
    private var currentPage = 1

    /**
     * Every row uses the single layout registered for item type 0.
     */
    inner class LivingFragmentAdapter(var context: LiveFragmentNewStyle, data: MutableList<LiveBean>) : BaseMultiItemQuickAdapter<LiveBean, BaseViewHolder>(data) {
        init {
            addItemType(0, R.layout.live_item)
        }

        override fun convert(helper: BaseViewHolder, item: LiveBean?) {
            helper.itemView.title.text = item?.title
            // The !! throws if the bean or its startTime is null. An empty startTime leaves the
            // time label blank instead of formatting it.
            helper.itemView.live_time.text = if (item?.startTime!!.isNotEmpty()) {
                DateUtils.formatStartTime(item?.startTime)
            } else {
                ""
            }
            if (item?.vip == 1) {
                helper.itemView.vip_tag.visibility = View.VISIBLE
            } else {
                helper.itemView.vip_tag.visibility = View.GONE
            }
            // Status codes: 0 shows the reserve icon, 1 live, 2 finished and 3 replay. Case 3 runs
            // after the vip check, so a replay hides the VIP tag even when vip == 1.
            when(item?.liveStatus?.value) {
                0 -> {
                    if(SportsApplication.isLoggedIn()) {
                        // A null isReserve counts as not reserved. For example, logged in with
                        // isReserve = true gives yiyuyue, while null or false gives yuyue.
                        helper.itemView.live_state.setImageResource(if (item?.isReserve != null) if (item.isReserve!!) R.mipmap.yiyuyue else R.mipmap.yuyue else R.mipmap.yuyue)
                    } else {
                        helper.itemView.live_state.setImageResource(R.mipmap.yuyue)
                    }
                }
                1 -> helper.itemView.live_state.setImageResource(R.mipmap.zhibozhong)
                2 -> helper.itemView.live_state.setImageResource(R.mipmap.live_finish)
                3 -> {
                    helper.itemView.live_state.setImageResource(R.mipmap.huifang)
                    helper.itemView.vip_tag.visibility = View.GONE
                }
            }
            //屏蔽点击事件
            helper.itemView.live_state.setOnClickListener { }

            // The default icon is shown while the cover loads and stays if the load fails.
            ImageLoader.with(helper.itemView.cover)
                    .load(item?.coverImg)
                    .centerCrop()
                    .placeholder(R.mipmap.default_big_icon)
                    .error(R.mipmap.default_big_icon)
                    .into(helper.itemView.cover)

            // Opening the detail screen also registers a listener that captures this bean and
            // holder. When the detail screen reports a reservation state, the bean's flag and this
            // row's icon are updated without reloading the list.
            helper.itemView.setOnClickListener {
                startActivity(Intent().apply {
                    setClass(requireActivity(), LiveDetailActivity::class.java)
                    putExtra("ROOM_ID", item?.roomId)
                    putExtra("liveBean", item?.toJson())
                })
                LiveDetailActivity.setStateRefreshListener(object : LiveListener {
                    override fun onLiveSelected(liveBean: LiveBean) {
                        // The !! throws if the reported bean carries a null isReserve.
                        if(liveBean.isReserve!!) {
                            item?.isReserve = true
                            helper.itemView.live_state.setImageResource(R.mipmap.yiyuyue)
                        } else {
                            item?.isReserve = false
                            helper.itemView.live_state.setImageResource(R.mipmap.yuyue)
                        }
                    }

                })
            }
        }
    }

    /**
     * Four layouts, one per item type 0 to 3. The layout for each row follows the item type of its
     * LiveBean.
     */
    inner class ReviewVideoAdapter(var context: LiveFragmentNewStyle, data: MutableList<LiveBean>) : BaseMultiItemQuickAdapter<LiveBean, BaseViewHolder>(data) {
        init {
            addItemType(0, R.layout.live_model_live_item)
            addItemType(1, R.layout.live_model_unstart_item)
            addItemType(2, R.layout.live_model_finish_item)
            addItemType(3, R.layout.review_video_item)
        }

        override fun convert(helper: BaseViewHolder, item: LiveBean?) {
            // Branches on the row's view type, not on liveStatus. The type-1 branch checks
            // liveStatus again to pick its icon and click action.
            when(helper.itemViewType) {
                0 -> {
                    // The !! throws on a null title. An empty title and the fallback both yield an
                    // empty string.
                    helper.itemView.title.text = if (item?.title!!.isNotEmpty()) item?.title else ""
                    if (item?.vip == 1) {
                        helper.itemView.vip_tag.visibility = View.VISIBLE
                    } else {
                        helper.itemView.vip_tag.visibility = View.GONE
                    }
                    //屏蔽点击事件
                    helper.itemView.live_state.setOnClickListener { }

                    ImageLoader.with(helper.itemView.cover)
                            .load(item?.coverImg)
                            .centerCrop()
                            .placeholder(R.mipmap.default_big_icon)
                            .error(R.mipmap.default_big_icon)
                            .into(helper.itemView.cover)

                    helper.itemView.setOnClickListener {
                        startActivity(Intent().apply {
                            setClass(requireActivity(), LiveDetailActivity::class.java)
                            putExtra("ROOM_ID", item?.roomId)
                            putExtra("liveBean", item?.toJson())
                        })
                        LiveDetailActivity.setStateRefreshListener(object : LiveListener {
                            override fun onLiveSelected(liveBean: LiveBean) {
                                if(liveBean.isReserve!!) {
                                    item?.isReserve = true
                                    helper.itemView.live_state.setImageResource(R.mipmap.yiyuyue)
                                } else {
                                    item?.isReserve = false
                                    helper.itemView.live_state.setImageResource(R.mipmap.yuyue)
                                }

                            }

                        })
                    }
                }
                // Type 1 is the only card with a reservation toggle on its status icon.
                1 -> {
                    helper.itemView.title.text = if (item?.title!!.isNotEmpty()) item?.title else ""
                    helper.itemView.live_time.text = if (item?.startTime!!.isNotEmpty()) {
                        DateUtils.formatStartTime(item?.startTime)
                    } else {
                        ""
                    }
                    if (item?.vip == 1) {
                        helper.itemView.vip_tag.visibility = View.VISIBLE
                    } else {
                        helper.itemView.vip_tag.visibility = View.GONE
                    }

                    ImageLoader.with(helper.itemView.cover)
                            .load(item?.coverImg)
                            .centerCrop()
                            .placeholder(R.mipmap.default_big_icon)
                            .error(R.mipmap.default_big_icon)
                            .into(helper.itemView.cover)

                    // 处理直播状态
                    when(item?.liveStatus?.value) {
                        // In this adapter, status 0 shows the live icon and status 1 shows the
                        // booked or unbooked icon.
                        0 -> helper.itemView.live_state.setImageResource(R.mipmap.zhibozhong)
                        1 -> {
                            if(SportsApplication.isLoggedIn()) {
                                // Logged in with isReserve = true gives video_book_icon. false or
                                // null gives video_unbook_icon.
                                helper.itemView.live_state.setImageResource(if (item?.isReserve != null) if (item.isReserve!!) R.mipmap.video_book_icon else R.mipmap.video_unbook_icon else R.mipmap.video_unbook_icon)
                            } else {
                                helper.itemView.live_state.setImageResource(R.mipmap.video_unbook_icon)
                            }
                        }
                        2 -> helper.itemView.live_state.setImageResource(R.mipmap.live_finish)
                        3 -> {
                            helper.itemView.live_state.setImageResource(R.mipmap.huifang)
                            helper.itemView.vip_tag.visibility = View.GONE
                        }
                    }
                    // Taps are throttled by ClickThrottle. For status 1, a logged-in user with
                    // isReserve true triggers delLiveReserve, and false or null triggers
                    // addLiveReserve. A logged-out user goes to LoginActivity. Any other status
                    // opens the detail screen without registering a refresh listener.
                    helper.itemView.live_state.setOnClickListener {
                        if(ClickThrottle.isClickAllowed())
                            when(item?.liveStatus?.value) {
                                1 -> {
                                    if(SportsApplication.isLoggedIn()) {
                                        if(item?.isReserve != null){
                                           if (item?.isReserve!!) {
                                               delLiveReserve(helper, helper.itemView.live_state, item)
                                           } else {
                                               addLiveReserve(helper, helper.itemView.live_state, item)
                                           }
                                        } else {
                                            addLiveReserve(helper, helper.itemView.live_state, item)
                                        }
                                    } else {
                                        // Starts the login screen from the adapter's mContext
                                        // rather than from the fragment.
                                        mContext.startActivity(Intent().apply {
                                            setClass(mContext, LoginActivity::class.java)
                                        })
                                    }
                                }
                                else -> {
                                    startActivity(Intent().apply {
                                        setClass(requireActivity(), LiveDetailActivity::class.java)
                                        putExtra("ROOM_ID", item?.roomId)
                                        putExtra("liveBean", item?.toJson())
                                    })
                                }
                            }
                    }
                    // The card tap opens the detail screen and registers the same refresh listener
                    // as type 0, which sets the yiyuyue or yuyue icon.
                    helper.itemView.setOnClickListener {
                        startActivity(Intent().apply {
                            setClass(requireActivity(), LiveDetailActivity::class.java)
                            putExtra("ROOM_ID", item?.roomId)
                            putExtra("liveBean", item?.toJson())
                        })
                        LiveDetailActivity.setStateRefreshListener(object : LiveListener {
                            override fun onLiveSelected(liveBean: LiveBean) {
                                if(liveBean.isReserve!!) {
                                    item?.isReserve = true
                                    helper.itemView.live_state.setImageResource(R.mipmap.yiyuyue)
                                } else {
                                    item?.isReserve = false
                                    helper.itemView.live_state.setImageResource(R.mipmap.yuyue)
                                }

                            }

                        })
                    }
                }
                // Finished broadcasts: the card opens the detail screen, with no status icon
                // handling and no refresh listener.
                2 -> {
                    helper.itemView.title.text = if (item?.title!!.isNotEmpty()) item?.title else ""
                    if (item?.vip == 1) {
                        helper.itemView.vip_tag.visibility = View.VISIBLE
                    } else {
                        helper.itemView.vip_tag.visibility = View.GONE
                    }

                    ImageLoader.with(helper.itemView.cover)
                            .load(item?.coverImg)
                            .centerCrop()
                            .placeholder(R.mipmap.default_big_icon)
                            .error(R.mipmap.default_big_icon)
                            .into(helper.itemView.cover)

                    helper.itemView.setOnClickListener {
                        startActivity(Intent().apply {
                            setClass(requireActivity(), LiveDetailActivity::class.java)
                            putExtra("ROOM_ID", item?.roomId)
                            putExtra("liveBean", item?.toJson())
                        })
                    }
                }
                else -> {
                    helper.itemView.title.text = if (item?.title!!.isNotEmpty()) item?.title else ""
                    // The duration comes from the first playback segment. get(0) throws on an
                    // empty content list, and the !! throws when any part of the chain is null.
                    helper.itemView.live_time.text = if (item?.playbackUrl?.content?.get(0)?.duration!!.isNotEmpty()) {
                        DurationFormatter.formatDuration(item?.playbackUrl?.content?.get(0)?.duration!!)
                    } else {
                        ""
                    }

                    ImageLoader.with(helper.itemView.cover)
                            .load(item?.coverImg)
                            .centerCrop()
                            .placeholder(R.mipmap.default_big_icon)
                            .error(R.mipmap.default_big_icon)
                            .into(helper.itemView.cover)

                    helper.itemView.setOnClickListener {
                        startActivity(Intent().apply {
                            setClass(requireActivity(), LiveDetailActivity::class.java)
                            putExtra("ROOM_ID", item?.roomId)
                            putExtra("liveBean", item?.toJson())
                        })
                    }
                }
            }
        }
    }

    /**
     * Runs once, from onFragmentFirstVisible. It inflates the placeholder views against each
     * recycler's parent without attaching them, so the adapters can attach them later through
     * setEmptyView.
     */
    private fun initView() {
        emptyView = layoutInflater.inflate(R.layout.empty_view, living_rv.parent as ViewGroup, false)
        emptyView1 = layoutInflater.inflate(R.layout.empty_view, review_video_rv.parent as ViewGroup, false)
        errorView = layoutInflater.inflate(R.layout.error_view, living_rv.parent as ViewGroup, false)

        // The adapter wraps the same list instance that items holds at this moment.
        adapter = LivingFragmentAdapter(this, items)

        living_rv?.layoutManager = LinearLayoutManager(context)
        living_rv?.itemAnimator = DefaultItemAnimator()
        living_rv?.adapter = adapter

        reViewAdapter = ReviewVideoAdapter(this, reviewItems)
        review_video_rv.layoutManager = GridLayoutManager(context, 2)
        review_video_rv?.itemAnimator = DefaultItemAnimator()
        review_video_rv?.adapter = reViewAdapter

        // Refresh resets paging and asks for one not-started broadcast (limit 1, page 1) for the
        // banner. The grid reload follows from that response.
        refreshLayout?.setOnRefreshListener {
            currentPage = 1
            getAnnounceData("未开始", 1, 1)
        }

        // Uses currentPage, which the last successful load has already advanced. After page 1
        // succeeds, the next load-more requests page 2.
        refreshLayout?.setOnLoadMoreListener {
            getReviewData(currentPage)
        }

        // Load-more starts enabled. The calls to finishLoadMore in getReviewData are the only
        // place paging state is reported back to the refresh layout.
        refreshLayout.setEnableLoadMore(true)
        // Triggers the refresh listener above, so the first load takes the same
        // announcement-then-grid path as a manual pull.
        refreshLayout.autoRefresh()

        // Does nothing until an announcement has arrived. It then opens the first one.
        announce_layout.setOnClickListener {
            if(announceItems.size > 0) {
                startActivity(Intent().apply {
                    setClass(requireActivity(), LiveDetailActivity::class.java)
                    putExtra("ROOM_ID", announceItems[0]?.roomId)
                    putExtra("liveBean", announceItems[0]?.toJson())
                })
            }
        }
        more_living.setOnClickListener {
            val intent = Intent()
            intent.setClass(requireContext(), LivingVideoActivity::class.java)
            startActivity(intent)
        }

    }

    override fun getContentViewRes(): Int {
        return R.layout.fragment_live_layout_new_style
    }

    /**
     * Defers view setup and the first network requests until the tab is first shown.
     */
    override fun onFragmentFirstVisible() {
        initView()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * On code 200 it updates the banner and then calls getReviewData(1), which ends the refresh.
     * On any other code it ends the refresh itself and the grid is not reloaded. On a network
     * error it ends the refresh as failed.
     */
    private fun getAnnounceData(liveState: String, limit: Int, page: Int) {
        val requestBody = RequestLivingPageList(liveState, limit, page, "")
        val requestBodyStr = Gson().toJson(requestBody)
        HttpManager.postJsonAsync("https://api.sports.example/sport-api/live/selectLivePage", requestBodyStr, object : ResultCallback<BaseData>() {
            override fun onError(request: Request, e: Exception) {
                logE(e)
                refreshLayout.finishRefresh(false)
                ToastUtils.showShort("网络不给力")
            }

            override fun onResponse(response: BaseData) {
                if (response.code == 200) {
                    // The payload is a JSON string decoded a second time. The cast throws if data
                    // is not a String.
                    val data = Gson().fromJson(response.data as String, ResponseColumnLiveDataBean::class.java)
                    announceItems = data.data
                    if (announceItems.size > 0) {
                        announce_layout.visibility = View.VISIBLE
                        // title here is the banner's view in the fragment layout, not a list row.
                        title.text = announceItems[0].title
                        // Formats with formatDate, while the list rows use formatStartTime.
                        announce_count.text = DateUtils.formatDate(announceItems[0].startTime)
                    } else {
                        announce_layout.visibility = View.GONE
                    }
                    getReviewData(1)
                } else {
                    refreshLayout.finishRefresh()
                }
            }
        })
    }

    private fun getLivingData(liveState: String, limit: Int, page: Int) {
        val requestBody = RequestLivingPageList(liveState, limit, page, "")
        val requestBodyStr = Gson().toJson(requestBody)
        HttpManager.postJsonAsync("https://api.sports.example/sport-api/live/selectLivePage", requestBodyStr, object : ResultCallback<BaseData>() {
            override fun onError(request: Request, e: Exception) {
                logE(e)
                refreshLayout.finishRefresh(false)
                ToastUtils.showShort("网络不给力")
            }

            override fun onResponse(response: BaseData) {
                if (response.code == 200) {
                    val data = Gson().fromJson(response.data as String, ResponseColumnLiveDataBean::class.java)
                    items = data.data

                    if(items.size > 0) {
                        adapter?.data?.clear()
                        adapter?.addData(items)
                    }
                    getReviewData(1)
                } else {
                    adapter?.setEmptyView(emptyView)
                    refreshLayout.finishRefresh()
                }
            }
        })
    }

    /**
     * Asks for pages of 10 and includes the stored user's id when logged in. The page argument
     * goes into the request, while currentPage decides how the result is merged and which refresh
     * action ends.
     */
    private fun getReviewData(page: Int) {
        val requestBody = if(SportsApplication.isLoggedIn()) {
            // The user record is read back from SPUtils under "user" as JSON.
            val user = Gson().fromJson(SPUtils.get(requireContext(), "user", "").toString(), UserBean::class.java)
            RequestAllLivingPageList(10, page, user.id)
        } else {
            RequestAllLivingPageList(10, page, "")
        }
        val requestBodyStr = Gson().toJson(requestBody)
        HttpManager.postJsonAsync("https://api.sports.example/sport-api/live/selectLivePage", requestBodyStr, object : ResultCallback<BaseData>() {
            override fun onError(request: Request, e: Exception) {
                logE(e)
                // On a network error, the branch taken depends on what is already held. If items
                // is non-empty, page 1 ends the refresh through the three-argument finishRefresh
                // call. If only reviewItems has content, the existing cards stay. If neither has
                // content, errorView is set on the grid. In every branch, a page above 1 ends the
                // load-more as failed.
                if (items.size > 0) {
                    if(currentPage > 1) refreshLayout.finishLoadMore(false) else refreshLayout.finishRefresh(2000, false, false)
                } else if(reviewItems.size > 0) {
                    if(currentPage > 1) refreshLayout.finishLoadMore(false) else refreshLayout.finishRefresh(false)
                } else {
                    reViewAdapter?.setEmptyView(errorView)
                    if(currentPage > 1) refreshLayout.finishLoadMore(false) else refreshLayout.finishRefresh(false)
                }
                ToastUtils.showShort("网络不给力")
            }

            override fun onResponse(response: BaseData) {
                if (response.code == 200) {
                    val data = Gson().fromJson(response.data as String, ResponseColumnLiveDataBean::class.java)
                    // From here on, reviewItems holds only this page, not everything the grid
                    // shows.
                    reviewItems = data.data

                    // On page 1 the grid's contents are replaced only when the page is non-empty.
                    // An empty first page leaves the previous cards in place.
                    if(currentPage == 1){
                        if(reviewItems.size > 0) {
                            reViewAdapter?.data?.clear()
                            reViewAdapter?.addData(reviewItems)
                        }
                        refreshLayout.finishRefresh()
                    } else {
                        // Later pages are appended, e.g. page 2's ten items follow page 1's ten.
                        reViewAdapter?.addData(reviewItems)
                    }

                    // A page shorter than 10 is treated as the last one and ends load-more through
                    // the three-argument call. For example, 7 items end paging, while exactly 10
                    // leave load-more open for another request.
                    if (reviewItems.size < 10) {
                        refreshLayout.finishRefresh()
                        refreshLayout.finishLoadMore(200, true, true)
                    } else {
                        refreshLayout.finishRefresh()
                        refreshLayout.finishLoadMore()
                    }
                    // Advances only on success, so a failed load-more asks for the same page
                    // again.
                    currentPage++
                } else {
                    // A non-200 code sets the empty view on the grid and ends both the refresh and
                    // the load-more.
                    reViewAdapter?.setEmptyView(emptyView)
                    refreshLayout.finishRefresh()
                    refreshLayout.finishLoadMore()
                }
            }
        })
    }

    /**
     * Checks connectivity before sending anything. In this file it is called only while logged in.
     * A reply with ok set marks the bean reserved and switches its icon to booked. ok false toasts
     * the server's msg, and a non-200 reply toasts the numeric code.
     */
    private fun addLiveReserve(helper: BaseViewHolder, stateIv: ImageView, item: LiveBean?) {
        if (!NetworkUtils.isNetworkAvailable(helper.itemView.context)) {
            ToastUtils.showShort("网络不给力")
            return
        }
        val requestBodyStr = if(SportsApplication.isLoggedIn()) {
            val user = Gson().fromJson(SPUtils.get(helper.itemView.context, "user", "").toString(), UserBean::class.java)
            // The !! throws if the bean or its id is null.
            val requestBody = RequestAddReserve(item?.id!!, user.id)
            Gson().toJson(requestBody)
        } else {
            val requestBody = RequestAddReserve(item?.id!!, "")
            Gson().toJson(requestBody)
        }
        HttpManager.postJsonAsync("https://api.sports.example/sport-api/live/addLiveReserve", requestBodyStr, object : ResultCallback<BaseData>() {
            override fun onError(request: Request, e: Exception) {
                logE(e)
                ToastUtils.showShort("网络不给力")
            }

            override fun onResponse(response: BaseData) {
                logE(response.data)
                if (response.code == 200) {
                    val data = Gson().fromJson(response.data as String, ResponseDataBean::class.java)
                    if(data.ok) {
                        // Updates the ImageView captured when the tap happened, without rebinding
                        // the row.
                        item?.let{
                            it.isReserve = true
                            stateIv.setImageResource(R.mipmap.video_book_icon)
                        }
                    } else {
                        ToastUtils.showShort(data.msg.toString())
                    }

                } else {
                    ToastUtils.showShort(response.code.toString())
                }
            }

        })
    }

    /**
     * Mirrors addLiveReserve against the delete endpoint and uses the same RequestAddReserve body.
     * A network error here is only logged, with no toast.
     */
    private fun delLiveReserve(helper: BaseViewHolder, stateIv: ImageView, item: LiveBean) {
        if (!NetworkUtils.isNetworkAvailable(helper.itemView.context)) {
            ToastUtils.showShort("网络不给力")
            return
        }
        val requestBodyStr = if(SportsApplication.isLoggedIn()) {
            val user = Gson().fromJson(SPUtils.get(helper.itemView.context, "user", "").toString(), UserBean::class.java)
            val requestBody = RequestAddReserve(item.id!!, user.id)
            Gson().toJson(requestBody)
        } else {
            val requestBody = RequestAddReserve(item.id!!, "")
            Gson().toJson(requestBody)
        }
        HttpManager.postJsonAsync("https://api.sports.example/sport-api/live/delLiveReserve", requestBodyStr, object : ResultCallback<BaseData>() {
            override fun onError(request: Request, e: Exception) {
                logE(e)
            }

            override fun onResponse(response: BaseData) {
                logE(response.data)
                if (response.code == 200) {
                    val data = Gson().fromJson(response.data as String, ResponseDataBean::class.java)
                    if(data.ok) {
                        // Clearing the flag makes the next tap on this icon call addLiveReserve.
                        item.isReserve = false
                        stateIv.setImageResource(R.mipmap.video_unbook_icon)
                    } else {
                        ToastUtils.showShort(data.msg.toString())
                    }

                } else {
                    ToastUtils.showShort(response.code.toString())
                }
            }

        })
    }
}
