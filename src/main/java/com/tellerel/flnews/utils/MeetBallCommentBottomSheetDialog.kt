/*
 * Shows one news comment in a bottom sheet, with its replies listed under it, and lets the user
 * like or unlike the comment or open a reply dialog. newInstance stores the comment as JSON plus a
 * news id in the arguments. onCreateView parses the comment, registers a refresh receiver and
 * calls initView, which binds the header, builds the adapter and requests page 1.
 * selectNewsComment fetches pages of ten replies and appends them to the adapter, and the
 * load-more callback asks for later pages. Page-1 loads and like changes report the like count,
 * like flag and reply count to the listener set through backData.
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
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.tellerel.flnews.R
import com.tellerel.flnews.SportsApplication
import com.tellerel.flnews.activity.LoginActivity
import com.tellerel.flnews.activity.adapter.MeetBallCommentDetailAdapter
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
 * Implements the adapter's load-more listener, so the adapter calls onLoadMoreRequested when the
 * list is scrolled to its end.
 */
class MeetBallCommentBottomSheetDialog : BaseBottomSheetDialog(), BaseQuickAdapter.RequestLoadMoreListener {

    companion object {
        /**
         * The comment goes in as a JSON string and is parsed in onCreateView. newsId is only
         * passed on to the reply presenter.
         */
        fun newInstance(bean: String, newsId: String): MeetBallCommentBottomSheetDialog {
            val args = Bundle()
            args.putString("CommentBean", bean)
            args.putString("newsId", newsId)
            val fragment = MeetBallCommentBottomSheetDialog()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Falls back to an empty string when the argument is missing.
     */
    private val newsId by lazy { arguments?.getString("newsId") ?: "" }
    private var refreshLayout: SmartRefreshLayout? = null
    private var recyclerview: RecyclerView? = null
    private var newsCommentDetailAdapter: MeetBallCommentDetailAdapter? = null
    private var newsCommentDataBean: NewsCommentDataBean? = null
    /**
     * Total reply count from the page-1 response. It ends paging in onLoadMoreRequested and is
     * passed to the listener on every state change.
     */
    private var totalCount = 0
    var mCommPresenter: CommDialogPresenter? = null
    var mCommDialogView: ICommDialogView? = CommDialogClass()
    private var dataList: MutableList<NewsCommentDataBean> = mutableListOf()
    /**
     * Next page to request. It starts at 1, goes up after each successful response and is set back
     * to 1 by the refresh broadcast.
     */
    private var currentPage = 1

    var commentRefresh: PositionStateListener? = null
    /**
     * Kept as a field so the same receiver object that is registered can later be unregistered.
     */
    val refreshBottomSheetBroadcast = RefreshBottomSheetBroadcast()

    /**
     * Sheet height is the screen height less 100 pixels, for example 1920 gives 1820.
     */
    override fun getHeight(): Int =
        resources.displayMetrics.heightPixels - 100

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.dialog_meetball_comment, container)

        // Registered on the host activity here and unregistered in onDestroy, so a broadcast with
        // this action reloads the replies while the sheet exists. The activity must be attached at
        // this point.
        activity!!.registerReceiver(
                refreshBottomSheetBroadcast,
                IntentFilter("meetBallBottomSheetRefresh")
        )

        // The comment must be parsed before initView runs, because the header, the like clicks and
        // every request read its id, like and likeCount. If the argument is missing, the bean
        // stays null and those !! reads throw.
        newsCommentDataBean = arguments?.getString("CommentBean")?.let {
            CommonConfig.fromJson(it, NewsCommentDataBean::class.java)
        }

        //初始化布局
        initView(view, inflater, container)
        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        activity!!.unregisterReceiver(refreshBottomSheetBroadcast)
    }

    /**
     * 加载更多回调
     */
    override fun onLoadMoreRequested() {
        // Fewer than ten rows means the first page was not full, so paging stops. With exactly ten
        // rows and a total of 10, it also stops. With ten rows and a total of 25, it requests
        // currentPage, which is 2 after the first load.
        val size = newsCommentDetailAdapter?.data?.size!!
        val total: Int = totalCount
        if (size < 10) {
            newsCommentDetailAdapter?.loadMoreEnd()
        } else {
            val data: MutableList<NewsCommentDataBean>? = newsCommentDetailAdapter?.data
            if (data != null && total == data.size) {
                newsCommentDetailAdapter?.loadMoreEnd()
            } else {
                selectNewsComment(currentPage)
            }
        }
    }

