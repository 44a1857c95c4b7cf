/*
 * Shows a paged list of comments for one course in a RecyclerView, fetching 10 rows per request,
 * and lets a logged-in user open a comment dialog. On first visibility the fragment registers a
 * refresh receiver and builds the view, and building the view requests page 1. The adapter's
 * load-more callback then asks for later pages. currentPage is shared by all of these: each
 * successful response increments it, and the "courseCommentRefresh" broadcast resets it to 1 so
 * the next response replaces the list. The totalCount from the page-1 response decides when
 * loading stops.
 */
package com.tellerel.flnews.fragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.tellerel.flnews.R
import com.tellerel.flnews.SportsApplication
import com.tellerel.flnews.activity.LoginActivity
import com.tellerel.flnews.activity.adapter.CourseCommentAdapter
import com.tellerel.flnews.activity.comment.CommDialogPresenter
import com.tellerel.flnews.activity.comment.ICommDialogView
import com.tellerel.flnews.model.BaseData
import com.tellerel.flnews.model.CourseVideoBean
import com.tellerel.flnews.model.NewsCommentDataBean
import com.tellerel.flnews.model.RequestCommentPageBean
import com.tellerel.flnews.model.ResponseNewsCommentDataBean
import com.tellerel.flnews.model.UserBean
import com.tellerel.flnews.net.HttpManager
import com.tellerel.flnews.net.ResultCallback
import com.tellerel.flnews.utils.ClickThrottle
import com.tellerel.flnews.utils.CourseCommentBottomSheetDialog
import com.tellerel.flnews.utils.LoadMoreStatusView
import com.tellerel.flnews.utils.SPUtils
import com.tellerel.flnews.utils.logE
import com.google.gson.Gson
import com.chad.library.adapter.base.BaseQuickAdapter
import okhttp3.Request

class CourseVideoCommentFragment : LazyLoadBaseFragment(), BaseQuickAdapter.RequestLoadMoreListener {
    /**
     * Read once from the arguments; if "courseId" is absent, toString on null gives the text
     * "null".
     */
    private val courseId: String by lazy { arguments?.getString("courseId").toString() }
    var items: MutableList<CourseVideoBean> = ArrayList()
    private var dataList: MutableList<NewsCommentDataBean> = ArrayList()
    private var newsCommentDetailAdapter: CourseCommentAdapter? = null
    var mCommPresenter: CommDialogPresenter? = null
    /**
     * Created with the fragment. It only forwards to mCommPresenter, so it does nothing until a
     * tap on the comment box has built a presenter.
     */
    var mCommDialogView: ICommDialogView? = CommDialogClass()
    lateinit var commentBottomSheetDialog: CourseCommentBottomSheetDialog
    private var totalCount: Int = 0//总条数
    /**
     * Despite the comment, this holds the next page to request, because every successful response
     * increments it.
     */
    private var currentPage: Int = 1//当前页
    /**
     * Guards onDestroy, because unregisterReceiver throws for a receiver that was never
     * registered, which happens if the fragment was never shown.
     */
    private var isRegister = false

    private fun initView() {
        this.newsCommentDetailAdapter = CourseCommentAdapter(this, dataList)
        requireView().findViewById<RecyclerView>(R.id.recyclerview).apply {
            layoutManager = LinearLayoutManager(requireContext())
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerview).adapter = newsCommentDetailAdapter
        newsCommentDetailAdapter?.setEnableLoadMore(true)
        newsCommentDetailAdapter?.setLoadMoreView(LoadMoreStatusView())
        // From here on the adapter calls onLoadMoreRequested as the list nears its end, so the
        // adapter exists before that method can run.
        newsCommentDetailAdapter?.setOnLoadMoreListener(this, requireView().findViewById(R.id.recyclerview))
        requireView().findViewById<TextView>(R.id.news_comment).setOnClickListener {
            // Taps that ClickThrottle rejects are dropped before any login check.
            if (!ClickThrottle.isClickAllowed()) return@setOnClickListener
            if (SportsApplication.isLoggedIn()) {
                // The logged-in user is kept as JSON under the "user" preference key, and its id
                // is passed to the presenter.
                val userJson = SPUtils.get(requireActivity(), "user", "").toString()
                val user = Gson().fromJson(userJson, UserBean::class.java)
                // A new presenter is built on each tap with the current user's id; CommDialogClass
                // reads mCommPresenter, so it must be set before showCommDialog.
                mCommPresenter =
                    CommDialogPresenter(requireContext(), mCommDialogView, courseId, user.id, 1, 1)
                if (mCommDialogView != null) {
                    mCommDialogView!!.showCommDialog()
                }
            } else {
                startActivity(Intent().setClass(requireContext(), LoginActivity::class.java))
            }
        }
        // Loads page 1. currentPage is still 1 here, so the response takes the replace branch.
        selectNewsComment(currentPage)
    }

