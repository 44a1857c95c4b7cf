/*
 * Shows one news comment as a header above a paged list of its replies in a bottom sheet, and lets
 * the user like or unlike that comment and open a reply dialog. The comment arrives as JSON in the
 * arguments. onCreateView parses it, registers a refresh receiver and calls initView, which wires
 * the list and requests page 1. Each successful response appends a page and advances currentPage,
 * and the adapter's load-more calls back in until every counted reply is shown. Reply counts and
 * like changes go out through commentRefresh, so backData must be called before the first page
 * response arrives, because those callbacks dereference the listener with !!.
 */
package com.tellerel.flnews.utils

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
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.tellerel.flnews.R
import com.tellerel.flnews.SportsApplication
import com.tellerel.flnews.activity.LoginActivity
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
import kotlinx.android.synthetic.main.dialog_comment.*
import okhttp3.Request

/**
 * Implements RequestLoadMoreListener so the adapter calls onLoadMoreRequested when the list is
 * scrolled to its end.
 */
class CommentBottomSheetDialog : BaseBottomSheetDialog(), BaseQuickAdapter.RequestLoadMoreListener {

    private var refreshLayout: SmartRefreshLayout? = null

    private var recyclerview: androidx.recyclerview.widget.RecyclerView? = null

    private var newsCommentDetailAdapter: NewsCommentDetailAdapter? = null

    private var newsCommentDataBean: NewsCommentDataBean? = null

    /**
     * Reply total reported by the server with page 1; it ends paging once the adapter holds this
     * many items, and it is passed along with every listener update.
     */
    private var totalCount = 0

    /**
     * Replaced with a new presenter on each tap of the reply entry; CommDialogClass forwards its
     * calls to whichever presenter is current.
     */
    var mCommPresenter: CommDialogPresenter? = null

    override fun getHeight(): Int {
        // Sheet height in pixels is the screen height minus 100, e.g. a 1920 px screen gives 1820.
        return resources.displayMetrics.heightPixels - 100//屏幕高度
    }


    /**
     * Receives (likeCount, liked, totalCount) after page 1 loads and after each successful like or
     * unlike.
     */
    var commentRefresh: PositionStateListener? = null

    companion object {

        /**
         * bean is the JSON of a NewsCommentDataBean; the keys "CommentBean" and "newsId" are read
         * back in onCreateView and by the newsId property.
         */
        fun newInstance(bean: String, newsId: String): CommentBottomSheetDialog {

            val dialog = CommentBottomSheetDialog()
            val bundle = Bundle()
            bundle.putString("CommentBean", bean)
            bundle.putString("newsId", newsId)
            dialog.arguments = bundle
            return dialog
        }
    }

