/*
 * Shows a paged list of comments for one course and lets a logged-in user open a comment dialog.
 * When the fragment first becomes visible, it registers a refresh receiver and builds the
 * RecyclerView and adapter, then requests page 1. selectNewsComment posts a JSON request for 10
 * comments per page. Its callback clears the list when currentPage is 1, appends the new page and
 * advances currentPage. Load-more requests and the refresh broadcast both go back through
 * selectNewsComment, and onDestroy unregisters the receiver only when isRegister is set.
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
import com.chad.library.adapter.base.BaseQuickAdapter
import com.tellerel.flnews.R
import com.tellerel.flnews.SportsApplication
import com.tellerel.flnews.activity.LoginActivity
import com.tellerel.flnews.activity.adapter.PPCourseCommentAdapter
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
import okhttp3.Request

class PingPongCourseVideoCommentFragment : LazyLoadBaseFragment(), BaseQuickAdapter.RequestLoadMoreListener {

    /**
     * Evaluated once, on first access. If the arguments or the key are absent, calling toString on
     * null yields the text "null", and that text is sent as the course id.
     */
    private val courseIdLazy: String by lazy {
        arguments?.getString("courseId").toString()
    }

    lateinit var commentBottomSheetDialog: CourseCommentBottomSheetDialog

    private fun getCourseId(): String {
        return courseIdLazy
    }

    var items: MutableList<CourseVideoBean> = ArrayList()

    private var newsCommentDetailAdapter: PPCourseCommentAdapter? = null

    private var dataList: MutableList<NewsCommentDataBean> = ArrayList()


    /**
     * The next page to request. It starts at 1, is incremented after each successful response, and
     * is reset to 1 by the refresh broadcast.
     */
    private var currentPage: Int = 1

    private fun setupViews() {
        newsCommentDetailAdapter = PPCourseCommentAdapter(this, dataList)
        requireView().findViewById<RecyclerView>(R.id.recyclerview).layoutManager =
            LinearLayoutManager(requireContext())
        requireView().findViewById<RecyclerView>(R.id.recyclerview).adapter = newsCommentDetailAdapter

        requireView().findViewById<TextView>(R.id.news_comment).setOnClickListener {
            if (ClickThrottle.isClickAllowed()) {
                if (SportsApplication.isLoggedIn()) {
                    val user = SPUtils.instance.get(requireActivity(), "user", "").toString()
                    // Parses the user JSON stored under "user", so it depends on that entry being
                    // present and well formed whenever isLoggedIn is true.
                    val userBean = Gson().fromJson(user, UserBean::class.java)
                    // A new presenter is built on each allowed click with the user id read at that
                    // moment, and showCommDialog then shows its dialog.
                    mCommPresenter = CommDialogPresenter(
                        requireContext(),
                        mCommDialogView,
                        getCourseId(),
                        userBean.id,
                        1,
                        2
                    )
                    mCommDialogView?.showCommDialog()
                } else {
                    val intent = Intent()
                    intent.setClass(requireContext(), LoginActivity::class.java)
                    startActivity(intent)
                }
            }

        }

        // Load-more is wired before the first request so the adapter can call onLoadMoreRequested
        // once page 1 is shown.
        newsCommentDetailAdapter?.setEnableLoadMore(true)
        newsCommentDetailAdapter?.setLoadMoreView(LoadMoreStatusView())
        newsCommentDetailAdapter?.setOnLoadMoreListener(this, requireView().findViewById<RecyclerView>(R.id.recyclerview))
        selectNewsComment(currentPage)

    }



    override fun getContentViewRes(): Int {
        return R.layout.fragment_videomenu_comment_layout
    }


    override fun onFragmentFirstVisible() {
        // Registered against the activity, not the fragment. isRegister records this so onDestroy
        // unregisters the receiver only after a successful registration.
        activity!!.registerReceiver(
            refreshPingPongCourseCommentBroadcast,
            IntentFilter("coursePingPongCommentRefresh")
        )
        isRegister = true
        // 第一次可见的时候会调用这个方法
        setupViews()
    }

    fun selectNewsComment(page: Int) {
        val requestBean: RequestCommentPageBean
        if (SportsApplication.isLoggedIn()) {
            val user = SPUtils.instance.get(requireContext(), "user", "") as String
            val userBean = Gson().fromJson(user, UserBean::class.java)
            // The page size of 10 must match the threshold in onLoadMoreRequested, which treats
            // fewer than 10 loaded items as the end.
            requestBean = RequestCommentPageBean(getCourseId(), userBean.id, 10, page)
        } else {
            requestBean = RequestCommentPageBean(getCourseId(), "", 10, page)
        }
        val json = Gson().toJson(requestBean)

        HttpManager.postJsonAsync(
            "https://api.sports.example/sport-api/pp/selectComment",
            json,
            object : ResultCallback<BaseData>() {
                override fun onError(request: Request, e: Exception) {
                    e.logE()
                    // Only load-more failures are reported to the adapter. A failed first page
                    // leaves the list as it was.
                    if (page > 1) {
                        newsCommentDetailAdapter?.loadMoreFail()
                    }
                }

                override fun onResponse(response: BaseData) {
                    response.data.logE()
                    if (response.code == 200) {
                        val responseNewsCommentDataBean = Gson().fromJson(
                            response.data.toString(),
                            ResponseNewsCommentDataBean::class.java
                        )
                        dataList = responseNewsCommentDataBean.data
                        // This tests the field, not the page argument. Example: after a refresh,
                        // currentPage is 1, so the list is cleared, totalCount is taken from
                        // count, 10 items are added and currentPage becomes 2.
                        if (currentPage == 1) {
                            newsCommentDetailAdapter?.data?.clear()
                            newsCommentDetailAdapter?.notifyDataSetChanged()
                            totalCount = responseNewsCommentDataBean.count
                        }

                        newsCommentDetailAdapter?.addData(dataList)

                        // currentPage starts at 1 and only grows here, so after this increment the
                        // check below is always true and loadMoreComplete runs on every successful
                        // response.
                        currentPage++
                        if (currentPage > 1) {
                            newsCommentDetailAdapter?.loadMoreComplete()
                        }

                    } else {
                        // Non-200 responses show only the numeric code and do not advance the
                        // page.
                        ToastUtils.showShort(response.code.toString())
                    }

                }

            })
    }

    /**
     * Opens a bottom sheet for a single comment, passing that comment's JSON and the course id. It
     * is shown through childFragmentManager, so it is tied to this fragment.
     */
    fun showFragment(bean: NewsCommentDataBean) {
        commentBottomSheetDialog =
            CourseCommentBottomSheetDialog.newInstance(bean.toJson(), getCourseId())
        commentBottomSheetDialog.show(childFragmentManager, "")

    }


    override fun onDestroy() {
        super.onDestroy()
        // The flag is cleared before unregistering, so a second onDestroy does not unregister the
        // receiver twice.
        if (isRegister) {
            isRegister = false
            activity?.unregisterReceiver(refreshPingPongCourseCommentBroadcast)
        }
    }

    var mCommPresenter: CommDialogPresenter? = null
    var mCommDialogView: ICommDialogView? = CommDialogClass()

    override fun onLoadMoreRequested() {
        // 不足一页时没有更多数据
        if (newsCommentDetailAdapter?.data?.size!! < 10) {
            newsCommentDetailAdapter?.loadMoreEnd()
            return
        }
        // totalCount comes from the first page only. With a count of 20 and 20 items loaded,
        // loading ends; with 15 loaded, currentPage is requested.
        if (totalCount == newsCommentDetailAdapter?.data?.size) {
            newsCommentDetailAdapter?.loadMoreEnd()
        } else {
            selectNewsComment(currentPage)
        }


    }

    /**
     * Forwards both calls to whichever presenter the last click created. Until the first click
     * mCommPresenter is null, so the calls do nothing.
     */
    inner class CommDialogClass : ICommDialogView {
        override fun dissmissCommDialog() {
            mCommPresenter?.dissmissCommDialog()
        }

        override fun showCommDialog() {
            mCommPresenter?.showCommDialog()
        }
    }

    var isRegister = false

    inner class RefreshPingPongCourseCommentBroadcast : BroadcastReceiver() {
        override fun onReceive(
            context: Context?,
            intent: Intent?
        ) {
            // Resetting to 1 makes the response branch clear the old list and reread totalCount
            // before adding the fresh page.
            currentPage = 1
            selectNewsComment(currentPage)
        }
    }

    private var refreshPingPongCourseCommentBroadcast: RefreshPingPongCourseCommentBroadcast =
        RefreshPingPongCourseCommentBroadcast()

    /**
     * Stays 0 until a first page arrives.
     */
    private var totalCount = 0

}
