/*
 * Shows a paged list of live broadcasts and lets the user open a broadcast or delete its
 * reservation. onCreate sets the layout and calls initView, which wires the adapter and refresh
 * layout and then calls autoRefresh. The refresh listener resets currentPage to 1 and calls
 * getData, and the response callback fills the adapter and advances currentPage. MyLiveBookAdapter
 * binds each LiveBean to a row: a tap opens LiveDetailActivity with the room id and the bean as
 * JSON, and a delete posts a request whose success removes the row. The items, currentPage and
 * adapter fields are shared between the refresh listeners and the network callbacks.
 */
package com.tellerel.flnews.activity

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tellerel.flnews.R
import com.tellerel.flnews.SportsApplication
import com.tellerel.flnews.base.BaseAppActivity
import com.tellerel.flnews.model.BaseData
import com.tellerel.flnews.model.LiveBean
import com.tellerel.flnews.model.RequestAddReserve
import com.tellerel.flnews.model.RequestLivingPageList
import com.tellerel.flnews.model.ResponseColumnLiveDataBean
import com.tellerel.flnews.model.ResponseDataBean
import com.tellerel.flnews.model.UserBean
import com.tellerel.flnews.net.HttpManager
import com.tellerel.flnews.net.ResultCallback
import com.tellerel.flnews.utils.DateUtils
import com.tellerel.flnews.utils.ImageLoader
import com.tellerel.flnews.utils.SPUtils
import com.tellerel.flnews.utils.W16H9ImageView
import com.tellerel.flnews.utils.logE
import com.mcxtzhang.swipemenulib.SwipeMenuLayout
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import kotlinx.android.synthetic.main.my_live_book_layout.*
import okhttp3.Request