    /**
     * Falls back to an empty string when there are no arguments or the key is absent; read only
     * when a comment presenter is built.
     */
    private val newsId: String by lazy {
        val bundle = this.arguments
        if (bundle != null) {
            bundle.getString("newsId") ?: ""
        } else {
            ""
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val view = inflater.inflate(R.layout.dialog_comment, container)
        // The receiver is registered on the host activity here and unregistered in onDestroy, so
        // both calls need the fragment to be attached.
        this.activity!!.registerReceiver(refreshBottomSheetBroadcast, IntentFilter("bottomSheetRefresh"))

        val bundle = this.arguments
        // Stays null when the argument is missing; the header, request and like paths dereference
        // it with !!, so the argument is required.
        newsCommentDataBean = bundle?.getString("CommentBean")?.let {
            CommonConfig.fromJson(it, NewsCommentDataBean::class.java)
        }

        initView(view, inflater, container)

        return view
    }


    override fun onDestroy() {
        super.onDestroy()

        this.activity!!.unregisterReceiver(refreshBottomSheetBroadcast)
    }


    /**
     * Holds only the most recent page: each response replaces it before it is appended to the
     * adapter. The initially empty list is the one handed to the adapter's constructor.
     */
    private var dataList: MutableList<NewsCommentDataBean> = ArrayList()
    /**
     * Next page to request, counted from 1.
     */
    private var currentPage = 1
    override fun onLoadMoreRequested() {

        // Page size is 10, so fewer than 10 items means page 1 was already short, e.g. 7 items
        // ends paging. Otherwise paging ends when the item count equals totalCount, e.g. 25 after
        // pages of 10, 10 and 5.
        val datalistCount = newsCommentDetailAdapter?.data?.size!!
        if (datalistCount < 10) {
            newsCommentDetailAdapter?.loadMoreEnd();
        } else {
            if (totalCount == newsCommentDetailAdapter?.data?.size) {
                newsCommentDetailAdapter?.loadMoreEnd();
            } else {
                selectNewsComment(currentPage)
            }
        }
    }

    /**
     * Builds the page request from the parent comment id, the stored user's id (empty when logged
     * out), a page size of 10 and the given page. The user is parsed from the JSON saved under
     * "user".
     */
    fun selectNewsComment(page: Int) {
        //数据对接
        var requestPageBean = if (SportsApplication.isLoggedIn()) {
            val spUtils = SPUtils
            val user = spUtils.get(this.activity!!, "user", "") as String
            val gson1 = Gson()
            val userBean = gson1.fromJson(user, UserBean::class.java)
            RequestCommentPageBean(
                newsCommentDataBean?.id!!,
                userBean.id,
                10,
                page
            )
        } else {
            RequestCommentPageBean(newsCommentDataBean?.id!!, "", 10, page)
        }

        val gsonx = Gson()
        val jsonData = gsonx.toJson(requestPageBean)

        HttpManager.postJsonAsync("https://api.sportsnews.example/sport-api/news/selectNewsComment", jsonData, object : ResultCallback<BaseData>() {
            override fun onError(request: Request, e: Exception) {
                logE(e)
                // Only pages after the first mark load-more as failed; a failed first page just
                // leaves the list empty.
                if (currentPage > 1) {
                    newsCommentDetailAdapter?.loadMoreFail()
                }
            }

            override fun onResponse(result: BaseData) {
                logE(result.data)
                if (result.code == 200) {
                    val gson = Gson()
                    val responseDataList = gson.fromJson(result.data.toString(), ResponseNewsCommentDataBean::class.java)
                    dataList = responseDataList.data
                    // Page 1 clears the adapter first, so a refresh broadcast replaces the list
                    // instead of appending duplicates. It also sets the title and reports counts
                    // to the listener.
                    if (currentPage == 1) {
                        newsCommentDetailAdapter?.data?.clear()
                        totalCount = responseDataList.count
                        // E.g. totalCount 12 gives "12条回复", and 0 gives "暂无回复".
                        comment_title?.text = if (totalCount != 0) totalCount.toString() + "条回复" else "暂无回复"
                        commentRefresh!!.onPositionStateChanged(
                            newsCommentDataBean!!.likeCount,
                            newsCommentDataBean?.like!!,
                            totalCount
                        )
                    }
                    newsCommentDetailAdapter?.addData(dataList)
                    // After this increment currentPage is at least 2, so loadMoreComplete runs
                    // after every successful page.
                    currentPage += 1

                    if (currentPage > 1) {
                        newsCommentDetailAdapter?.loadMoreComplete()
                    }
                } else {
                    ToastUtils.showShort(result.code.toString())
                }
            }
        })
    }

    /**
     * Sets up the close button, the header with the parent comment and its like toggle, the reply
     * entry and load-more. It then requests page 1, which must come last because the response
     * callback uses the adapter created here.
     */
    private fun initView(view: View, inflater: LayoutInflater, container: ViewGroup?) {
        // 可在此处做组件具体操作，比如获得弹出框的View，可以进行对应的初始化和设置点击事件，弹窗显示
        //dialog_bottomsheet_iv_close
        view.findViewById<View>(R.id.dialog_bottomsheet_iv_close).setOnClickListener {
            dismiss()
        }

        val headView = inflater.inflate(R.layout.news_comment_detail_headview, container, false)
        recyclerview = view.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recyclerView)


        val headImage = headView.findViewById<ImageView>(R.id.head_image)
        val contentView = headView.findViewById<TextView>(R.id.content)
        val nicknameView = headView.findViewById<TextView>(R.id.nickname)
        val timeView = headView.findViewById<TextView>(R.id.time)
        val dividerView = headView.findViewById<TextView>(R.id.head_divider)
        val commentEntry = view.findViewById<TextView>(R.id.comment_entry)


        val likeGood = headView.findViewById<ImageView>(R.id.like_good)
        val likeCountView = headView.findViewById<TextView>(R.id.like_count)

        // A count of 0 is shown as blank, e.g. 0 gives "" and 5 gives "5".
        val like = if (newsCommentDataBean?.likeCount == 0) "" else newsCommentDataBean?.likeCount.toString()
        likeCountView.text = like

        likeGood.setImageResource(if (newsCommentDataBean?.like!!) R.mipmap.liked_small else R.mipmap.like_small)
        // Chooses between like and unlike from the bean's like flag, which the callbacks update
        // after a successful request. Logged-out users are sent to LoginActivity instead.
        likeGood.setOnClickListener {
            if (SportsApplication.isLoggedIn()) {
                if (newsCommentDataBean?.like!!) {
                    cancelLike(likeGood, likeCountView, newsCommentDataBean)
                } else {
                    addLike(likeGood, likeCountView, newsCommentDataBean)
                }
            } else {
                activity!!.startActivity(Intent().setClass(activity!!, LoginActivity::class.java))
            }
        }


        dividerView.visibility = View.VISIBLE
        contentView?.text = newsCommentDataBean?.content
        timeView?.text = DateUtils.formatDate(newsCommentDataBean?.createTime).toString()
        nicknameView?.text = newsCommentDataBean?.nickName
        ImageLoader.with(headImage).load(newsCommentDataBean?.headImage)
            .dontAnimate()
            .placeholder(R.mipmap.avatar)
            .error(R.mipmap.avatar)
            .into(headImage)


        recyclerview!!.layoutManager = LinearLayoutManager(requireContext())

        newsCommentDetailAdapter = NewsCommentDetailAdapter(requireContext(), dataList)
        // The header is added before the adapter is attached, so the parent comment renders above
        // the replies.
        newsCommentDetailAdapter?.addHeaderView(headView)
        recyclerview!!.adapter = newsCommentDetailAdapter

        commentEntry.setOnClickListener {
            if (SportsApplication.isLoggedIn()) {

                var mNickName = newsCommentDataBean?.id!!

                // Type 2 and the parent comment's id are passed to the presenter together with
                // newsId and the stored user id.
                var commType = 2

                var commTitle = "评论评论"

                var userBean = SPUtils.get(activity!!, "user", "").toString()

                var gson = Gson()
                var user = gson.fromJson(userBean, UserBean::class.java)

                // A new presenter is built on every tap, so showCommDialog below opens the dialog
                // of the latest one.
                mCommPresenter = CommDialogPresenter(activity!!, mCommDialogView!!, newsId, mNickName, user.id, commType, commTitle)

                // mCommDialogView is a CommDialogClass created with the dialog, so this call
                // reaches the presenter built just above.
                if (mCommDialogView != null) {
                    mCommDialogView!!.showCommDialog()
                }

            } else {
                activity!!.startActivity(Intent().setClass(activity!!, LoginActivity::class.java))
            }
        }


        newsCommentDetailAdapter?.setOnItemClickListener { adapter, view, position ->

        }


        // Registers this dialog as the load-more listener for the recycler view, with
        // LoadMoreStatusView drawing the footer states.
        newsCommentDetailAdapter?.setEnableLoadMore(true)
        newsCommentDetailAdapter?.setLoadMoreView(LoadMoreStatusView())
        newsCommentDetailAdapter?.setOnLoadMoreListener(this, recyclerview)


        // On a fresh view currentPage is 1, so this loads the first page and fills the title.
        selectNewsComment(currentPage)

    }