    /**
     * Builds a ten-per-page request for this comment. When logged in, the user id comes from the
     * "user" JSON stored in SPUtils; otherwise the user id is an empty string.
     */
    fun selectNewsComment(page: Int) {

        val commentPageBean: RequestCommentPageBean = if (SportsApplication.isLoggedIn()) {

            val userJson =
                    SPUtils.get(activity!!, "user", "") as String
            val userBean: UserBean = Gson().fromJson(userJson, UserBean::class.java)

            RequestCommentPageBean(
                newsId = newsCommentDataBean?.id!!,
                userId = userBean.id,
                perSize = 10,
                nowPage = page
            )
        } else {
            RequestCommentPageBean(
                newsId = newsCommentDataBean?.id!!,
                userId = "",
                perSize = 10,
                nowPage = page
            )
        }


        val json: String = Gson().toJson(commentPageBean)

        val url = "https://api.newsapp.example/sport-api//act/selectComment"

        // The request is asynchronous, and the dialog's state is changed only from the callbacks
        // below.
        HttpManager.postJsonAsync(url, json, object : ResultCallback<BaseData>() {
            override fun onError(request: Request, exception: Exception) {
                logE(exception)
                // Marks the adapter's load-more footer as failed. currentPage is left unchanged,
                // so a later load-more asks for the same page again.
                newsCommentDetailAdapter?.loadMoreFail()
            }

            override fun onResponse(response: BaseData) {
                logE(response.data)
                if (response.code == 200) {
                    val responseNewsCommentDataBean: ResponseNewsCommentDataBean =
                            Gson().fromJson(
                                    response.data.toString(),
                                    ResponseNewsCommentDataBean::class.java
                            )

                    // This replaces the field with the page just returned. The adapter was built
                    // on the original list, so addData() is what moves the new rows into the adapter's
                    // own data.
                    dataList = responseNewsCommentDataBean.data
                    // On page 1 the old rows are cleared before the new ones are added. This lets
                    // a broadcast-triggered reload replace the list instead of appending a second
                    // copy. The total, the title text (count plus a reply suffix, or a no-replies
                    // text when the count is zero) and the listener are updated only here.
                    if (this@MeetBallCommentBottomSheetDialog.currentPage == 1) {
                        newsCommentDetailAdapter?.data?.clear()
                        newsCommentDetailAdapter?.notifyDataSetChanged()
                        totalCount = responseNewsCommentDataBean.count
                        val commentTitle: TextView? =
                                this@MeetBallCommentBottomSheetDialog.view?.findViewById(R.id.comment_title)
                        commentTitle?.text =
                                (if (totalCount != 0) totalCount.toString() + "条回复" else "暂无回复")
                        // commentRefresh must already be set through backData, or this !! throws
                        // when page 1 arrives.
                        commentRefresh!!.onPositionStateChanged(
                            newsCommentDataBean!!.likeCount,
                            newsCommentDataBean?.like!!,
                            totalCount
                        )
                    }

                    // Appends the returned page to the adapter's own list and refreshes the rows.
                    newsCommentDetailAdapter?.addData(dataList)
                    // After page 1 succeeds currentPage becomes 2, so the next load-more asks for
                    // page 2.
                    this@MeetBallCommentBottomSheetDialog.currentPage += 1
                    if (this@MeetBallCommentBottomSheetDialog.currentPage > 1) {
                        newsCommentDetailAdapter?.loadMoreComplete()
                    }
                } else {
                    // A non-200 result only shows the numeric code. The page number does not
                    // advance.
                    ToastUtils.showShort(response.code.toString())
                }
            }
        })
    }

