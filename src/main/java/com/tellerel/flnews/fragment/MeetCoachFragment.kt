/*
 * Shows a paged list of meet-ball items, fetched from a server as JSON, inside a pull-to-refresh
 * list. On first visibility the fragment wires the RecyclerView to HomeNewsAdapter and the
 * SmartRefreshLayout listeners, then requests the current page. Each successful response either
 * replaces or appends the adapter's rows depending on currentPage, closes the matching refresh or
 * load-more indicator, and advances currentPage. Tapping a row opens MeetBallDetailActivity with
 * that item's id, and a child-attach listener may release the shared Jzvd player when a row is
 * reattached.
 */
package com.tellerel.flnews.fragment

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.jzvd.Jzvd
import com.blankj.utilcode.util.ToastUtils
import com.tellerel.flnews.R
import com.tellerel.flnews.activity.MeetBallDetailActivity
import com.tellerel.flnews.model.BaseData
import com.tellerel.flnews.model.MeetBallBean
import com.tellerel.flnews.model.RequestPageList
import com.tellerel.flnews.model.ResponseMeetBallDataBean
import com.tellerel.flnews.net.HttpManager
import com.tellerel.flnews.net.ResultCallback
import com.tellerel.flnews.utils.logE
import com.google.gson.Gson
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import okhttp3.Request

class MeetCoachFragment : LazyLoadBaseFragment() {


    /**
     * Runs once, the first time the fragment becomes visible, so the view already exists; the
     * listener registration below dereferences it with view!! and would throw otherwise.
     */
    override fun onFragmentFirstVisible() {
        adapter = HomeNewsAdapter(this)
        view?.findViewById<RecyclerView>(R.id.recyclerView)?.apply {
            layoutManager = LinearLayoutManager(this@MeetCoachFragment.context)
            itemAnimator = DefaultItemAnimator()
            addItemDecoration(
                DividerItemDecoration(
                    this@MeetCoachFragment.context,
                    DividerItemDecoration.VERTICAL
                )
            )
            adapter = this@MeetCoachFragment.adapter
        }
        // Refresh resets currentPage to 1 so the response replaces the list. Load-more reuses
        // currentPage, which already points at the next page because each successful response
        // increments it.
        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            ?.setOnRefreshListener { currentPage = 1; getData(currentPage) }
        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            ?.setOnLoadMoreListener { getData(currentPage) }

        view!!.findViewById<RecyclerView>(R.id.recyclerView).addOnChildAttachStateChangeListener(
            JzvdAttachListener()
        )

        getData(currentPage)
    }