class LivingVideoActivity : BaseAppActivity() {
    /**
     * Starts as the list handed to the adapter, but each successful response reassigns it to that
     * response's batch. From then on it holds only the last page received, not the adapter's
     * contents, and onError tests that batch for emptiness.
     */
    var items: MutableList<LiveBean> = ArrayList()
    /**
     * Inflated unattached in initView and set as the adapter's empty view when a first page comes
     * back with no rows; tapping it triggers autoRefresh.
     */
    var empty_view: View? = null
    /**
     * Set as the adapter's empty view when a request fails with no batch held or returns a non-200
     * code; tapping it retries through autoRefresh.
     */
    var error_view: View? = null
    private var adapter: MyLiveBookAdapter? = null
    /**
     * Raw JSON string of the last successful page response, kept after it is parsed.
     */
    var listDataString: String? = null
    /**
     * Page number to request next. It is reset to 1 on pull-to-refresh and incremented after each
     * successful response, so after page 1 loads, a load-more asks for page 2.
     */
    private var currentPage = 1
    /**
     * Registers only item type 0, so every LiveBean is bound with the live_book_item layout.
     */
    inner class MyLiveBookAdapter(var context: LivingVideoActivity, data: MutableList<LiveBean>) : BaseMultiItemQuickAdapter<LiveBean, BaseViewHolder>(data) {
        init {
            addItemType(0,R.layout.live_book_item)
        }

        /**
         * Binds one row: title, start time formatted by DateUtils, VIP tag visible only when vip
         * is 1, a status icon chosen by liveStatus value, the cover image, and click handlers.
         * Handlers are set again on each bind, replacing those left by the bean the recycled
         * holder showed before.
         */
        override fun convert(helper: BaseViewHolder, bean: LiveBean?) {
            helper.itemView.findViewById<TextView>(R.id.title).text=bean?.title
            val startTime = bean?.startTime
            helper.itemView.findViewById<TextView>(R.id.live_time).text=if(startTime!!.length>0) DateUtils.formatTime(bean!!.startTime) else ""
            helper.itemView.findViewById<ImageView>(R.id.vip_tag).visibility = if (bean!!.vip==1) View.VISIBLE else View.GONE
            bean.also {
                var statusvalue =it.liveStatus?.value
                when (statusvalue) {
                    0 -> {
                        if(bean.isReserve!!) {
                            helper.itemView.findViewById<ImageView>(R.id.live_state).setImageResource(R.mipmap.yiyuyue)
                        } else {
                            helper.itemView.findViewById<ImageView>(R.id.live_state).setImageResource(R.mipmap.yiyuyue)
                        }
                        bean.isReserve=true
                    }
                    1 -> {
                        helper.itemView.findViewById<ImageView>(R.id.live_state).setImageResource(R.mipmap.zhibozhong)
                    }
                    2 -> {
                        helper.itemView.findViewById<ImageView>(R.id.live_state).setImageResource(R.mipmap.huifang)
                    }
                    3 -> {
                        helper.itemView.findViewById<ImageView>(R.id.live_state).setImageResource(R.mipmap.live_finish)
                    }
                }
            }
            // A status value of 0 makes this icon delete the reservation; any other value opens
            // the detail screen, the same as tapping the card.
            helper.itemView.findViewById<ImageView>(R.id.live_state).setOnClickListener{
                var statusvalue =bean.liveStatus?.value
                if (statusvalue==0) {
                    var swipeMenuLayout = helper.itemView.findViewById<SwipeMenuLayout>(R.id.swipeMenuLayout0)
                    delLiveReserve(helper,bean,swipeMenuLayout)
                } else {
                    // id is set to liveId before toJson, so the serialised bean handed to the
                    // detail screen carries the live id in id.
                    bean.id = bean.liveId
                    this@LivingVideoActivity.startActivity(Intent().apply {
                        setClass(this@LivingVideoActivity, LiveDetailActivity::class.java)
                        putExtra("ROOM_ID",bean.roomId)
                        putExtra("liveBean",bean.toJson())
                    })
                }
            }
            // The delete button in the swipe menu sends the same delete request as the status icon
            // for status 0.
            helper.itemView.findViewById<Button>(R.id.btnDelete0).setOnClickListener{
                var swipeMenuLayout = helper.itemView.findViewById<SwipeMenuLayout>(R.id.swipeMenuLayout0)
                delLiveReserve(helper,bean,swipeMenuLayout)
            }
            // Loads coverImg into the cover view, center-cropped, with default_big_icon shown
            // while loading and on failure.
            var options = ImageLoader.with( helper.itemView.findViewById<W16H9ImageView>(R.id.cover))
                .load(bean.coverImg)
                .centerCrop()
                .placeholder(R.mipmap.default_big_icon)
                .error(R.mipmap.default_big_icon)
            options.into( helper.itemView.findViewById<W16H9ImageView>(R.id.cover))
            helper.itemView.findViewById<CardView>(R.id.layout0).setOnClickListener{
                bean.id = bean.liveId
                this@LivingVideoActivity.startActivity(Intent().apply {
                    setClass(this@LivingVideoActivity, LiveDetailActivity::class.java)
                    putExtra("ROOM_ID",bean.roomId)
                    putExtra("liveBean",bean.toJson())
                })
            }
        }
        /**
         * Posts the bean's liveId and the stored user's id to the delete-reservation endpoint. On
         * code 200 the data string is parsed as ResponseDataBean; if ok is true the row is
         * removed, the list redrawn and the swipe menu closed, otherwise its msg is toasted. Any
         * other code is toasted as a number, and transport errors are only logged.
         */
        private fun delLiveReserve(helper:BaseViewHolder,bean:LiveBean,swipeMenuLayout:SwipeMenuLayout) {
            // The stored "user" JSON is parsed, and with nothing stored no request is sent.
            val userDataStr = SPUtils.get(helper.itemView.context, "user", "").toString()
            val user = Gson().fromJson(userDataStr, UserBean::class.java) ?: return
            val requestParam = RequestAddReserve(bean.liveId!!,user.id)
                val data = Gson().toJson(requestParam)
            HttpManager.postJsonAsync("https://api.sports.example/sport-api/live/delLiveReserve", data,object : ResultCallback<BaseData>() {
                override fun onError(request: Request, e: Exception) {
                    e.logE()
                }

                override fun onResponse(baseData: BaseData) {
                    baseData.data.logE()
                    if (baseData.code == 200) {
                        var json = baseData.data as String
                        var responseDataBean: ResponseDataBean = Gson().fromJson(json, ResponseDataBean::class.java)
                        if (responseDataBean.ok) {
                            // layoutPosition is read when the response arrives, not at tap time,
                            // so it is the position the holder shows at that moment.
                            this@MyLiveBookAdapter.data.removeAt(helper.layoutPosition)
                            this@MyLiveBookAdapter.notifyDataSetChanged()
                            swipeMenuLayout.quickClose()
                        } else {
                            ToastUtils.showShort(responseDataBean.msg)
                        }
                    } else {
                        ToastUtils.showShort(baseData.code.toString())
                    }
                }
            })
        }
    }
    /**
     * Must run after setContentView, because it reads the synthetic views and uses recyclerView's
     * parent to inflate the empty and error views without attaching them.
     */
    private fun initView() {
        nav_back.setOnClickListener { finish() }
        val inflater: LayoutInflater = layoutInflater
        empty_view = inflater.inflate(R.layout.empty_view, recyclerView.parent as ViewGroup, false)
        error_view = inflater.inflate(R.layout.error_view, recyclerView.parent as ViewGroup, false)
        adapter = MyLiveBookAdapter(this, items)
        recyclerView?.run {
            layoutManager = LinearLayoutManager(this@LivingVideoActivity)
            itemAnimator = DefaultItemAnimator()
            adapter = this@LivingVideoActivity.adapter
        }
        refreshLayout?.run {
            setOnRefreshListener {
                currentPage = 1
                getData(currentPage)
            }
            // Requests currentPage as it stands, which the last success has already advanced to
            // the next page.
            setOnLoadMoreListener {
                getData(currentPage)
            }
        }
        // Load-more is switched off before the first fetch, and autoRefresh then runs the refresh
        // listener, so the first request is always page 1.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(false)
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
        empty_view?.setOnClickListener { findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh() }
        error_view?.setOnClickListener { findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh() }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.my_live_book_layout)
        top_title.text ="正在直播"
        initView()
    }
    /**
     * Every page request goes through getSelectNewsPageData with an empty columnId, which that
     * method does not read.
     */
    private fun getData(page: Int) {
        getSelectNewsPageData("", page)
    }
    fun getSelectNewsPageData( columnId:String, page: Int) {
        var requestParam:RequestLivingPageList
        // The branch taken depends on isLoggedIn(); the true branch reads the stored "user"
        // JSON and passes its id, the other sends an empty id.
        if(SportsApplication.isLoggedIn()) {
           val user = Gson().fromJson(SPUtils.get(this@LivingVideoActivity, "user", "").toString(), UserBean::class.java)
            // The 10 here pairs with the items.size < 10 check in onResponse, where a shorter
            // batch marks paging finished.
            requestParam =  RequestLivingPageList("直播中",10,page,user.id)
        } else {
            requestParam =  RequestLivingPageList("直播中",10,page,"")
        }
        var data = Gson().toJson(requestParam)
        HttpManager.postJsonAsync("https://api.sports.example/sport-api/live/selectLivePage", data,object : ResultCallback<BaseData>() {
            override fun onError(request: Request, e: Exception) {
                e.logE()
                // With a non-empty last batch, a failed load-more (currentPage > 1) only closes
                // the footer as failed. A failed refresh closes the header as failed and the
                // footer after 2000 ms without setting no-more-data. With an empty batch, the
                // error view replaces the list.
                if (items.isNotEmpty()) {
                    if (currentPage>1) findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore(false)
                    else {
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(false)
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore(2000,false,false)
                    }
                } else {
                    adapter?.setEmptyView(error_view)
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(false)
                }
                // This toast is shown for every transport error, whichever branch ran above.
                ToastUtils.showShort("网络不给力")
            }
            override fun onResponse(baseData: BaseData) {
                if (baseData.code == 200) { // 接口调用成功
                    listDataString = baseData.data as String
                    var responseColumnLiveDataBean: ResponseColumnLiveDataBean  = Gson().fromJson(listDataString,ResponseColumnLiveDataBean::class.java)
                    items = responseColumnLiveDataBean.data
                    // Page 1 replaces the adapter's contents, and any later page appends to them.
                    // An empty first page still passes through addData before the empty view is
                    // set.
                    if (currentPage == 1) {
                        adapter?.data?.clear()
                        if(items.isNotEmpty()) {
                            adapter?.addData(items)
                        } else {
                            adapter?.addData(items)
                            adapter?.setEmptyView(empty_view)
                        }
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                    } else {
                        adapter?.addData(items)
                    }
                    // A batch shorter than 10 closes the footer after 200 ms with no-more-data
                    // set, so no further load-more fires. For example, 7 rows on page 1 leave
                    // currentPage at 2, but that page is never requested.
                    if(items.size<10) {
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore(200,true,true)
                    } else {
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                    }
                    // Advances on every success, including a refresh, so the next load-more always
                    // asks for the page after the one just shown.
                    currentPage++
                } else {
                    // A non-200 code sets the error view, closes both header and footer and toasts
                    // the code, and it leaves currentPage unchanged so a retry asks for the same
                    // page.
                    adapter?.setEmptyView(error_view)
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                    ToastUtils.showShort(baseData.code.toString())
                }
            }
        })
    }
}
