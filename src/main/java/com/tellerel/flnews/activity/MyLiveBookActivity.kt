/*
 * Shows the signed-in user's live-stream reservations as a paged list that can be refreshed,
 * fetched by POSTing JSON to a list endpoint. Pull-to-refresh sets currentPage to 1 and load-more
 * reuses currentPage. Each successful response either replaces the adapter's rows (page 1) or
 * appends to them, then advances currentPage. The inner adapter binds each LiveBean to a card and
 * opens LiveDetailActivity on tap. It can also cancel a reservation through a second endpoint,
 * then drops the row and sends a broadcast. One empty view and one error view are inflated once
 * and swapped in as the adapter's empty view, and tapping either starts a new refresh.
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
import com.tellerel.flnews.jpush.sendMyLiveBookFragmentBroadCast
import com.tellerel.flnews.model.BaseData
import com.tellerel.flnews.model.LiveBean
import com.tellerel.flnews.model.RequestAddReserve
import com.tellerel.flnews.model.RequestPageList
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
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

import kotlinx.android.synthetic.main.my_live_book_layout.*

import okhttp3.Request

class MyLiveBookActivity : BaseAppActivity() {
    var error_view: View? = null
    var empty_view: View? = null
    /**
     * This is the next page to request, not the last one loaded. Each 200 response increments it,
     * so after the first refresh loads page 1 it holds 2 and load-more asks for page 2.
     */
    private var currentPage: Int = 1
    /**
     * Replaced by each response's list, so after a load it holds only the most recent page. The
     * rows on screen live in the adapter's own list, which started as the initial value of this
     * field.
     */
    var items:MutableList<LiveBean> = mutableListOf()
    private var adapter:MyLiveBookAdapter? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.my_live_book_layout)
        var title:TextView = findViewById(R.id.top_title)
        title.text = "直播预约"

        initView()
    }

    private fun initView(){
        val nav_back = findViewById<ImageView>(R.id.nav_back)
        nav_back.setOnClickListener{
            finish()
        }
        val inflater: LayoutInflater = layoutInflater
        // Inflated against the list's parent so they get layout params, but not attached; they
        // appear only when handed to setEmptyView.
        empty_view = inflater.inflate(R.layout.empty_view, recyclerView.parent as ViewGroup, false)
        error_view = inflater.inflate(R.layout.error_view, recyclerView.parent as ViewGroup, false)
        adapter = this.MyLiveBookAdapter(this,items)
        recyclerView?.let {
            it.layoutManager = LinearLayoutManager(this)
            it.itemAnimator = DefaultItemAnimator()
            it.adapter = adapter
        }
        refreshLayout?.let {
            it.setOnRefreshListener(object : OnRefreshListener {
                override fun onRefresh(it: RefreshLayout) {
                    // Resetting to 1 makes onResponse take the branch that clears and replaces the
                    // list instead of appending.
                    currentPage = 1
                    getData(currentPage)
                }
            })
        }
        refreshLayout?.let {
            it.setOnLoadMoreListener(object : OnLoadMoreListener {
                override fun onLoadMore(it: RefreshLayout) {
                    // currentPage was already advanced by the previous success, so this fetches
                    // the page after the last one loaded.
                    getData(currentPage)
                }
            })
        }
        refreshLayout.setEnableAutoLoadMore(false)
        // Fires the refresh listener, so page 1 loads as soon as the screen opens.
        refreshLayout.autoRefresh()

        empty_view?.let {
            it.setOnClickListener{
                refreshLayout.autoRefresh()
            }

        }

        error_view?.let {
            it.setOnClickListener{
                refreshLayout.autoRefresh()
            }

        }
    }

    private fun getData(page:Int){
        // The column id is always empty here; only the page number varies.
        getSelectNewsPageData("",page)
    }

    var listDataString:String? = null

    /**
     * The request asks for 10 rows of the given page. It carries the user id parsed from the JSON
     * stored under the "user" preference, or an empty id when nobody is logged in.
     */
    fun getSelectNewsPageData(columnId:String,page:Int){

        val requestPageList :RequestPageList
        if(SportsApplication.isLoggedIn()){
            val userInfo = SPUtils
                .get(this@MyLiveBookActivity, "user", "")
                .toString()

            val user = Gson().fromJson(
                userInfo,
                UserBean::class.java
            )
            requestPageList = RequestPageList("",10,page,user.id)

        }else{
            requestPageList = RequestPageList("",10,page,"")
        }
        val dataJson = Gson().toJson(requestPageList)
        HttpManager.postJsonAsync("https://api.livesport.example/sport-api/myCenter/selectLiveReserveList", dataJson,object :ResultCallback<BaseData>(){
            override fun onError(request: Request, exception: Exception) {
                logE(exception)
                // If the last fetched page had rows, those stay visible and only the spinner ends
                // as failed. Otherwise the error view replaces the list.
                if(items.size > 0){
                    if(currentPage > 1){
                        refreshLayout!!.finishLoadMore(false)
                    }else{
                        refreshLayout!!.finishRefresh(false)
                        // The load-more footer ends as failed after a 2000 ms delay, without
                        // marking the list as having no more data.
                        refreshLayout!!.finishLoadMore(2000,false,false)
                    }
                }else{
                    adapter.apply {
                        this?.setEmptyView(error_view)
                    }
                    refreshLayout!!.finishRefresh(false)
                }
                ToastUtils.showShort("网络不给力")

            }
            override fun onResponse(response: BaseData) {
                if(response.code == 200){
                    // The payload arrives as a JSON string that is parsed a second time; the cast
                    // throws if data is not a String.
                    listDataString = response.data as String

                    val datas = Gson().fromJson(
                        listDataString,
                        ResponseColumnLiveDataBean::class.java
                    )

                    items = datas.data
                    if( currentPage == 1){
                        // Clearing first makes a refresh replace the list rather than append to
                        // it.
                        adapter?.getData()?.clear()
                        if(items.size > 0){
                            adapter?.addData(items)
                        }else{
                            adapter?.addData(items)
                            // Adding the empty page changes nothing; the empty view is what the
                            // user sees.
                            adapter?.setEmptyView(empty_view)
                        }
                        refreshLayout?.finishRefresh()
                    } else {
                        adapter?.addData(items)
                    }
                    // A short page counts as the last one. For example, 7 rows finish load-more
                    // after 200 ms with no more data, so further load-more stops. With 10 rows,
                    // load-more stays open and the next request is for the following page.
                    if (items.size < 10) refreshLayout.finishLoadMore(200,true,true)
                    else refreshLayout.finishLoadMore()
                    // Advances after page 1 as well, so the first load-more after a refresh asks
                    // for page 2.
                    currentPage = currentPage + 1
                } else {
                    // A non-200 code shows the error view, stops both indicators and shows the
                    // numeric code as a toast.
                    adapter?.setEmptyView(error_view)
                    refreshLayout!!.finishRefresh()
                    refreshLayout!!.finishLoadMore()
                    ToastUtils.showShort(response.code.toString())
                }
            }

        })
    }

    /**
     * Registers four item types, 0 to 3, all mapped to the same card layout, so rows of any of
     * these types look alike.
     */
    inner class MyLiveBookAdapter(var context: MyLiveBookActivity, data: MutableList<LiveBean>):
        BaseMultiItemQuickAdapter<LiveBean, BaseViewHolder>(data) {
        init{
            addItemType(0, R.layout.live_book_item)
            addItemType(1, R.layout.live_book_item)
            addItemType(2, R.layout.live_book_item)
            addItemType(3, R.layout.live_book_item)
        }

        /**
         * Force-unwraps item and its startTime, so a null row or null start time throws here. An
         * empty start time shows a blank label.
         */
        override fun convert(helper: BaseViewHolder, item: LiveBean?) {
            helper.itemView.findViewById<TextView>(R.id.title).text = item?.title
            helper.itemView.findViewById<TextView>(R.id.live_time).text = if(item!!.startTime!!.isNotEmpty()) DateUtils.formatTime(item!!.startTime!!) else ""
            helper.itemView.findViewById<ImageView>(R.id.vip_tag).visibility =
                if(item!!.vip ==1) View.VISIBLE else View.GONE
                // Statuses 0 to 3 each pick a state icon. Any other value sets nothing, so a
                // recycled row keeps the icon from its earlier binding.
                when(item?.liveStatus?.value) {
                0->{
                    helper.itemView.findViewById<ImageView>(R.id.live_state)
                        .setImageResource(R.mipmap.zhibozhong)
                }
                1 -> {
                    helper.itemView.findViewById<ImageView>(R.id.live_state)
                        .setImageResource(R.mipmap.video_book_icon)
                }
                2 -> {

                    helper.itemView.findViewById<ImageView>(R.id.live_state)
                        .setImageResource(R.mipmap.video_review_icon)

                }
                3 -> {
                    helper.itemView.findViewById<ImageView>(R.id.live_state)
                        .setImageResource(R.mipmap.live_finish)
                }
            }


            helper.itemView.findViewById<ImageView>(R.id.live_state).setOnClickListener {
                // Status 1, which shows the booking icon, cancels the reservation on tap; every
                // other status opens the detail screen. The id is overwritten with liveId before
                // the bean is serialized into the intent.
                if(item?.liveStatus?.value!=1) {
                    item!!.id = item!!.liveId
                    val intent = Intent()
                    intent.setClass(this@MyLiveBookActivity, LiveDetailActivity::class.java)
                    intent.putExtra("ROOM_ID", item!!.roomId)
                    intent.putExtra("liveBean", item!!.toJson())
                    this@MyLiveBookActivity.startActivity(intent)
                } else {
                    // cancel the reservation
                    delLiveReserve(helper,item!!,helper.itemView.findViewById(R.id.swipeMenuLayout0))
                }
            }
            // The swipe menu's delete button cancels the same reservation as tapping a status-1
            // icon.
            helper.itemView.findViewById<Button>(R.id.btnDelete0).setOnClickListener {
                delLiveReserve(helper,item!!,helper.itemView.findViewById(R.id.swipeMenuLayout0))
            }

            var coverView = helper.itemView.findViewById<W16H9ImageView>(R.id.cover);
            ImageLoader.with(coverView)
                .load(item!!.coverImg)
                .centerCrop()
                .placeholder(R.mipmap.default_big_icon)
                .error(R.mipmap.default_big_icon)
                .into(coverView)
            // Tapping the card always opens the detail screen, whatever the live status.
            helper.itemView.findViewById<CardView>(R.id.layout0).setOnClickListener {
                item!!.id = item!!.liveId
                val intent = Intent()
                intent.setClass(this@MyLiveBookActivity, LiveDetailActivity::class.java)
                intent.putExtra("ROOM_ID", item!!.roomId)
                intent.putExtra("liveBean", item!!.toJson())
                this@MyLiveBookActivity.startActivity(intent)

            }
        }


        /**
         * Needs a stored user and a non-null liveId, otherwise the parse or the force-unwrap
         * throws. Network errors are only logged, so the row stays.
         */
        private fun delLiveReserve(helper:BaseViewHolder, item:LiveBean,swipeMenuLayout:SwipeMenuLayout){
            val userInfo = SPUtils
                .get(helper.itemView.context, "user", "")
                .toString()
            val user = Gson().fromJson(
                userInfo,
                UserBean::class.java
            )
            val requestBean = RequestAddReserve(item.liveId!!,user.id)
            var gson = Gson()
            val dataJson = gson.toJson(requestBean)

            HttpManager.postJsonAsync("https://api.livesport.example/sport-api/live/delLiveReserve", dataJson,object :ResultCallback<BaseData>(){
                override fun onError(request: Request, exception: Exception) {
                    logE(exception)
                }

                override fun onResponse(response: BaseData) {

                    logE(response.data)
                    // The row is removed only when both the HTTP code is 200 and the parsed body
                    // reports ok. Otherwise the server message or the code is shown as a toast.
                    if(response.code == 200){
                        val responseDataBean = Gson().fromJson(
                            response.data as String,
                            ResponseDataBean::class.java
                        )
                        if(responseDataBean.ok){
                            // The row position is read when the response arrives, not at tap time,
                            // so it reflects any moves since then.
                            data.removeAt(helper.layoutPosition)//移除选项
                            // Refreshes the whole list instead of animating one removal, then
                            // closes the swipe menu and broadcasts the change.
                            notifyDataSetChanged()//刷新列表
                            swipeMenuLayout.quickClose()
                            this@MyLiveBookActivity.sendMyLiveBookFragmentBroadCast()
                        } else {
                            ToastUtils.showShort(responseDataBean.msg)
                        }

                    }else{
                        ToastUtils.showShort(response.code.toString())
                    }

                }

            })
        }
    }


}