    override fun getContentViewRes(): Int {
        return R.layout.pubfragment_refreshlayout
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private var adapter: HomeNewsAdapter? = null
    var items: MutableList<MeetBallBean> = ArrayList<MeetBallBean>()

    private var currentPage = 1

    private fun getData(page: Int) {
        queryMeetBallByPages(page)
    }


    fun queryMeetBallByPages(page: Int) {

        // Asks for pages of 10 items; onResponse compares the returned size against the same 10 to
        // detect the last page.
        val homePageList = RequestPageList("", 10, page, "string")
        val homePageListStr = Gson().toJson(homePageList)

        HttpManager.postJsonAsync(
            "https://api.app.example/sport-api/act/queryByPages",
            homePageListStr,
            object : ResultCallback<BaseData>() {
                override fun onError(request: Request, exception: Exception) {
                    logE(exception)
                    view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh(false)
                    view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMore(false)
                }

                override fun onResponse(response: BaseData) {
                    if (response.code == 200) {

                        // The envelope's data field is cast to String and parsed a second time as
                        // JSON into ResponseMeetBallDataBean.
                        val dataStr = response.data as String
                        val responseMeetBallDataBean =
                            Gson().fromJson(dataStr, ResponseMeetBallDataBean::class.java)

                        // Holds only the latest page, not the full list; the adapter keeps its own
                        // accumulated copy.
                        items = responseMeetBallDataBean.data

                        // Branches on the currentPage field, not the page argument. Example: after
                        // a refresh sets it to 1, the rows are replaced and it becomes 2; the next
                        // load-more fetches page 2 and appends.
                        if (currentPage == 1) {
                            adapter?.refreshData(items)
                            view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
                        } else {
                            adapter?.addData(items)
                        }

                        // A short page marks the end of data. For example, 7 items calls
                        // finishLoadMore(200, true, true), which ends loading successfully after
                        // 200 ms and flags that there is no more data.
                        if (items.size < 10) {
                            view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                                ?.finishLoadMore(200, true, true)
                        } else {
                            view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMore()
                        }

                        // Only advanced on success, so after an error the next load-more asks for
                        // the same page again.
                        currentPage++


                    } else {
                        // Any code other than 200 shows the code as a toast and ends both
                        // indicators as failed.
                        ToastUtils.showShort(response.code.toString())
                        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh(false)
                        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMore(false)
                    }
                }
            }
        )
    }


    /**
     * Inflates meet_ball_item for each row and keeps the parent so the click handler can reach its
     * context.
     */
    class MeetBallViewHolder(
        val parent: ViewGroup,
        var lifecycle: Lifecycle
    ) : RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.meet_ball_item, parent, false)
    ) {

        /**
         * Set in bind, so the click handler always opens the item most recently bound to this
         * recycled row.
         */
        lateinit var meetBallBean: MeetBallBean

        init {
            itemView.setOnClickListener {
                val context: Context = parent.context
                // Passes the item's id under the "projectId" extra.
                context.startActivity(Intent().also { intent ->
                    intent.setClass(parent.context, MeetBallDetailActivity::class.java)
                    intent.putExtra("projectId", meetBallBean.id)
                })
            }
        }

        @SuppressLint("SetTextI18n")
        fun bind(meetBallBean: MeetBallBean) {

            this.meetBallBean = meetBallBean

            itemView.findViewById<TextView>(R.id.meet_ball_title).text = meetBallBean.name
            itemView.findViewById<TextView>(R.id.time).text = meetBallBean.actStartTime
            itemView.findViewById<TextView>(R.id.address).text = meetBallBean.addrs
            // Example: joinsNumbers 3 and actNumbers 10 produce "3/10 " followed by the status
            // name.
            itemView.findViewById<TextView>(R.id.user_sum).text =
                meetBallBean.joinsNumbers.toString() + "/" + meetBallBean.actNumbers + " " + meetBallBean.status?.name


        }

    }


    /**
     * Inner class, so the fragment's adapter field refers to it; its private items list
     * accumulates every loaded page.
     */
    inner class HomeNewsAdapter(val context: Fragment) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private val items = mutableListOf<MeetBallBean>()
        private val pendingItems = mutableListOf<MeetBallBean>()


        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return MeetBallViewHolder(parent, context.lifecycle)
        }


        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder as MeetBallViewHolder).bind(items[position])
        }

        override fun getItemCount(): Int {
            return items.size
        }

        /**
         * Replaces every row and redraws the whole list without item animations.
         */
        fun refreshData(items: List<MeetBallBean>): Unit {
            this.items.clear()
            this.items.addAll(items)
            notifyDataSetChanged()
        }

        fun addData(items: List<MeetBallBean>): Unit {
            // The size is read before addAll so the inserted range starts at the old end. For
            // example, 10 existing rows plus 10 new ones notifies 10 items inserted from position
            // 10.
            var startIndex = this.getItemCount()
            this.items.addAll(items)
            notifyItemRangeInserted(startIndex, items.size)
        }

        /**
         * Stores a copy of the list separately from the displayed items; getItemCount ignores it.
         */
        fun setPendingItems(items: List<MeetBallBean>): Unit {
            pendingItems.clear()
            pendingItems.addAll(items)
        }
    }


    class JzvdAttachListener : RecyclerView.OnChildAttachStateChangeListener {
        override fun onChildViewAttachedToWindow(view: View) {
            // Returns early for rows that have no topic_jzvdStd view.
            val topic_jzvdStd = view.findViewById<Jzvd>(R.id.topic_jzvdStd) ?: return
            val current = Jzvd.CURRENT_JZVD
            // When the attached row's source contains the URL the current player is using, all
            // videos are released. A player in fullscreen is left running.
            if (current != null &&
                topic_jzvdStd.jzDataSource.containsTheUrl(current.jzDataSource.getCurrentUrl())
            ) {
                val latest = Jzvd.CURRENT_JZVD
                if (latest != null && latest.screen != Jzvd.SCREEN_FULLSCREEN) {
                    Jzvd.releaseAllVideos()
                }
            }
        }

        override fun onChildViewDetachedFromWindow(view: View) {

        }
    }
}
