/*
 * Shows a paged list of messages for the user whose id arrives in the intent extra "userId",
 * fetched from a remote endpoint ten at a time. Pull-to-refresh, pull-up load-more and taps on the
 * empty or error placeholder all lead to getData, which posts a JSON page request. Its callback
 * then replaces or appends adapter rows and closes the refresh or load-more state. currentPage is
 * shared between the listeners and the callback: refresh paths reset it to 1 before requesting,
 * and each successful response advances it by one. Tapping a row opens the detail screen and
 * registers a listener that reloads page 1 when that screen reports an action.
 */
package com.tellerel.flnews.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.tellerel.flnews.R
import com.tellerel.flnews.activity.listener.ActionListener
import com.tellerel.flnews.base.BaseAppActivity
import com.tellerel.flnews.fragment.adapter.MessageAdapter
import com.tellerel.flnews.model.BaseData
import com.tellerel.flnews.model.MeetBallBean
import com.tellerel.flnews.model.RequestPageList
import com.tellerel.flnews.model.ResponseMeetBallDataBean
import com.tellerel.flnews.net.HttpManager
import com.tellerel.flnews.net.ResultCallback
import com.tellerel.flnews.utils.ClickThrottle
import com.tellerel.flnews.utils.logE
import com.google.gson.Gson
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.message_list_layout.*
import okhttp3.Request

class MessageActivity : BaseAppActivity() {

    //数据为空时
    var empty_view: View? = null
    //加载出错时
    var error_view: View? = null

    private var adapter: MessageAdapter? = null
    var items = mutableListOf<MeetBallBean>()

    //当前的页号
    private var currentPage = 1
    /**
     * Read lazily on first use; stays null when the extra is absent.
     */
    private val userId by lazy {
        intent?.getStringExtra("userId")
    }

    private fun setAction() {
        back_finish.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
    }