    /**
     * Builds the header from the parsed comment, sets up the adapter and listeners, and finally
     * requests page 1. The adapter must exist before that request, because the callback writes
     * into it.
     */
    private fun initView(
            view: View,
            inflater: LayoutInflater,
            container: ViewGroup?
    ) {
        view.findViewById<View>(R.id.dialog_bottomsheet_iv_close).setOnClickListener {
            this@MeetBallCommentBottomSheetDialog.dismiss()
        }
        val headView = inflater.inflate(
                R.layout.meetball_comment_detail_headview,
                container, false
        )
        recyclerview = view.findViewById(R.id.recyclerView)
        val headImage = headView.findViewById<ImageView>(R.id.comment_detail_headimage)
        val commentContent = headView.findViewById<TextView>(R.id.comment_detail_content)
        val commentName = headView.findViewById<TextView>(R.id.comment_detail_nick_name)
        val commentTime = headView.findViewById<TextView>(R.id.comment_detail_time)
        val divider = headView.findViewById<TextView>(R.id.head_divider)

        val comment = view.findViewById<TextView>(R.id.comment)
        val good_img = headView.findViewById<ImageView>(R.id.comment_detail_thumb_up_img)
        val good_count = headView.findViewById<TextView>(R.id.comment_detail_thumb_up_count)

        // A count of zero shows blank text rather than "0".
        good_count.text =
                if (newsCommentDataBean?.likeCount == 0) "" else newsCommentDataBean?.likeCount.toString()
        good_img.setImageResource(if (newsCommentDataBean?.like!!) R.mipmap.liked_small else R.mipmap.like_small)
        // The choice reads the bean's current like flag, which the like callbacks change after
        // each success, so repeated taps alternate between the two requests.
        good_img.setOnClickListener {
            if (newsCommentDataBean?.like!!) {
                //已经点过赞，点击取消点赞
                cancelLike(good_img, good_count, newsCommentDataBean)
            } else {
                addLike(good_img, good_count, newsCommentDataBean)
            }
        }

        divider.visibility = View.VISIBLE
        commentContent?.text = newsCommentDataBean?.content
        commentTime?.text = DateUtils.formatTime(newsCommentDataBean?.createTime).toString()
        commentName?.text = newsCommentDataBean?.nickName
        ImageLoader.with(headImage)
            .load(newsCommentDataBean?.headImage)
            .centerCrop()
            .placeholder(R.mipmap.avatar)
            .error(R.mipmap.avatar)
            .into(headImage)

        this@MeetBallCommentBottomSheetDialog.recyclerview!!.layoutManager =
                LinearLayoutManager(requireContext())
        // The adapter is built on the list instance held in dataList at this moment.
        newsCommentDetailAdapter =
                MeetBallCommentDetailAdapter(requireContext(), dataList)

        // The comment itself is the header view, so it scrolls together with its replies.
        newsCommentDetailAdapter?.addHeaderView(headView)
        this@MeetBallCommentBottomSheetDialog.recyclerview!!.adapter =
                newsCommentDetailAdapter

        // When logged in, a new presenter is built on each tap with the current user id, and then
        // its dialog is shown. When not logged in, the tap opens LoginActivity instead.
        comment.setOnClickListener {
            if (SportsApplication.isLoggedIn()) {
                //评论
                val userJson =
                        SPUtils.get(activity!!, "user", "").toString()
                val userId: String = Gson().fromJson(userJson, UserBean::class.java).id

                mCommPresenter = CommDialogPresenter(
                    activity!!, mCommDialogView!!,
                    newsId, newsCommentDataBean?.id!!,
                    userId, 5, true
                )

                mCommDialogView?.showCommDialog()

            } else {
                val intent = Intent()
                intent.setClass(activity!!, LoginActivity::class.java)
                startActivity(intent)
            }
        }

        newsCommentDetailAdapter?.setOnItemClickListener(BaseQuickAdapter.OnItemClickListener { adapter, view, position ->

        })
        newsCommentDetailAdapter?.setEnableLoadMore(true)
        // Load-more is turned on with a custom footer and bound to this RecyclerView, which routes
        // scroll-end events to onLoadMoreRequested.
        newsCommentDetailAdapter?.setLoadMoreView(LoadMoreStatusView())
        this@MeetBallCommentBottomSheetDialog.newsCommentDetailAdapter?.setOnLoadMoreListener(
            this@MeetBallCommentBottomSheetDialog, this@MeetBallCommentBottomSheetDialog.recyclerview
        )

        selectNewsComment(currentPage)

    }

