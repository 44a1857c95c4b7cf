/*
 * Shows one meet-ball event and its comment thread, and lets the user join or leave it. onCreate
 * registers a comment-refresh receiver, wires every view in initView, then calls
 * queryProjectDetail. A successful detail response goes to setData, which fills the views and sets
 * joinState, and then to selectNewsComment, which loads the first page of comments. Join and quit
 * requests notify the static stateRefresh listener and query the detail again. The comment paging
 * state is currentPage, items and the adapter's list. Pull-to-refresh, the broadcast and load-more
 * all work through that state, so resetting currentPage to 1 is what clears the list.
 */
package com.tellerel.flnews.activity

import android.Manifest
import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ToastUtils
import com.tellerel.flnews.R
import com.tellerel.flnews.SportsApplication
import com.tellerel.flnews.activity.adapter.JoinUserAdapter
import com.tellerel.flnews.activity.adapter.MeetBallCommentAdapter
import com.tellerel.flnews.activity.comment.CommDialogPresenter
import com.tellerel.flnews.activity.comment.ICommDialogView
import com.tellerel.flnews.activity.listener.ActionListener
import com.tellerel.flnews.base.BaseAppActivity
import com.tellerel.flnews.model.BaseData
import com.tellerel.flnews.model.MeetBallDetailBean
import com.tellerel.flnews.model.NewsCommentDataBean
import com.tellerel.flnews.model.RequestAddProject
import com.tellerel.flnews.model.RequestCommentPageBean
import com.tellerel.flnews.model.ResponseMeetBallDetailBean
import com.tellerel.flnews.model.ResponseNewsCommentDataBean
import com.tellerel.flnews.model.ResponsePublishBean
import com.tellerel.flnews.model.UserBean
import com.tellerel.flnews.net.HttpManager
import com.tellerel.flnews.net.ResultCallback
import com.tellerel.flnews.utils.CircleImageView
import com.tellerel.flnews.utils.ClickThrottle
import com.tellerel.flnews.utils.DateUtils
import com.tellerel.flnews.utils.ImageLoader
import com.tellerel.flnews.utils.MeetBallCommentBottomSheetDialog
import com.tellerel.flnews.utils.NetworkUtils
import com.tellerel.flnews.utils.PermissionUtils
import com.tellerel.flnews.utils.SPUtils
import com.tellerel.flnews.utils.W16H9ImageView
import com.tellerel.flnews.utils.logE
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

import com.google.gson.Gson

import okhttp3.Request

class MeetBallDetailActivity : BaseAppActivity() {

    /**
     * Drives the state button's click handler: 1 sends a quit request and 2 sends a join request
     * or opens login. Only setData assigns 1 or 2, and the handler ignores any other value.
     */
    private var joinState = 0
    /**
     * Adapter for the horizontal row of joined users, built in initView over joinList; setData
     * refills it from each detail response.
     */
    private var joinMemberAdapter: JoinUserAdapter? = null
    /**
     * Rebuilt on every comment-button click with projectId passed twice and the number 5;
     * CommDialogClass forwards to it, so it must be assigned before showCommDialog is called.
     */
    var mCommPresenter: CommDialogPresenter? = null
    /**
     * Comment list adapter; selectNewsComment clears its data on page 1 and appends every later
     * page.
     */
    private var adapter: MeetBallCommentAdapter? = null
    /**
     * Holds the count reported by the server with page 1 of the comments; later pages do not
     * update it.
     */
    private var totalCount = 0
    /**
     * One-based number of the next comment page to request. After page 1 succeeds it becomes 2, so
     * the next load-more asks for page 2. A failed request leaves it unchanged, so the same page
     * is asked for again.
     */
    private var currentPage = 1
    /**
     * Last detail returned by the server; null until the first successful query, and serialized
     * into the map screen's "meetBallBean" extra.
     */
    private var meetBallDetailBean: MeetBallDetailBean? = null
    /**
     * Assigned only in showFragment; reading it before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var commentBottomSheetDialog: MeetBallCommentBottomSheetDialog
    /**
     * Built once by showPermissionDialog and reused on later denials.
     */
    internal var openAppDetDialog: AlertDialog? = null
    /**
     * Replaced by the server's userJoinsList in setData before the join adapter is refilled.
     */
    private var joinList = mutableListOf<UserBean>()
    /**
     * The view side handed to every CommDialogPresenter; its calls route back to mCommPresenter.
     */
    var mCommDialogView: ICommDialogView? = CommDialogClass()
    /**
     * Holds the most recent comment page, not the whole thread: each response replaces it before
     * its items are appended to the adapter.
     */
    var items = mutableListOf<NewsCommentDataBean>()
    /**
     * Registered in onCreate and unregistered in onDestroy, so it only reloads comments while this
     * activity exists.
     */
    private val ballRefreshBroadcast = BallRefreshBroadcast()
    /**
     * Storage and fine-location permissions that must all be granted before the map screen opens.
     */
    internal var permission = arrayOf(
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.ACCESS_FINE_LOCATION,
    )