    /**
     * 点赞
     */
    private fun addLike(likeGood: ImageView, likeCountView: TextView, item: NewsCommentDataBean?) {

        // Both like and unlike send type 2 with the comment id and the stored user id, or an empty
        // id when logged out.
        var requestLike = if (SportsApplication.isLoggedIn()) {
            val spUtils = SPUtils
            val user = spUtils[this.activity!!, "user", ""].toString()
            val gson = Gson()
            val userBean = gson.fromJson(user, UserBean::class.java)
            RequestLike(2, item?.id!!, userBean.id)
        } else {
            RequestLike(2, item?.id!!, "")
        }

        val gsonx = Gson()
        val jsonData = gsonx.toJson(requestLike)

        HttpManager.postJsonAsync("https://api.sportsnews.example/sport-api/news/addNewsLike", jsonData,
            object : ResultCallback<BaseData>() {
                override fun onError(request: Request, e: Exception) {
                    logE(e)
                }

                override fun onResponse(result: BaseData) {
                    logE(result.data)
                    if (result.code == 200) {
                        val gson = Gson()
                        // The data field is cast to String and parsed; only bean.ok counts as
                        // success, and otherwise its msg is toasted.
                        val bean = gson.fromJson(result.data as String, ResponseDataBean::class.java)
                        if (bean.ok) {
                            likeGood.setImageResource(R.mipmap.liked_small)
                            item?.like = true
                            // The new count is the bean's stored likeCount plus one, e.g. 4 gives
                            // 5; a positive result is shown and reported.
                            val likeCount = item!!.likeCount + 1
                            if (likeCount > 0) {
                                likeCountView.text = likeCount.toString()
                                commentRefresh!!.onPositionStateChanged(likeCount, item!!.like, totalCount)
                            } else {
                                likeCountView.text = ""
                                commentRefresh!!.onPositionStateChanged(0, item!!.like, totalCount)
                            }
                        } else {
                            ToastUtils.showShort(bean?.msg.toString())
                        }
                    } else {
                        ToastUtils.showShort(result.code.toString())
                    }
                }
            }
        )
    }

