/*
 * Shows one comment in a bottom sheet, parsed from JSON arguments, as a list header, with its
 * replies loaded page by page from a server below it. onCreateView registers a refresh receiver,
 * parses the comment and calls initView, which wires the header, like toggle, reply button and
 * adapter, then requests page 1. The adapter calls onLoadMoreRequested at the list end, and every
 * successful response appends items and advances currentPage. Like changes and the total reply
 * count go to the PositionStateListener given via backData, which must be set before the first
 * response arrives because it is dereferenced with !!.
 */
package com.tellerel.flnews.utils

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.tellerel.flnews.R
import com.tellerel.flnews.SportsApplication
import com.tellerel.flnews.activity.adapter.NewsCommentDetailAdapter
import com.tellerel.flnews.activity.comment.CommDialogPresenter
import com.tellerel.flnews.activity.comment.ICommDialogView
import com.tellerel.flnews.activity.listener.PositionStateListener
import com.tellerel.flnews.model.BaseData
import com.tellerel.flnews.model.CommonConfig
import com.tellerel.flnews.model.NewsCommentDataBean
import com.tellerel.flnews.model.RequestCommentPageBean
import com.tellerel.flnews.model.RequestLike
import com.tellerel.flnews.model.ResponseDataBean
import com.tellerel.flnews.model.ResponseNewsCommentDataBean
import com.tellerel.flnews.model.UserBean
import com.tellerel.flnews.net.HttpManager
import com.tellerel.flnews.net.ResultCallback
import com.google.gson.Gson
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import okhttp3.Request

/**
 * Implements RequestLoadMoreListener so the adapter, bound in initView, calls onLoadMoreRequested
 * when the user scrolls to the end.
 */
class CourseCommentBottomSheetDialog : BaseBottomSheetDialog(), BaseQuickAdapter.RequestLoadMoreListener {

    private var refreshLayout: SmartRefreshLayout? = null

    private var recyclerView: RecyclerView? = null

    private var newsCommentDetailAdapter: NewsCommentDetailAdapter? = null

    private var newsCommentDataBean: NewsCommentDataBean? = null

    /**
     * Server-side reply count, set only from page-1 responses and compared with the adapter's item
     * count to stop paging.
     */
    private var totalCount = 0

    var mCommPresenter: CommDialogPresenter? = null

    var commentRefresh: PositionStateListener? = null

    /**
     * Handed to the adapter constructor, then reassigned to each response's page, so afterwards it
     * holds only the latest page's items, not the whole list.
     */
    private var dataList: MutableList<NewsCommentDataBean> = ArrayList()

    /**
     * Next page to request: starts at 1, grows by one after each successful response, and the
     * broadcast resets it to 1.
     */
    private var currentPage = 1

    /**
     * Forwards show and dismiss to mCommPresenter, which stays null until the reply button is
     * first tapped.
     */
    var mCommDialogView: ICommDialogView? = CommDialogClass()

    val refreshBottomSheetBroadcast = RefreshBottomSheetBroadcast()

    /**
     * Read once from the arguments set in newInstance; an empty string when absent.
     */
    private val courseId: String by lazy { arguments?.getString("courseId")?:"" }

    inner class RefreshBottomSheetBroadcast: BroadcastReceiver() {
        /**
         * Reloading page 1 makes onResponse clear the adapter, reset totalCount and rewrite the
         * title rather than appending.
         */
        override fun onReceive(p0: Context?, p1: Intent?) {
            currentPage = 1
            selectNewsComment(currentPage)
        }
    }

    inner class CommDialogClass: ICommDialogView {
        override fun dissmissCommDialog() {
            // Does nothing while mCommPresenter is still null.
            mCommPresenter?.dissmissCommDialog()
        }

        override fun showCommDialog() {
           mCommPresenter?.showCommDialog()

        }
    }

