/*
 * Shows the live tab as three sections, built from three requests to the same live page endpoint:
 * a banner for upcoming lives, a vertical list of lives in progress and a two-column grid of
 * replays. A pull-down refresh starts a chain in which the upcoming request, on success, starts
 * the living request, and that in turn starts the first replay page. Pulling up later fetches only
 * further replay pages. currentPage is shared between the refresh and load-more paths and decides
 * whether replay rows replace or extend the grid. The two inner adapters bind LiveBean rows and
 * open LiveDetailActivity on tap.
 */
package com.tellerel.flnews.fragment

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tellerel.flnews.activity.LiveDetailActivity
import com.tellerel.flnews.R
import com.tellerel.flnews.SportsApplication
import com.tellerel.flnews.activity.AnnounceLiveActivity
import com.tellerel.flnews.activity.LivingVideoActivity
import com.tellerel.flnews.activity.listener.LiveListener
import com.tellerel.flnews.model.BaseData
import com.tellerel.flnews.model.LiveBean
import com.tellerel.flnews.model.RequestLivingPageList
import com.tellerel.flnews.model.ResponseColumnLiveDataBean
import com.tellerel.flnews.net.HttpManager
import com.tellerel.flnews.net.ResultCallback
import com.tellerel.flnews.utils.DateUtils
import com.tellerel.flnews.utils.DurationFormatter
import com.tellerel.flnews.utils.ImageLoader
import com.tellerel.flnews.utils.W16H9ImageView
import com.tellerel.flnews.utils.logE
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import okhttp3.Request

class LiveFragmentNew : LazyLoadBaseFragment(){

    /**
     * Created once in initView around the initial items list. Later rows reach it through
     * clear/addData, not by reassigning items.
     */
    private var adapter: LivingFragmentAdapter? = null
    private var reViewAdapter: ReviewVideoAdapter? = null
    /**
     * Replay page to fetch next. A refresh resets it to 1, and each successful replay response
     * adds one. So after a refresh loads page 1 it is 2, and the next pull-up asks for page 2.
     */
    private var currentPage = 1
    /**
     * These lists are replaced wholesale by each response's data. Because the adapters still hold
     * the list objects they were built with, assigning here alone does not change what is shown.
     */
    var items: MutableList<LiveBean> = mutableListOf()
    var reviewItems: MutableList<LiveBean> = mutableListOf()
    var announceItems: MutableList<LiveBean> = mutableListOf()

    /**
     * Inflated against the RecyclerViews' parents with attachToRoot false, so they get matching
     * layout params. They are only installed as adapter empty views when a request fails or
     * returns a non-200 code.
     */
    var emptyView: View? = null
    var emptyView1: View? = null
    var errorView: View? = null