    /**
     * 取消点赞
     */
    private fun cancelLike(likeGood: ImageView, likeCountView: TextView, item: NewsCommentDataBean?) {

        var requestLike = if (SportsApplication.isLoggedIn()) {
            val spUtils = SPUtils
            val user = spUtils[this.activity!!, "user", ""].toString()
            val gson = Gson()
            val userBean = gson.fromJson(user, UserBean::class.java)
            RequestLike(2, item?.id!!, userBean.id)
        } else {
            RequestLike(2, item?.id!!, "")
        }

        val gsonx = Gson()
        val jsonData = gsonx.toJson(requestLike)

        HttpManager.postJsonAsync("https://api.sportsnews.example/sport-api/news/cancelLike", jsonData,
            object : ResultCallback<BaseData>() {
                override fun onError(request: Request, e: Exception) {
                    logE(e)
                }

                override fun onResponse(result: BaseData) {
                    logE(result.data)
                    if (result.code == 200) {
                        val gson = Gson()
                        val bean = gson.fromJson(result.data as String, ResponseDataBean::class.java)
                        if (bean.ok) {
                            likeGood.setImageResource(R.mipmap.like_small)
                            item?.like = false
                            // The count is taken from the displayed text minus one, with blank
                            // text read as 0, e.g. "5" gives 4. "1" gives 0, which is shown as
                            // blank and reported as 0.
                            val likeCount = likeCountView.text.toString().let { if (it.isEmpty()) 0 else it.toInt() } - 1
                            if (likeCount > 0) {
                                likeCountView.text = likeCount.toString()
                                commentRefresh!!.onPositionStateChanged(likeCount, item!!.like, totalCount)
                            } else {
                                likeCountView.text = ""
                                commentRefresh!!.onPositionStateChanged(0, item!!.like, totalCount)
                            }
                        } else {
                            ToastUtils.showShort(bean?.msg.toString())
                        }
                    } else {
                        ToastUtils.showShort(result.code.toString())
                    }
                }

            }
        )
    }

    /**
     * Sets the listener that receives count and like updates; it needs to be set before page 1 or
     * a like response arrives.
     */
    fun backData(commentRefresh: PositionStateListener) {
        this.commentRefresh = commentRefresh
    }

    /**
     * Resets to page 1 on each "bottomSheetRefresh" broadcast, so the response clears and refills
     * the list and resends the counts.
     */
    inner class RefreshBottomSheetBroadcast: BroadcastReceiver() {

        override fun onReceive(context: Context?, intent: Intent?) {
            currentPage = 1
            selectNewsComment(currentPage)
        }

    }

    /**
     * Created once with the dialog; onCreateView registers this same instance and onDestroy
     * unregisters it.
     */
    val refreshBottomSheetBroadcast: RefreshBottomSheetBroadcast? = RefreshBottomSheetBroadcast()

    var mCommDialogView: ICommDialogView? = CommDialogClass()
    /**
     * Forwards show and dismiss to the current presenter, and does nothing when none has been
     * built yet.
     */
    inner class CommDialogClass : ICommDialogView {
        override fun dissmissCommDialog() {
            if (mCommPresenter != null) {
                mCommPresenter!!.dissmissCommDialog()
            }
        }

        override fun showCommDialog() {
            if (mCommPresenter != null) {
                mCommPresenter!!.showCommDialog()
            }
        }
    }
}