    /**
     * Sends an unlike for the comment and, on success, turns the icon back and lowers the shown
     * count.
     */
    private fun cancelLike(
            likeImage: ImageView,
            txtCount: TextView,
            data: NewsCommentDataBean?
    ) {

        val requestLike: RequestLike = if (SportsApplication.isLoggedIn()) {
            //取消点赞
            val userJson =
                    SPUtils.get(activity!!, "user", "").toString()
            val userBean: UserBean = Gson().fromJson(userJson, UserBean::class.java)
            RequestLike(
                type = 2, relatedId = data?.id!!, userId = userBean.id
            )
        } else {
            RequestLike(
                type = 2, relatedId = data?.id!!, userId = ""
            )
        }
        val json: String = Gson().toJson(requestLike)

        HttpManager.postJsonAsync(
            "https://api.newsapp.example/sport-api/news/cancelLike",
            json,
            object : ResultCallback<BaseData>() {
                override fun onError(request: Request, exception: Exception) {
                    logE(exception)
                }

                override fun onResponse(response: BaseData) {
                    logE(response.data)
                    if (response.code == 200) {
                        // data arrives as a JSON string and is parsed a second time into
                        // ResponseDataBean, whose ok flag decides success.
                        val result = response.data as String
                        val responseDataBean: ResponseDataBean =
                            Gson().fromJson(result, ResponseDataBean::class.java)
                        if (responseDataBean.ok) {
                            likeImage.setImageResource(R.mipmap.like_small)
                            data.like = false
                            val countText = txtCount.text.toString()
                            // The new count is taken from the displayed text, where blank means 0.
                            // Text "3" becomes 2. Text "1" gives 0, which shows blank and reports
                            // 0.
                            val countNum = if (countText.isEmpty()) 0 else countText.toInt()
                            if ((countNum - 1) > 0) {
                                txtCount.text = (countNum - 1).toString()
                                commentRefresh!!.onPositionStateChanged((countNum - 1), data.like, totalCount)
                            } else {
                                txtCount.text = ""
                                commentRefresh!!.onPositionStateChanged(0, data.like, totalCount)
                            }
                        } else {
                            ToastUtils.showShort(responseDataBean.msg.toString())
                        }
                    } else {
                        ToastUtils.showShort(response.code.toString())
                    }
                }
            })
    }

    private fun addLike(
            likeImage: ImageView,
            txtCount: TextView,
            data: NewsCommentDataBean?
    ) {
        // Sends a like for the comment and, on success, sets the filled icon and raises the shown
        // count.
        val requestLike = if (SportsApplication.isLoggedIn()) {
            //添加点赞
            val userJson =
                    SPUtils.get(activity!!, "user", "").toString()
            val userBean: UserBean = Gson().fromJson(userJson, UserBean::class.java)
            RequestLike(type = 2, relatedId = data?.id!!, userId = userBean.id)
        } else {
            RequestLike(type = 2, relatedId = data?.id!!, userId = "")
        }
        val json: String = Gson().toJson(requestLike)

        HttpManager.postJsonAsync(
            "https://api.newsapp.example/sport-api/news/addNewsLike",
            json,
            object : ResultCallback<BaseData>() {
                override fun onError(request: Request, exception: Exception) {
                    logE(exception)
                }

                override fun onResponse(response: BaseData) {
                    logE(response.data)
                    if (response.code == 200) {
                        val result = response.data as String
                        val responseDataBean: ResponseDataBean =
                            Gson().fromJson(result, ResponseDataBean::class.java)
                        if (responseDataBean.ok) {
                            likeImage.setImageResource(R.mipmap.liked_small)
                            data.like = true
                            // The new count is the bean's likeCount plus one, for example 4 shows
                            // 5. likeCount itself is not changed here.
                            val countNum = data.likeCount
                            if ((countNum + 1) > 0) {
                                txtCount.text = (countNum + 1).toString()
                                commentRefresh!!.onPositionStateChanged((countNum + 1), data.like, totalCount)
                            } else {
                                txtCount.text = ""
                                commentRefresh!!.onPositionStateChanged(0, data.like, totalCount)
                            }

                        } else {
                            ToastUtils.showShort(responseDataBean.msg.toString())
                        }
                    } else {
                        ToastUtils.showShort(response.code.toString())
                    }
                }
            })
    }

    /**
     * Must be called before page 1 returns or before any like succeeds, since those paths
     * dereference commentRefresh with !!.
     */
    fun backData(commentRefresh: PositionStateListener) {
        this@MeetBallCommentBottomSheetDialog.commentRefresh = commentRefresh
    }

    /**
     * 评论弹窗的显示与关闭
     */
    inner class CommDialogClass : ICommDialogView {
        override fun dissmissCommDialog() {
            this@MeetBallCommentBottomSheetDialog.mCommPresenter?.dissmissCommDialog()
        }

        override fun showCommDialog() {
            this@MeetBallCommentBottomSheetDialog.mCommPresenter?.showCommDialog()
        }
    }

    /**
     * 对评论列表进行刷新
     */
    inner class RefreshBottomSheetBroadcast : BroadcastReceiver() {
        /**
         * Resets paging and reloads page 1. The page-1 branch then clears the existing rows and
         * recomputes the total.
         */
        override fun onReceive(context: Context?, intent: Intent?) {
            this@MeetBallCommentBottomSheetDialog.currentPage = 1
            this@MeetBallCommentBottomSheetDialog.selectNewsComment(currentPage)
        }
    }
}