    /**
     * Wires both lists, the refresh layout and the two header taps. It ends by triggering
     * autoRefresh, which fires the refresh listener and starts the first load.
     */
    private fun initView() {

        emptyView = layoutInflater.inflate(R.layout.empty_view, requireView().findViewById<RecyclerView>(R.id.living_rv).parent as ViewGroup, false)
        emptyView1 = layoutInflater.inflate(R.layout.empty_view, requireView().findViewById<RecyclerView>(R.id.review_video_rv).parent as ViewGroup, false)
        errorView = layoutInflater.inflate(R.layout.error_view, requireView().findViewById<RecyclerView>(R.id.living_rv).parent as ViewGroup, false)

        adapter = LivingFragmentAdapter(this, items)
        requireView().findViewById<RecyclerView>(R.id.living_rv)?.let {
            it.layoutManager = LinearLayoutManager(context)
            it.itemAnimator = DefaultItemAnimator()
            it.adapter = adapter
        }

        reViewAdapter = ReviewVideoAdapter(this, reviewItems)
        requireView().findViewById<RecyclerView>(R.id.review_video_rv)?.let {
            it.layoutManager = GridLayoutManager(context, 2)
            it.itemAnimator = DefaultItemAnimator()
            it.adapter = reViewAdapter
        }
        // A refresh resets paging and restarts the full chain with the upcoming request, asking
        // for 10 items of page 1.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setOnRefreshListener(OnRefreshListener {
            currentPage = 1
            getAnnounceData("未开始", 10, currentPage)
        })

        // Load-more skips the upcoming and living sections and asks only for the next replay page
        // at currentPage.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setOnLoadMoreListener(OnLoadMoreListener {
            getReviewData(currentPage)
        })

        // With auto load-more off, a replay page is requested only by an explicit pull-up, not by
        // scrolling near the end.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableAutoLoadMore(false)

        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()

        requireView().findViewById<LinearLayoutCompat>(R.id.announce_layout).setOnClickListener {
            val intent = Intent()
            intent.setClass(requireContext(), AnnounceLiveActivity::class.java)
            startActivity(intent)
        }

        requireView().findViewById<TextView>(R.id.more_living).setOnClickListener {
            val intent = Intent()
            intent.setClass(requireContext(), LivingVideoActivity::class.java)
            startActivity(intent)
        }
    }
    override fun onFragmentFirstVisible() {
        initView()
    }

    override fun getContentViewRes(): Int {
        return R.layout.fragment_live_layout_new
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // Upcoming lives first; on success it goes on to the living list and then the replays.
    private fun getAnnounceData(liveState: String, limit: Int, page: Int){
        // Serializes the state string, limit and page with an empty last field into the JSON body.
        // The living and replay requests build their bodies the same way.
        val request = RequestLivingPageList(liveState, limit, page, "")
        val gson = Gson()
        val json = gson.toJson(request)
        HttpManager.postJsonAsync(
            "https://api.sports-app.example/sport-api/live/selectLivePage",
            json,
            object: ResultCallback<BaseData>() {
                override fun onError(request: Request, exception: Exception) {
                    logE(exception)
                    // A failed upcoming request ends the refresh as unsuccessful. The rest of the
                    // chain is not started, so the living list and replay grid keep their current
                    // rows.
                    view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh(false)
                    ToastUtils.showShort("网络不给力")
                }

                override fun onResponse(response: BaseData) {
                    response.let {
                        if(it.code == 200){
                            // The envelope's data field is itself a JSON string, so it is parsed a
                            // second time into ResponseColumnLiveDataBean. That bean carries the
                            // item list and a total count.
                            val dataString = it.data as String
                            var responseColumnLiveDataBean: ResponseColumnLiveDataBean = gson.fromJson<ResponseColumnLiveDataBean>(dataString, ResponseColumnLiveDataBean::class.java)
                            announceItems = responseColumnLiveDataBean.data
                            if(announceItems.size > 0){
                                requireView().findViewById<LinearLayoutCompat>(R.id.announce_layout).visibility = View.VISIBLE
                                requireView().findViewById<TextView>(R.id.title)!!.text = announceItems.get(0).title
                                requireView().findViewById<TextView>(R.id.item_time)!!.text = DateUtils.formatTime(announceItems.get(0).startTime)
                                // The banner shows the title and start time of only the first
                                // upcoming item, plus the server's total count rather than the
                                // size of the returned list.
                                requireView().findViewById<TextView>(R.id.announce_count)!!.text = responseColumnLiveDataBean.count.toString() + "场即将开始"
                            }else{
                                requireView().findViewById<LinearLayoutCompat>(R.id.announce_layout).visibility = View.GONE
                            }
                            // Runs only after a 200 response, whether or not the upcoming list was
                            // empty, so the living section loads in both cases.
                            getLivingData("直播中", 5, 1)
                        }else{
                            // A non-200 code stops the chain here, closing the refresh with no
                            // further requests.
                            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                        }
                    }
                }
            }
        )
    }

    /**
     * Second step of the refresh chain. It loads at most the first 5 in-progress lives and, on
     * success, moves on to replay page 1.
     */
    private fun getLivingData(liveState: String, limit: Int, page: Int){
        val request = RequestLivingPageList(liveState, limit, page, "")
        val gson = Gson()
        val json = gson.toJson(request)
        HttpManager.postJsonAsync(
            "https://api.sports-app.example/sport-api/live/selectLivePage",
            json,
            object: ResultCallback<BaseData>() {
                override fun onError(request: Request, exception: Exception) {
                    logE(exception)
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(false)
                    ToastUtils.showShort("网络不给力")
                }

                override fun onResponse(response: BaseData) {
                    response.let {
                        if(it.code == 200){
                            val dataString = it.data as String
                            var responseColumnLiveDataBean: ResponseColumnLiveDataBean = gson.fromJson<ResponseColumnLiveDataBean>(dataString, ResponseColumnLiveDataBean::class.java)
                            items = responseColumnLiveDataBean.data
                            // With no living items the header is hidden and the adapter's old
                            // rows are cleared.
                            if(items.size > 0){
                                requireView().findViewById<RelativeLayout>(R.id.living_header_layout).visibility = View.VISIBLE
                                // The adapter's own list is cleared before addData, so a refresh
                                // replaces the living rows instead of adding a second copy.
                                adapter?.data?.clear()
                                adapter?.addData(items)
                            }else{
                                requireView().findViewById<RelativeLayout>(R.id.living_header_layout).visibility = View.GONE
                                adapter?.data?.clear()
                                adapter?.notifyDataSetChanged()
                            }
                            // Passes page 1 directly. This matches currentPage, which the refresh
                            // listener has already reset to 1.
                            getReviewData(1)
                        }else{
                            // On a non-200 code the replay request is not made and the refresh is
                            // closed here.
                            adapter?.setEmptyView(emptyView);
                            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()

                        }
                    }
                }
            }
        )
    }


    /**
     * Fetches 10 replays per page. It is the last step of a refresh and the only request made on
     * load-more.
     */
    private fun getReviewData(page: Int){
        val request = RequestLivingPageList("回放", 10, page, "")
        val gson = Gson()
        val json = gson.toJson(request)
        HttpManager.postJsonAsync(
            "https://api.sports-app.example/sport-api/live/selectLivePage",
            json,
            object: ResultCallback<BaseData>() {
                override fun onError(request: Request, exception: Exception) {
                    logE(exception)
                    // Picks how to close the gesture from what is already shown. With no living
                    // and no replay rows, the replay grid shows errorView and both refresh and
                    // load-more are ended as failed. The 2000 in finishRefresh delays closing by
                    // that many milliseconds.
                    if (items.size > 0 ){
                        if (currentPage > 1) {
                            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore(false)
                        } else {
                            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(2000, false, false)
                        }
                    } else if (reviewItems.size > 0) {
                        if (currentPage > 1) {
                            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore(false)
                        } else {
                            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(false)
                        }
                    }else {
                        reViewAdapter?.setEmptyView(errorView)
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(false)
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore(false)
                    }
                    ToastUtils.showShort("网络不给力")
                }

                override fun onResponse(response: BaseData) {
                    response.let {
                        if(it.code == 200){
                            val dataString = it.data as String
                            var responseColumnLiveDataBean: ResponseColumnLiveDataBean = gson.fromJson<ResponseColumnLiveDataBean>(dataString, ResponseColumnLiveDataBean::class.java)
                            // Holds only this page's rows. Rows from earlier pages live only in
                            // the adapter's list.
                            reviewItems = responseColumnLiveDataBean.data
                            if(reviewItems.size > 0){
                                requireView().findViewById<TextView>(R.id.review_header_layout).visibility = View.VISIBLE
                            }else{
                                requireView().findViewById<TextView>(R.id.review_header_layout).visibility = View.GONE
                            }
                            // Page 1 replaces the grid's rows and ends the refresh. Any later page
                            // is appended, as after a pull-up.
                            if (currentPage == 1) {
                                if (reviewItems.size > 0) {
                                    reViewAdapter?.data?.clear()
                                    reViewAdapter?.addData(reviewItems)
                                }
                                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                            } else {
                                reViewAdapter?.addData(reviewItems)
                            }

                            // A page shorter than 10 is taken as the last one. Passing noMoreData
                            // true stops further pull-ups. For example, 7 rows on page 3 ends
                            // paging, while 10 rows leaves load-more enabled.
                            if (reviewItems.size < 10) {
                                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore(200, true, true)
                            } else {
                                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                            }
                            // Advanced only after a 200 response, so a failed or rejected page is
                            // asked for again on the next pull-up.
                            currentPage += 1
                        }else{
                            // A non-200 code shows emptyView1 on the grid and ends both gestures,
                            // leaving currentPage unchanged.
                            reViewAdapter?.setEmptyView(emptyView1);
                            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                        }
                    }
                }
            }
        )
    }


    /**
     * Registers only view type 0 with live_item, and binds each LiveBean's title, start time, VIP
     * tag, state icon and cover.
     */
    inner class LivingFragmentAdapter(var context: LiveFragmentNew, data: MutableList<LiveBean>):
        BaseMultiItemQuickAdapter<LiveBean, BaseViewHolder>(data) {

        init {
            addItemType(0, R.layout.live_item)
        }
        override fun convert(helper: BaseViewHolder, item2: LiveBean?) {
            val item = item2!!
            helper.itemView.findViewById<TextView>(R.id.title).text = item.title
            // Throws if startTime is null. An empty start time shows a blank label instead of a
            // formatted one.
            helper.itemView.findViewById<TextView>(R.id.live_time).text = if(item.startTime!!.isNotEmpty()){
                DateUtils.formatTime(item.startTime)
            }else ""

            if (item.vip == 1) {
                helper.itemView.findViewById<ImageView>(R.id.vip_tag).visibility = View.VISIBLE
            } else {
                helper.itemView.findViewById<ImageView>(R.id.vip_tag).visibility = View.GONE
            }
            // Chooses the state icon from liveStatus. For 3 the VIP tag is hidden even when vip is
            // 1. Any other value, or a null status, leaves the icon as it was in the reused view.
            when (item.liveStatus?.value) {
                1 -> {
                    helper.itemView.findViewById<ImageView>(R.id.live_state).setImageResource(R.mipmap.zhibozhong)
                }

                2 -> {
                    helper.itemView.findViewById<ImageView>(R.id.live_state).setImageResource(R.mipmap.live_finish)
                }

                3 -> {
                    helper.itemView.findViewById<ImageView>(R.id.live_state).setImageResource(R.mipmap.huifang)
                    helper.itemView.findViewById<ImageView>(R.id.vip_tag).visibility = View.GONE
                }

                // For status 0, icon yiyuyue appears only for a logged-in user whose isReserve is
                // true. A logged-out user, a null isReserve and false all show yuyue.
                0 -> {
                    if(SportsApplication.isLoggedIn()){
                        if(item.isReserve != null){
                            helper.itemView.findViewById<ImageView>(R.id.live_state).setImageResource(if(item.isReserve == true) R.mipmap.yiyuyue else R.mipmap.yuyue)
                        }else{
                            helper.itemView.findViewById<ImageView>(R.id.live_state).setImageResource(R.mipmap.yuyue)
                        }
                    }else{
                        helper.itemView.findViewById<ImageView>(R.id.live_state).setImageResource(R.mipmap.yuyue)
                    }
                }
            }
            // consumes taps on the state icon so they don't open the item
            helper.itemView.findViewById<ImageView>(R.id.live_state).setOnClickListener { }

            // Loads the cover center-cropped, with default_big_icon shown both while loading and
            // when loading fails.
            ImageLoader.with(helper.itemView.findViewById<W16H9ImageView>(R.id.cover))
                .load(item.coverImg)
                .centerCrop()
                .placeholder(R.mipmap.default_big_icon)
                .error(R.mipmap.default_big_icon)
                .into(helper.itemView.findViewById<W16H9ImageView>(R.id.cover))

            // Passes roomId and the whole bean as JSON to the detail screen.
            helper.itemView.setOnClickListener {
                val intent = Intent()
                intent.setClass(requireActivity(), LiveDetailActivity::class.java)
                intent.putExtra("ROOM_ID", item.roomId)
                intent.putExtra("liveBean", item.toJson())
                startActivity(intent)

                // Registers the listener only after the detail screen is started. When it is
                // called, it copies the reserve flag back into this item and updates the icon on
                // this holder's view. It dereferences isReserve with !!, so it expects a non-null
                // flag.
                LiveDetailActivity.setStateRefreshListener(object : LiveListener{
                    override fun onLiveSelected(liveBean: LiveBean) {
                        if(liveBean.isReserve!!) {
                            item.isReserve = true
                            helper.itemView.findViewById<ImageView>(R.id.live_state).setImageResource(R.mipmap.yiyuyue)
                        }else {
                            item.isReserve = false
                            helper.itemView.findViewById<ImageView>(R.id.live_state).setImageResource(R.mipmap.yuyue)
                        }
                    }
                })
            }
        }
    }

    /**
     * Grid version of the row binding for replays, with view type 0 mapped to review_video_item.
     * It shows the title, cover and the duration of the first playback content entry.
     */
    inner class ReviewVideoAdapter(var context: LiveFragmentNew, data: MutableList<LiveBean>):
        BaseMultiItemQuickAdapter<LiveBean, BaseViewHolder>(data) {

        init {
            addItemType(0, R.layout.review_video_item)
        }
        override fun convert(helper: BaseViewHolder, item2: LiveBean?) {
            val item = item2!!

            helper.itemView.findViewById<TextView>(R.id.title).text = if(item.title!!.isNotEmpty()){
                item.title
            }else ""

            // Requires a non-null duration on the first content entry, because !! throws
            // otherwise. An empty duration shows a blank label, and any other value goes through
            // DurationFormatter.
            helper.itemView.findViewById<TextView>(R.id.live_time).text = if(item.playbackUrl?.content?.get(0)?.duration!!.isNotEmpty()){
                DurationFormatter.formatDuration(item.playbackUrl?.content?.get(0)?.duration!!)
            }else ""

            ImageLoader.with(helper.itemView.findViewById<W16H9ImageView>(R.id.cover))
                .load(item.coverImg)
                .centerCrop()
                .placeholder(R.mipmap.default_big_icon)
                .error(R.mipmap.default_big_icon)
                .into(helper.itemView.findViewById<W16H9ImageView>(R.id.cover))

            // Opens the same detail screen as the living list with the same extras, but registers
            // no state listener.
            helper.itemView.setOnClickListener {
                val intent = Intent()
                intent.setClass(requireActivity(), LiveDetailActivity::class.java)
                intent.putExtra("ROOM_ID", item.roomId)
                intent.putExtra("liveBean", item.toJson())
                startActivity(intent)
            }
        }
    }
}