    override fun onFragmentFirstVisible() {
        // Registered before initView, so a refresh broadcast that arrives during the first load is
        // not missed.
        activity?.registerReceiver(refreshCourseCommentBroadcast, IntentFilter("courseCommentRefresh"))
        isRegister = true
        initView()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (isRegister) {
            isRegister = false
            activity?.unregisterReceiver(refreshCourseCommentBroadcast)
        }
    }

    override fun onLoadMoreRequested() {
        // Fewer than 10 loaded rows means even the first page was short, so there is nothing more
        // to fetch.
        if (this.newsCommentDetailAdapter?.data?.size!! >= 10) {
            val totalPage = totalCount
            // Stops only when the loaded row count exactly equals totalCount. For example, with
            // totalCount 23, pages 1 and 2 give 20 rows, so page 3 is requested, and the next call
            // sees 23 rows and ends.
            if (newsCommentDetailAdapter != null && newsCommentDetailAdapter!!.data != null && totalPage == newsCommentDetailAdapter!!.data.size) {
                newsCommentDetailAdapter?.loadMoreEnd()
                return
            }
            selectNewsComment(currentPage)
        } else {
            newsCommentDetailAdapter?.loadMoreEnd()
        }
    }

    fun selectNewsComment(page: Int) {
        val requestPage = if (SportsApplication.isLoggedIn()) {
            val userJson = SPUtils.get(requireContext(), "user", "")
            val user = Gson().fromJson(userJson as String, UserBean::class.java)
            // Page size is fixed at 10. A logged-out request sends an empty user id.
            RequestCommentPageBean(courseId, user.id, 10, page)
        } else {
            RequestCommentPageBean(courseId, "", 10, page)
        }
        val json = Gson().toJson(requestPage)
        HttpManager.postJsonAsync(
            "https://api.newsapp.example/sport-api/cl/selectComment", json, object : ResultCallback<BaseData>() {
                override fun onError(request: Request, exception: Exception) {
                    logE(exception)
                    // currentPage is not advanced on failure, so the next load-more retries the
                    // same page.
                    newsCommentDetailAdapter?.loadMoreFail()
                }

                override fun onResponse(response: BaseData) {
                    logE(response.data)
                    if (response.code == 200) {
                        val data = Gson().fromJson(
                            response.data.toString(), ResponseNewsCommentDataBean::class.java
                        )
                        // dataList is replaced with this page's rows; rows reach the screen only
                        // through setNewData or addData.
                        dataList = data.data
                        // Only a page-1 response (first load or broadcast refresh) replaces the list
                        // and refreshes totalCount; later pages append.
                        if (currentPage == 1) {
                            newsCommentDetailAdapter?.setNewData(dataList)
                            totalCount = data.count
                        } else {
                            newsCommentDetailAdapter?.addData(dataList)
                        }
                        // This runs only after a 200 response, so currentPage stays in step with
                        // the pages actually received.
                        currentPage++
                        if (currentPage > 1) {
                            // After the increment this condition always holds, so every successful
                            // response clears the loading footer.
                            newsCommentDetailAdapter?.loadMoreComplete()
                        }
                    } else {
                        // Shows the numeric code as a toast. The list and currentPage are left
                        // unchanged.
                        ToastUtils.showShort(response.code.toString())
                    }
                }
            })
    }

    /**
     * Passes the chosen comment as JSON, together with courseId, to a new bottom sheet, which is
     * shown in the child fragment manager.
     */
    fun showFragment(bean: NewsCommentDataBean) {
        commentBottomSheetDialog = CourseCommentBottomSheetDialog.newInstance(bean.toJson(), courseId)
        commentBottomSheetDialog.show(childFragmentManager, "")
    }

    override fun getContentViewRes(): Int = R.layout.fragment_videomenu_comment_layout

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Inner class so it can reach the fragment's current mCommPresenter. Each call is ignored
     * while no presenter exists.
     */
    inner class CommDialogClass : ICommDialogView {
        override fun showCommDialog() {
            if (mCommPresenter != null) {
                mCommPresenter!!.showCommDialog()
            }
        }

        override fun dissmissCommDialog() {
            if (mCommPresenter != null) {
                mCommPresenter!!.dissmissCommDialog()
            }
        }
    }

    /**
     * Created with the fragment. The same instance is registered on first visibility and
     * unregistered in onDestroy.
     */
    private var refreshCourseCommentBroadcast: RefreshCourseCommentBroadcast? = RefreshCourseCommentBroadcast()

    inner class RefreshCourseCommentBroadcast : BroadcastReceiver() {
        override fun onReceive(p0: Context?, p1: Intent?) {
            // Resetting to 1 sends the reply down the replace branch, which also refreshes
            // totalCount.
            currentPage = 1
            selectNewsComment(currentPage)
        }
    }
}