    /**
     * Matched in onRequestPermissionsResult to tell this screen's permission request from others.
     */
    private val PERMISSION_REQUEST_CODE = 1001

    /**
     * Read once from the launching intent: the "projectId" extra, else the id of a livesports://meetBall?id= link.
     */
    private val projectId by lazy { intent.getStringExtra("projectId") ?: intent.data!!.getQueryParameter("id") }

    /**
     * Attaches every click, refresh and load-more listener and creates both adapters; onCreate
     * runs it before queryProjectDetail because the response callbacks use these adapters.
     */
    private fun initView() {
        // Throttled click whose action depends on joinState, which setData sets from the current
        // detail.
        findViewById<LinearLayout>(R.id.state_button_layout).setOnClickListener {
            if (ClickThrottle.isClickAllowed()) {
                when (joinState) {
                    // Quit applies only when logged in; if the user is logged out this branch does
                    // nothing.
                    1 -> {
                        if (SportsApplication.isLoggedIn()) {
                            // The logged-in user is stored as a JSON string under "user" and
                            // parsed with Gson each time it is needed.
                            var userBean = Gson().fromJson(
                                SPUtils.instance.get(
                                    this,
                                    "user",
                                    ""
                                ).toString(), UserBean::class.java
                            )
                            quitGame(projectId, userBean.id)
                        }
                    }

                    // Join needs a logged-in user; otherwise the login screen opens and nothing is
                    // sent.
                    2 -> {
                        if (SportsApplication.isLoggedIn()) {
                            val userBean = Gson().fromJson(
                                SPUtils.instance.get(
                                    this,
                                    "user",
                                    ""
                                ).toString(), UserBean::class.java
                            )
                            addGame(projectId, userBean.id)
                        } else {
                            startActivity(Intent(this, LoginActivity::class.java))
                        }
                    }
                }
            }
        }
        // Closes the screen without any confirmation.
        findViewById<ImageView>(R.id.back_finish).setOnClickListener {
            finish()
        }
        // Opens the comment dialog for this event. A fresh presenter is built first because
        // CommDialogClass only forwards to mCommPresenter.
        findViewById<ImageView>(R.id.send_message).setOnClickListener {
            if (ClickThrottle.isClickAllowed()) {
                if (SportsApplication.isLoggedIn()) {
                    val userBean = Gson().fromJson(
                        SPUtils.instance.get(
                            this,
                            "user",
                            ""
                        ).toString(), UserBean::class.java
                    )
                    mCommPresenter =
                        CommDialogPresenter(
                            this,
                            mCommDialogView,
                            projectId,
                            userBean.id,
                            5,
                            projectId
                        )
                    mCommDialogView?.showCommDialog()
                } else {
                    var intent = Intent()
                    intent.setClass(this@MeetBallDetailActivity, LoginActivity::class.java)
                    startActivity(intent)
                }
            }
        }
        // Unlike the other two comment buttons, this bar is not throttled and does not check
        // login. setData makes it visible only in the branch for the logged-in organizer.
        findViewById<View>(R.id.news_detail_foot_bar).setOnClickListener {
            val userBean = Gson().fromJson(
                SPUtils.instance.get(
                    this,
                    "user",
                    ""
                ).toString(), UserBean::class.java
            )
            mCommPresenter =
                CommDialogPresenter(
                    this,
                    mCommDialogView,
                    projectId,
                    userBean.id,
                    5,
                    projectId
                )
            mCommDialogView?.showCommDialog()
        }
        // Same flow as send_message: throttle, login check, new presenter, then show the dialog.
        findViewById<ImageView>(R.id.main_message).setOnClickListener {
            if (ClickThrottle.isClickAllowed()) {
                if (SportsApplication.isLoggedIn()) {
                    val userBean = Gson().fromJson(
                        SPUtils.instance.get(
                            this,
                            "user",
                            ""
                        ).toString(), UserBean::class.java
                    )
                    mCommPresenter =
                        CommDialogPresenter(
                            this,
                            mCommDialogView,
                            projectId,
                            userBean.id,
                            5,
                            projectId
                        )
                    mCommDialogView?.showCommDialog()
                } else {
                    var intent = Intent()
                    intent.setClass(this@MeetBallDetailActivity, LoginActivity::class.java)
                    startActivity(intent)
                }
            }
        }
        // Opens the map only once all permissions are granted. Otherwise it asks for them, and
        // onRequestPermissionsResult opens the map if every permission is granted.
        findViewById<RelativeLayout>(R.id.amap_layout).setOnClickListener {
            if (ClickThrottle.isClickAllowed()) {
                if (!PermissionUtils.hasPermissions(this, permission)) {
                    PermissionUtils.requestPermissions(
                        this,
                        permission,
                        PERMISSION_REQUEST_CODE
                    )
                } else {
                    var intent = Intent()
                    intent.setClass(this, AmapActivity::class.java)
                    intent.putExtra(
                        "meetBallBean",
                        meetBallDetailBean?.toJson()
                    )
                    startActivity(intent)
                }
            }
        }
        joinMemberAdapter = JoinUserAdapter(this, joinList)
        // Joined users scroll sideways in a single row.
        findViewById<RecyclerView>(R.id.join_recyclerView)?.apply {
            val layoutManager = LinearLayoutManager(this@MeetBallDetailActivity).apply {
                orientation = LinearLayoutManager.HORIZONTAL
            }
            this.layoutManager = layoutManager
            this.itemAnimator = DefaultItemAnimator()
            this.adapter = joinMemberAdapter
        }
        adapter = MeetBallCommentAdapter(this@MeetBallDetailActivity, items)
        // Comment list sits inside the outer scrolling layout. With nested scrolling off, the
        // outer layout handles the scroll and its load-more trigger.
        findViewById<RecyclerView>(R.id.recyclerview)?.apply {
            val layoutManager = LinearLayoutManager(this@MeetBallDetailActivity).apply {
                isSmoothScrollbarEnabled = true
                isAutoMeasureEnabled = true
            }
            this.layoutManager = layoutManager
            this.itemAnimator = DefaultItemAnimator()
            this.adapter = this@MeetBallDetailActivity.adapter
            isNestedScrollingEnabled = false
        }
        // Pull-to-refresh resets paging and reloads the detail, which in turn loads comment page 1
        // and clears the old list. finishRefresh is called right away, before the request returns.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            ?.setOnRefreshListener(object : OnRefreshListener {
                override fun onRefresh(refreshlayout: RefreshLayout) {
                    currentPage = 1
                    queryProjectDetail(projectId)
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                }
            })
        // Load-more requests whatever currentPage holds; the success path advances it.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            ?.setOnLoadMoreListener(object : OnLoadMoreListener {
                override fun onLoadMore(refreshlayout: RefreshLayout) {
                    selectNewsComment(currentPage)
                }
            })
        // Retry control shown after a failed or offline load; it repeats the detail query.
        findViewById<TextView>(R.id.loading_refresh)
            .setOnClickListener {
                if (ClickThrottle.isClickAllowed()) {
                    queryProjectDetail(projectId)
                }
            }
    }

    /**
     * Explains why the permissions are needed and is not cancelable, so the user must either open
     * the app's settings page or leave this screen.
     */
    private fun showPermissionDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setMessage(getString(R.string.app_name) + "需要访问以上这些权限,否则会影响app的使用, 请到 \"应用信息 -> 权限\" 中设置！")

        builder.setPositiveButton("去设置") { dialogInterface, i ->
            val packageURI: Uri = Uri.parse("package:" + packageName)
            val intent = Intent()
            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            intent.addCategory(Intent.CATEGORY_DEFAULT)
            intent.data = packageURI
            // Opens settings in its own task and keeps it out of history and the recent-apps list.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
            this.startActivity(intent)
        }

        builder.setCancelable(false)

        builder.setNegativeButton("暂不设置") { dialogInterface, i ->
            this.finish()
        }

        // Built only once, so repeated denials reuse the same dialog.
        if (openAppDetDialog == null) {
            openAppDetDialog = builder.create()
        }

        // Shown only when not already on screen, so repeated denials do not stack dialogs.
        if (openAppDetDialog != null && !openAppDetDialog!!.isShowing) {
            openAppDetDialog!!.show()
        }
    }

    /**
     * The order matters: the layout must exist before initView finds views, and initView must
     * create the adapters before queryProjectDetail's callbacks use them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.meet_ball_detail_layout2)
        // Any broadcast with the action "ballcommentrefresh" reloads the comments from page 1.
        registerReceiver(ballRefreshBroadcast, IntentFilter("ballcommentrefresh"))
        initView()
        queryProjectDetail(projectId)
    }


    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in onCreate, so the receiver does not outlive the activity.
        unregisterReceiver(ballRefreshBroadcast)
    }

    /**
     * Handles the answer to the map-permission request made in initView.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // all() is true for an empty array, so a result with no grants at all still counts as
            // granted and opens the map.
            val allPermissionsGranted = grantResults.all { it == PackageManager.PERMISSION_GRANTED }
            if (allPermissionsGranted) {
                var intent = Intent()
                intent.setClass(this, AmapActivity::class.java)
                intent.putExtra(
                    "meetBallBean",
                    meetBallDetailBean?.toJson()
                )
                startActivity(intent)
            } else {
                showPermissionDialog()
            }
        }
    }

    /**
     * Loads one page of ten comments. The request carries the logged-in user's id, or an empty id
     * when nobody is logged in. On success it appends the page to the adapter, advances
     * currentPage and tells the refresh layout whether more pages remain.
     */
    fun selectNewsComment(page: Int) {
        var requestCommentPageBean: RequestCommentPageBean? = null
        if (SportsApplication.isLoggedIn()) {
            val userBean = Gson().fromJson(
                SPUtils.instance.get(
                    this,
                    "user",
                    ""
                ) as String, UserBean::class.java
            )
            requestCommentPageBean =
                RequestCommentPageBean(projectId, userBean.id, 10, page)
        } else {
            requestCommentPageBean = RequestCommentPageBean(projectId, "", 10, page)
        }
        val requestAddProject = requestCommentPageBean
        val json = Gson().toJson(requestAddProject)
        HttpManager.postJsonAsync(
            "https://api.sportsapp.example/sport-api//act/selectComment",
            json,
            object : ResultCallback<BaseData>() {
                // finishLoadMore(false) ends the load-more spinner as failed; the retry control is
                // shown instead of the progress bar.
                override fun onError(request: Request, e: Exception) {
                    logE(e)
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore(false)
                    findViewById<ProgressBar>(R.id.loading_progress).visibility = View.GONE
                    findViewById<TextView>(R.id.loading_refresh).visibility = View.VISIBLE
                    ToastUtils.showShort(R.string.no_net)
                }

                override fun onResponse(response: BaseData) {
                    logE(response.data)
                    if (response.code == 200) {
                        // Hides the loading overlay once any comment page arrives.
                        findViewById<FrameLayout>(R.id.loading_layout).visibility = View.GONE
                        val bean = Gson().fromJson(
                            response.data.toString(),
                            ResponseNewsCommentDataBean::class.java
                        )
                        items = bean.data
                        // Page 1 stores the reported total and clears the adapter, so a refresh or
                        // broadcast replaces the list instead of appending duplicates.
                        if (currentPage == 1) {
                            totalCount = bean.count
                            adapter?.data?.clear()
                        }
                        adapter?.addData(items)
                        if (currentPage == 1) {
                            items.size
                        } else {
                            items.size
                        }
                        // A short page means the end. For example, 23 comments come as pages of
                        // 10, 10 and 3; the page of 3 ends load-more after 200 ms with success and
                        // no more data. With exactly 20 comments, an empty third page does the
                        // same.
                        if (items.size < 10) {
                            findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                                .finishLoadMore(
                                200,
                                true,
                                true
                            )
                        } else {
                            findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                        }
                        // Advanced only after a successful response, so a failed page is requested
                        // again on the next load-more.
                        currentPage += 1
                    } else {
                        // For a non-200 code, load-more ends as failed and the raw code is shown
                        // as text.
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore(false)
                        ToastUtils.showShort(response.code.toString())
                    }
                }
            })
    }

    /**
     * Sends a join request for the given user. On an ok reply it shows a toast, notifies the
     * shared stateRefresh listener and queries the detail again, so setData switches the button to
     * its quit state.
     */
    private fun addGame(projectId: String, userId: String) {
        // Stops before sending anything when there is no network.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.showShort(R.string.no_net)
            return
        }
        val requestAddProject = RequestAddProject(projectId, userId)
        val json = Gson().toJson(requestAddProject)
        HttpManager.postJsonAsync(
            "https://api.sportsapp.example/sport-api/act/updateByUserJoin",
            json,
            object : ResultCallback<BaseData>() {
                override fun onError(request: Request, e: Exception) {
                    logE(e)
                    ToastUtils.showShort("加入失败")
                }

                override fun onResponse(response: BaseData) {
                    logE(response.data)
                    // Only code 200 is parsed; any other code ends with no message.
                    if (response.code == 200) {
                        val responsePublishBean = Gson().fromJson(
                            response.data as String,
                            ResponsePublishBean::class.java
                        )
                        if (responsePublishBean.ok) {
                            logE(responsePublishBean)
                            ToastUtils.showShort("加入成功")
                            // Static listener that other code may have set; nothing happens if
                            // none is set.
                            stateRefresh?.onAction()
                            queryProjectDetail(projectId)
                        } else {
                            // When the reply is not ok, the server's own message is shown.
                            ToastUtils.showShort(responsePublishBean.msg)
                        }
                    }
                }
            })
    }

    /**
     * Mirror of addGame for leaving: same payload and follow-up, a different endpoint and
     * different toasts.
     */
    private fun quitGame(projectId: String, userId: String) {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.showShort(R.string.no_net)
            return
        }
        val requestAddProject = RequestAddProject(projectId, userId)
        val json = Gson().toJson(requestAddProject)
        HttpManager.postJsonAsync(
            "https://api.sportsapp.example/sport-api/act/updateByUserQuit",
            json,
            object : ResultCallback<BaseData>() {
                override fun onError(request: Request, e: Exception) {
                    logE(e)
                    ToastUtils.showShort("退出失败")
                }

                override fun onResponse(response: BaseData) {
                    logE(response.data)
                    if (response.code == 200) {
                        val responsePublishBean = Gson().fromJson(
                            response.data as String,
                            ResponsePublishBean::class.java
                        )
                        if (responsePublishBean.ok) {
                            logE(responsePublishBean)
                            ToastUtils.showShort("退出成功")
                            stateRefresh?.onAction()
                            queryProjectDetail(projectId)
                        } else {
                            ToastUtils.showShort(responsePublishBean.msg)
                        }
                    }
                }
            })
    }


    /**
     * Fills the detail views and the joined-user list, then picks the state button's look, label,
     * enabled flag and joinState. The logged-in organizer gets the comment bar instead. A
     * logged-in member gets the quit state. Everyone else gets a state chosen by status.value.
     */
    private fun setData(bean: MeetBallDetailBean) {
        findViewById<TextView>(R.id.game_title).text = bean.name
        findViewById<TextView>(R.id.game_start_time).text =
            DateUtils.formatRange(
                bean.actStartTime,
                bean.actEndTime
            )
        findViewById<TextView>(R.id.game_address).text = bean.addrs
        findViewById<TextView>(R.id.game_description).text = bean.remarks
        findViewById<TextView>(R.id.game_price).text = "费用：" + bean.price + "元/每人"
        findViewById<TextView>(R.id.join_percent).text =
            "报名用户：" + bean.joinsNumbers + "/" + bean.actNumbers
        // The organizer's avatar falls back to the default image both while loading and on error.
        ImageLoader.with(findViewById<CircleImageView>(R.id.organizer_photo))
            .load(bean.userProject?.headImage)
            .centerCrop()
            .placeholder(R.mipmap.avatar)
            .error(R.mipmap.avatar)
            .into(findViewById<CircleImageView>(R.id.organizer_photo))
        // A fixed advert image; tapping it opens a web view screen.
        ImageLoader.with(findViewById<W16H9ImageView>(R.id.meetBallAdver))
            .load("https://media.sportsapp.example/advert/advert_06.jpg?x-oss-process=image/resize,h_1280,w_720")
            .centerCrop()
            .into(findViewById<W16H9ImageView>(R.id.meetBallAdver))
        findViewById<W16H9ImageView>(R.id.meetBallAdver)
            .setOnClickListener {
                var intent = Intent()
                intent.setClass(this@MeetBallDetailActivity, AdvertiseWebViewActivity::class.java)
                intent.putExtra("url", "http://match.sportsclub.example/h5/#/advertSixth")
                startActivity(intent)
            }
        // The !! assertion throws a NullPointerException if the response has no joined-user list.
        joinList = bean.userJoinsList!!
        // Clears and refills the same adapter instead of replacing it, so the RecyclerView keeps
        // its adapter.
        joinMemberAdapter?.data?.clear()
        joinMemberAdapter?.addData(joinList)

        findViewById<TextView>(R.id.lastTime_tv).text =
            "(" + DateUtils.formatDate(bean.regEndTime) + "截止报名)"
        if (SportsApplication.isLoggedIn()) {
            val userBean = Gson().fromJson(
                SPUtils.instance.get(
                    this,
                    "user",
                    ""
                ).toString(), UserBean::class.java
            )
            // The organizer is recognized by comparing the stored user id with the event's uid.
            if (userBean.id == bean.uid) {
                findViewById<LinearLayout>(R.id.button_icon_layout).visibility =
                    View.GONE
                findViewById<ImageView>(R.id.main_message).visibility =
                    View.GONE
                findViewById<View>(R.id.news_detail_foot_bar).visibility =
                    View.VISIBLE
                findViewById<TextView>(R.id.news_comment).setText("发起人留言")
            } else {
                //判断当前用户是否已经加入
                val isUserJoinsListContainsUserId =
                    bean.userJoinsList!!.any { it.id == userBean.id }
                if (isUserJoinsListContainsUserId) {
                    findViewById<LinearLayout>(R.id.state_button_layout)
                        .setBackgroundResource(R.drawable.game_detail_bottom_bt_bg2)
                    findViewById<TextView>(R.id.join_tv).setText("退出")
                    findViewById<TextView>(R.id.lastTime_tv)
                        .visibility = View.GONE
                    findViewById<LinearLayout>(R.id.state_button_layout)
                        .isEnabled = true
                    joinState = 1
                } else {
                    // Status 1 enables joining (joinState 2). Statuses 2 to 5 disable the button
                    // with their own label, and only status 3 still shows the deadline. Any other
                    // or null status leaves the button as it was.
                    when (bean.status?.value) {
                        1 -> {
                            findViewById<LinearLayout>(R.id.state_button_layout)
                                .setBackgroundResource(R.drawable.game_detail_bottom_bt_bg1)
                            findViewById<TextView>(R.id.join_tv).setText("加入")
                            findViewById<TextView>(R.id.lastTime_tv)
                                .visibility = View.VISIBLE
                            findViewById<LinearLayout>(R.id.state_button_layout)
                                .isEnabled = true
                            joinState = 2
                        }

                        2 -> {
                            findViewById<LinearLayout>(R.id.state_button_layout)
                                .setBackgroundResource(R.drawable.game_detail_bottom_bt_bg3)
                            findViewById<TextView>(R.id.join_tv).setText("已报满")
                            findViewById<TextView>(R.id.lastTime_tv)
                                .visibility = View.GONE
                            findViewById<LinearLayout>(R.id.state_button_layout)
                                .isEnabled = false
                        }

                        3 -> {
                            findViewById<LinearLayout>(R.id.state_button_layout)
                                .setBackgroundResource(R.drawable.game_detail_bottom_bt_bg3)
                            findViewById<TextView>(R.id.join_tv).setText("加入")
                            findViewById<TextView>(R.id.lastTime_tv)
                                .visibility = View.VISIBLE
                            findViewById<LinearLayout>(R.id.state_button_layout)
                                .isEnabled = false
                        }

                        4 -> {
                            findViewById<LinearLayout>(R.id.state_button_layout)
                                .setBackgroundResource(R.drawable.game_detail_bottom_bt_bg3)
                            findViewById<TextView>(R.id.join_tv).setText("已取消")
                            findViewById<TextView>(R.id.lastTime_tv)
                                .visibility = View.GONE
                            findViewById<LinearLayout>(R.id.state_button_layout)
                                .isEnabled = false
                        }

                        5 -> {
                            findViewById<LinearLayout>(R.id.state_button_layout)
                                .setBackgroundResource(R.drawable.game_detail_bottom_bt_bg3)
                            findViewById<TextView>(R.id.join_tv).setText("已结束")
                            findViewById<TextView>(R.id.lastTime_tv)
                                .visibility = View.GONE
                            findViewById<LinearLayout>(R.id.state_button_layout)
                                .isEnabled = false
                        }
                    }
                }
            }
        } else {
            // Same mapping as for a logged-in non-member; the click handler sends logged-out users
            // to login instead of joining.
            when (bean.status?.value) {
                1 -> {
                    findViewById<LinearLayout>(R.id.state_button_layout)
                        .setBackgroundResource(R.drawable.game_detail_bottom_bt_bg1)
                    findViewById<TextView>(R.id.join_tv).setText("加入")
                    findViewById<TextView>(R.id.lastTime_tv)
                        .visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.state_button_layout)
                        .isEnabled = true
                    joinState = 2
                }

                2 -> {
                    findViewById<LinearLayout>(R.id.state_button_layout)
                        .setBackgroundResource(R.drawable.game_detail_bottom_bt_bg3)
                    findViewById<TextView>(R.id.join_tv).setText("已报满")
                    findViewById<TextView>(R.id.lastTime_tv)
                        .visibility = View.GONE
                    findViewById<LinearLayout>(R.id.state_button_layout)
                        .isEnabled = false
                }

                3 -> {
                    findViewById<LinearLayout>(R.id.state_button_layout)
                        .setBackgroundResource(R.drawable.game_detail_bottom_bt_bg3)
                    findViewById<TextView>(R.id.join_tv).setText("加入")
                    findViewById<TextView>(R.id.lastTime_tv)
                        .visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.state_button_layout)
                        .isEnabled = false
                }

                4 -> {
                    findViewById<LinearLayout>(R.id.state_button_layout)
                        .setBackgroundResource(R.drawable.game_detail_bottom_bt_bg3)
                    findViewById<TextView>(R.id.join_tv).setText("已取消")
                    findViewById<TextView>(R.id.lastTime_tv)
                        .visibility = View.GONE
                    findViewById<LinearLayout>(R.id.state_button_layout)
                        .isEnabled = false
                }

                5 -> {
                    findViewById<LinearLayout>(R.id.state_button_layout)
                        .setBackgroundResource(R.drawable.game_detail_bottom_bt_bg3)
                    findViewById<TextView>(R.id.join_tv).setText("已结束")
                    findViewById<TextView>(R.id.lastTime_tv)
                        .visibility = View.GONE
                    findViewById<LinearLayout>(R.id.state_button_layout)
                        .isEnabled = false
                }
            }
        }
    }

    /**
     * Fetches the event detail with an empty user id. On an ok reply it stores the bean, renders
     * it with setData and then loads comments for the current page.
     */
    private fun queryProjectDetail(projectId: String) {
        // Offline: the progress bar is swapped for the retry control and no request is sent.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            findViewById<ProgressBar>(R.id.loading_progress).visibility = View.GONE
            findViewById<TextView>(R.id.loading_refresh).visibility = View.VISIBLE
            ToastUtils.showShort(R.string.no_net)
            return
        }
        val requestAddProject = RequestAddProject(projectId, "")
        val json = Gson().toJson(requestAddProject)
        HttpManager.postJsonAsync(
            "https://api.sportsapp.example/sport-api/act/queryByActProject",
            json,
            object : ResultCallback<BaseData>() {
                override fun onError(request: Request, e: Exception) {
                    logE(e)
                    findViewById<ProgressBar>(R.id.loading_progress).visibility = View.GONE
                    findViewById<TextView>(R.id.loading_refresh).visibility = View.VISIBLE
                    ToastUtils.showShort(R.string.no_net)
                }

                override fun onResponse(response: BaseData) {
                    logE(response.data)
                    if (response.code == 200) {
                        val responseMeetBallDetailBean = Gson().fromJson(
                            response.data as String,
                            ResponseMeetBallDetailBean::class.java
                        )
                        if (responseMeetBallDetailBean.ok) {
                            logE(responseMeetBallDetailBean)
                            meetBallDetailBean = responseMeetBallDetailBean.data
                            // The !! assertion throws if an ok reply has no data.
                            setData(meetBallDetailBean!!)
                            selectNewsComment(currentPage)
                        } else {
                            ToastUtils.showShort(responseMeetBallDetailBean.msg.toString())
                        }
                    } else {
                        // the code is not a string resource id, so show it as text
                        ToastUtils.showShort(response.code.toString())
                    }
                }
            })
    }

    /**
     * Opens a bottom sheet for one comment, passing the comment as JSON together with this event's
     * id; it always creates a new sheet and replaces the previous reference.
     */
    fun showFragment(bean: NewsCommentDataBean) {
        commentBottomSheetDialog =
            MeetBallCommentBottomSheetDialog.newInstance(bean.toJson(), projectId)
        commentBottomSheetDialog.show(supportFragmentManager, "")
    }


    /**
     * Forwards both dialog calls to the current mCommPresenter; nothing happens while it is null.
     */
    inner class CommDialogClass constructor() : ICommDialogView {

        override fun showCommDialog() {
            mCommPresenter?.showCommDialog()
        }

        override fun dissmissCommDialog() {
            mCommPresenter?.dissmissCommDialog()
        }
    }

    /**
     * Holds one listener shared by every instance of this activity. addGame and quitGame call it
     * after a successful change.
     */
    companion object {
        //定义一个静态区域
        private var stateRefreshListener: ActionListener? = null

        //定义一个获得静态区域的方法
        val stateRefresh: ActionListener?
            get() = stateRefreshListener

        /**
         * Same as setStateRefresh, except that it does not accept null.
         */
        fun updateStateRefresh(meetBallStateRefresh: ActionListener) {
            MeetBallDetailActivity.setStateRefresh(meetBallStateRefresh)
        }

        //定义一个向静态区域传值的方法
        fun setStateRefresh(h: ActionListener?) {
            // Replaces any earlier listener; passing null clears it.
            stateRefreshListener = h
        }
    }


    /**
     * Resets paging to 1 and reloads the comments, so the adapter is cleared and filled with a
     * fresh first page.
     */
    inner class BallRefreshBroadcast : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            currentPage = 1
            selectNewsComment(currentPage)
        }
    }
}