    private fun initView() {
        // Both placeholders are inflated against the list's parent so their layout params fit it,
        // but are not attached; the adapter shows one only when it has no rows.
        empty_view = layoutInflater.inflate(R.layout.empty_view, this.recyclerView.parent as ViewGroup, false)
        error_view = layoutInflater.inflate(R.layout.error_view, this.recyclerView.parent as ViewGroup, false)
        adapter = MessageAdapter(this, items)

        recyclerView?.apply {
            layoutManager = LinearLayoutManager(this@MessageActivity)
            itemAnimator = DefaultItemAnimator()
            adapter = this@MessageActivity.adapter
        }

        adapter?.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View?
                           , position: Int) {
                // Nothing happens, and no listener is registered, when
                // ClickThrottle.isClickAllowed returns false.
                if (ClickThrottle.isClickAllowed()) {
                    // The adapter was built from MeetBallBean items, which is what this cast
                    // relies on; "state" is passed as null when the bean has no status.
                    val bean = adapter.data[position] as MeetBallBean
                    startActivity(
                        Intent().apply {
                            setClass(this@MessageActivity, MeetBallDetailActivity::class.java)
                            putExtra("projectId", bean.projectId)
                            putExtra("state",bean.status?.value)
                        }
                    )
                    // Registered on each click; the latest listener replaces the earlier one and,
                    // when the detail screen reports an action, reloads page 1.
                    MeetBallDetailActivity.setStateRefresh(object : ActionListener {
                        override fun onAction() {
                            currentPage = 1
                            getData(1)
                        }
                    })
                }
            }
        })

        refreshLayout?.setOnRefreshListener(OnRefreshListener {
            currentPage = 1
            getData(1)
        })
        refreshLayout?.setOnLoadMoreListener(OnLoadMoreListener {
            // Load-more requests currentPage as it stands, because the previous success already
            // advanced it to the next page number.
            getData(currentPage)
        })
        // Load-more then fires only when the user pulls up, not automatically on reaching the end
        // of the list.
        refreshLayout.setEnableAutoLoadMore(false)
        //自动刷新
        refreshLayout.autoRefresh()
        // Tapping either placeholder retries through the same refresh path, which resets to page
        // 1.
        empty_view?.setOnClickListener {
            refreshLayout.autoRefresh()
        }
        error_view?.setOnClickListener {
            refreshLayout.autoRefresh()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.message_list_layout)
        initView()
        setAction()

    }

    private fun getData(page: Int) {
        // Always queries with an empty columnId.
        queryMsgByPages("", page)
    }

    //获取消息 columnId 栏目id
    private fun queryMsgByPages(
        columnId: String,
        page: Int
    ) {
        val user = userId
        // Without a userId no request object is built; Gson turns the null body into the JSON
        // literal null, and the post still goes out. Page size is fixed at 10, which the
        // callback's items.size < 10 check uses to detect the last page.
        val body = if (user!=null) RequestPageList(columnId, 10, page, user) else null
        val json = Gson().toJson(body)

        HttpManager.postJsonAsync(
            "https://api.sportsnews.example/sport-api/act/queryMsgByPages",
            json,
            object : ResultCallback<BaseData>() {
                override fun onError(request: Request, exception: Exception) {
                    logE(exception)
                    // After any success, items holds only the most recently received page, so this
                    // checks whether some earlier load returned rows.
                    if (items.size > 0) {
                        if (this@MessageActivity.currentPage > 1) {
                            refreshLayout.finishLoadMore(false)
                        } else {
                            refreshLayout.finishRefresh(false)
                            // On a failed page-1 refresh, the load-more state is also closed after
                            // 2000 ms, still allowing more data.
                            refreshLayout.finishLoadMore(2000, false, false)
                        }
                    } else {
                        // Nothing is listed yet, so the error placeholder fills the list and
                        // tapping it retries.
                        adapter?.setEmptyView(error_view)
                        refreshLayout.finishRefresh(false)
                    }
                    ToastUtils.showShort("网络不给力")
                }

                override fun onResponse(response: BaseData) {
                    if (response.code == 200) {
                        // The payload arrives as a JSON string inside BaseData and is parsed a
                        // second time into ResponseMeetBallDataBean.
                        val data = response.data as String
                        val responseBean = Gson().fromJson(data, ResponseMeetBallDataBean::class.java)
                        items = responseBean.data
                        // Page 1 replaces all rows, and later pages append.
                        if (this@MessageActivity.currentPage == 1) {
                            if (items.size > 0) {
                                adapter?.data?.clear()
                                adapter?.addData(items)
                            } else {
                                adapter?.data?.clear()
                                adapter?.addData(items)
                                adapter?.setEmptyView(empty_view)
                            }
                            refreshLayout.finishRefresh()
                        } else {
                            adapter?.addData(items)
                        }
                        // A short page means there is nothing more to load, so finishLoadMore(200,
                        // true, true) closes loading after 200 ms and marks no more data. Example:
                        // 10 rows on page 1 leave load-more open and set currentPage to 2. Then 4
                        // rows on page 2 end paging and set it to 3. An empty page 1 skips this
                        // call and keeps the empty placeholder.
                        if (items.size < 10) {
                            if (this@MessageActivity.currentPage == 1) {
                                if (items.size != 0) {
                                    refreshLayout.finishLoadMore(200, true, true)
                                }
                            } else {
                                refreshLayout.finishLoadMore(200, true, true)
                            }
                        } else {
                            refreshLayout.finishLoadMore()
                        }
                        // Advanced only on success, so a failed load-more retries the same page.
                        this@MessageActivity.currentPage += 1
                    } else {
                        // A non-200 code keeps the existing rows; the error placeholder it sets is
                        // visible only while the list is empty.
                        adapter?.setEmptyView(error_view)
                        refreshLayout.finishRefresh()
                        refreshLayout.finishLoadMore()
                    }
                }

            }
        )
    }

}