    override fun getHeight(): Int {
        // Sheet height is the screen height minus 100 pixels, e.g. 2340 becomes 2240.
        return resources.displayMetrics.heightPixels - 100
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_comment, container)
        // Registered on every onCreateView and removed in onDestroy; activity!! throws if the
        // fragment is detached.
        activity!!.registerReceiver(refreshBottomSheetBroadcast, IntentFilter("courseCommentBottomRefresh"))
        val jsonCommentDataBean = arguments?.getString("CommentBean")
        // Must run before initView, which reads newsCommentDataBean.like and id with !!.
        newsCommentDataBean = jsonCommentDataBean?.let { CommonConfig.fromJson(it, NewsCommentDataBean::class.java) }
        initView(view, inflater, container)
        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        activity!!.unregisterReceiver(refreshBottomSheetBroadcast)
    }

    override fun onLoadMoreRequested() {
        // Fewer than one page loaded: nothing more to fetch
        val count = newsCommentDetailAdapter?.data?.size!!
        if (count < 10) {
            newsCommentDetailAdapter?.loadMoreEnd()
            return
        }

        // With a server count of 25, pages add 10, 20, then 25 items, and the next call ends
        // loading.
        if(totalCount == newsCommentDetailAdapter?.data?.size){
            newsCommentDetailAdapter?.loadMoreEnd()
            return
        }
        // currentPage already points past the last loaded page, so this fetches the next one.
        selectNewsComment(currentPage)
    }

    /**
     * Request carries the comment id (required, !!), the stored user's id or an empty string when
     * logged out, page size 10, and pageNo.
     */
    fun selectNewsComment(pageNo: Int) {
        val requestCommentPageBean: RequestCommentPageBean
        val isLogin = SportsApplication.isLoggedIn()
        if (isLogin) {
            // The logged-in user is stored as JSON under the "user" key.
            val userString = SPUtils.instance.get(activity!!, "user", "") as String
            val user = Gson().fromJson(userString, UserBean::class.java)
            requestCommentPageBean = RequestCommentPageBean(newsCommentDataBean?.id!!, user.id, 10, pageNo)
        } else {
            requestCommentPageBean = RequestCommentPageBean(newsCommentDataBean?.id!!, "", 10, pageNo)
        }
        val json = Gson().toJson(requestCommentPageBean)
        HttpManager.postJsonAsync("https://api.newsportal.example/sport-api/cl/selectComment", json, object : ResultCallback<BaseData>() {
            override fun onError(request: Request, e: Exception) {
                logE(e)
                // Marks load-more as failed so the adapter's footer can offer a retry.
                newsCommentDetailAdapter?.loadMoreFail()
            }

            override fun onResponse(response: BaseData) {
                logE(response.data)
                if (response.code == 200) {
                    var responseNewsCommentDataBean = Gson().fromJson(response.data.toString(), ResponseNewsCommentDataBean::class.java)
                    dataList = responseNewsCommentDataBean.data
                    // First-page detection uses the currentPage field, not the pageNo argument.
                    if (currentPage == 1) {
                        newsCommentDetailAdapter?.data?.clear()
                        newsCommentDetailAdapter?.notifyDataSetChanged()
                        // Total count is taken only from the first page of each load cycle.
                        totalCount = responseNewsCommentDataBean.count
                        val commentTitle = this@CourseCommentBottomSheetDialog.view?.findViewById<TextView>(R.id.comment_title)
                        // E.g. a count of 25 shows "25条回复".
                        commentTitle?.text = "$totalCount" + "条" + "回复"
                        // Reports the header comment's current like count and state together with
                        // the fresh reply total.
                        commentRefresh!!.onPositionStateChanged(newsCommentDataBean!!.likeCount, newsCommentDataBean?.like!!, totalCount)
                    }
                    newsCommentDetailAdapter?.addData(dataList)
                    currentPage++
                    if (currentPage > 1) {
                        // Lets the adapter trigger onLoadMoreRequested again on the next scroll to
                        // the end.
                        newsCommentDetailAdapter?.loadMoreComplete()
                    }
                } else {
                    // Non-200 codes are only shown as a toast; currentPage and the list stay
                    // unchanged.
                    ToastUtils.showShort(response.code.toString())
                }
            }
        })
    }


    /**
     * Sends type 2 with the comment id and the user id, or an empty string when logged out. On
     * success it switches the icon, sets like to true and shows item.likeCount plus one.
     */
    private fun addLike(likeGood: ImageView, likeCount: TextView, item: NewsCommentDataBean?){
        val requestLike: RequestLike
        val isLogin = SportsApplication.isLoggedIn()
        if(isLogin){
            val userString = SPUtils.instance.get(activity!!, "user", "").toString()
            val userBean = Gson().fromJson(userString, UserBean::class.java)
            requestLike = RequestLike(2, item?.id!!, userBean.id)
        }else{
            requestLike = RequestLike(2, item?.id!!, "")
        }
        val json = Gson().toJson(requestLike)
        HttpManager.postJsonAsync("https://api.newsportal.example/sport-api/news/addNewsLike", json, object :
            ResultCallback<BaseData>() {
            override fun onError(request: Request, e: java.lang.Exception) {
                logE(e)
            }

            override fun onResponse(response: BaseData) {
                logE(response.data)
                if (response.code == 200) {
                    // Here data is treated as a JSON string; the cast throws if it is anything
                    // else.
                    val result = Gson().fromJson(response.data as String, ResponseDataBean::class.java)
                    if(result.ok){
                        likeGood.setImageResource(R.mipmap.liked_small)
                        item?.like = true
                        // Computed from item.likeCount, which this method never updates, e.g. a
                        // stored 4 shows 5.
                        var likeCountInt = (item?.likeCount)!! + 1
                        if(likeCountInt > 0){
                            likeCount.text =  likeCountInt.toString()
                            commentRefresh!!.onPositionStateChanged(likeCountInt, item?.like!!, totalCount)
                        }else{
                            // Counts of zero or less show blank text and report 0.
                            likeCount.text =  ""
                            commentRefresh!!.onPositionStateChanged(0, item?.like!!, totalCount)
                        }
                    }else{
                        ToastUtils.showShort(result.msg.toString())
                    }
                } else {
                    ToastUtils.showShort(response.code.toString())
                }
            }
        })

    }

    /**
     * Mirrors addLike against the cancel endpoint, but derives the new count from the visible
     * TextView rather than from the bean.
     */
    private fun cancelLike(likeGood: ImageView, likeCount: TextView, item: NewsCommentDataBean?){
        val requestLike: RequestLike
        val isLogin = SportsApplication.isLoggedIn()
        if(isLogin){
            val userString = SPUtils.instance.get(activity!!, "user", "").toString()
            val userBean = Gson().fromJson(userString, UserBean::class.java)
            requestLike = RequestLike(2, item?.id!!, userBean.id)
        }else{
            requestLike = RequestLike(2, item?.id!!, "")
        }
        val json = Gson().toJson(requestLike)
        HttpManager.postJsonAsync("https://api.newsportal.example/sport-api/news/cancelLike", json, object : ResultCallback<BaseData>() {
            override fun onError(request: Request, e: java.lang.Exception) {
                logE(e)
            }

            override fun onResponse(response: BaseData) {
                logE(response.data)
                if (response.code == 200) {
                    val result = Gson().fromJson(response.data as String, ResponseDataBean::class.java)
                    if(result.ok){
                        likeGood.setImageResource(R.mipmap.like_small)
                        item?.like = false
                        // Blank text counts as 0: "5" becomes 4, "1" becomes 0 and "" becomes -1,
                        // and the last two show blank and report 0.
                        val likeCountInt = (if(likeCount.text.toString().isEmpty()) 0 else likeCount.text.toString().toInt()) - 1
                        if(likeCountInt > 0){
                            likeCount.text =  likeCountInt.toString()
                            commentRefresh!!.onPositionStateChanged(likeCountInt, item?.like!!, totalCount)
                        }else{
                            likeCount.text =  ""
                            commentRefresh!!.onPositionStateChanged(0, item?.like!!, totalCount)
                        }
                    }else{
                        ToastUtils.showShort(result.msg.toString())
                    }

                } else {
                    ToastUtils.showShort(response.code.toString())
                }
            }
        })

    }

    /**
     * Must be called before the first page response or any like response, since those callbacks
     * use commentRefresh!!.
     */
    fun backData(commentRefresh: PositionStateListener){
        this.commentRefresh = commentRefresh
    }

    @SuppressLint("ResourceType")
    private fun initView(view: View, inflater: LayoutInflater, container: ViewGroup?) {
        val close = view.findViewById<View>(R.id.dialog_bottomsheet_iv_close)
        close.setOnClickListener { dismiss() }
        val headerView = inflater.inflate(R.layout.news_comment_detail_headview, container, false)
        recyclerView = view.findViewById<View>(R.id.recyclerView) as RecyclerView
        val head_header = headerView.findViewById<ImageView>(R.id.head_header)
        val head_content = headerView.findViewById<TextView>(R.id.head_content)
        val head_name = headerView.findViewById<TextView>(R.id.head_name)
        val head_time = headerView.findViewById<TextView>(R.id.head_time)
        val head_divider = headerView.findViewById<TextView>(R.id.head_divider)
        val comment_reply = view.findViewById<TextView>(R.id.comment_reply)
        val likeGood = headerView.findViewById<ImageView>(R.id.like_good)
        val likeCount = headerView.findViewById<TextView>(R.id.like_count)

        // A zero like count shows blank text instead of "0".
        likeCount.text = if(newsCommentDataBean != null && (newsCommentDataBean?.likeCount == 0)) "" else newsCommentDataBean?.likeCount.toString()
        // Throws if the parsed comment or its like flag is null.
        likeGood.setImageResource(if(newsCommentDataBean?.like!!) R.mipmap.liked_small else R.mipmap.like_small)
        likeGood.setOnClickListener(View.OnClickListener {
            // Chooses the action by the bean's like flag, which addLike and cancelLike flip on
            // success.
            if(newsCommentDataBean?.like!!){
                cancelLike(likeGood, likeCount, newsCommentDataBean)
            }else{
                addLike(likeGood, likeCount,newsCommentDataBean)
            }
        })
        head_divider.visibility = View.VISIBLE
        head_content?.text = newsCommentDataBean?.content
        head_time?.text = DateUtils.formatTime(newsCommentDataBean?.createTime).toString()
        head_name?.text = newsCommentDataBean?.nickName
        ImageLoader.with(head_header)
            .load(newsCommentDataBean?.headImage)
            .circleCrop()
            .placeholder(R.mipmap.avatar)
            .error(R.mipmap.avatar)
            .into(head_header)
        recyclerView!!.layoutManager = LinearLayoutManager(requireContext())
        newsCommentDetailAdapter = NewsCommentDetailAdapter(requireContext(), dataList)
        newsCommentDetailAdapter?.addHeaderView(headerView)
        recyclerView!!.adapter = newsCommentDetailAdapter
        comment_reply.setOnClickListener {
            var userId = ""
            val isLogin = SportsApplication.isLoggedIn()
            if (isLogin) {
                val userString = SPUtils.instance.get(activity!!, "user", "").toString()
                val user = Gson().fromJson(userString, UserBean::class.java)
                userId = user.id
            }
            // A new presenter is built on each tap with the course id, comment id, user id or an
            // empty string, and the constants 2 and 1.
            mCommPresenter = CommDialogPresenter(activity!!,
                    mCommDialogView!!,
                    courseId,
                    newsCommentDataBean?.id!!,
                    userId,
                    2,
                    1)
            // mCommDialogView is set at construction, so this shows the reply dialog through the
            // presenter just created.
            if (mCommDialogView != null) {
                mCommDialogView!!.showCommDialog()
            }

        }
        newsCommentDetailAdapter?.setOnItemClickListener { baseQuickAdapter, view, i ->
        }
        newsCommentDetailAdapter?.setEnableLoadMore(true)
        newsCommentDetailAdapter?.setLoadMoreView(LoadMoreStatusView())
        // Binds this fragment as the load-more listener for the list.
        newsCommentDetailAdapter?.setOnLoadMoreListener(this, recyclerView)
        // Runs only after the adapter exists, so the first response has somewhere to add its data.
        selectNewsComment(currentPage)
    }

    companion object {

        /**
         * bean must be a JSON NewsCommentDataBean, and newsId is stored under "courseId", where
         * the lazy courseId reads it.
         */
        fun newInstance(bean: String, newsId: String): CourseCommentBottomSheetDialog {
            val fragment = CourseCommentBottomSheetDialog()
            val args = Bundle()
            args.putString("CommentBean", bean)
            args.putString("courseId", newsId)
            fragment.arguments = args
            return fragment
        }
    }

}
