/*
 * Shows one video news item: it plays the video, loads the item's details and a paged list of
 * comments, and lets the user like, collect, comment on and share it. onCreate parses the
 * "videoDetail" extra into videoBean, registers the comment-refresh receiver, then calls initView
 * (wiring and first network calls) and initPlayer (playback). The like and collect flags,
 * newsLikeCount, currentPage and totalCount are shared state: network callbacks update them, and
 * click handlers read them to choose the next request. Comment pages are fetched ten at a time,
 * and currentPage advances only after a page arrives.
 */
package com.tellerel.flnews.activity

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.hardware.SensorManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.jzvd.Jzvd
import cn.jzvd.JzvdStd
import com.billy.android.swipe.SmartSwipeWrapper
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.tellerel.flnews.R
import com.tellerel.flnews.SportsApplication
import com.tellerel.flnews.activity.adapter.NewsCommentAdapterVideo
import com.tellerel.flnews.activity.comment.CommDialogPresenter
import com.tellerel.flnews.activity.comment.ICommDialogView
import com.tellerel.flnews.activity.listener.BooleanIntListener
import com.tellerel.flnews.base.BaseAppActivity
import com.tellerel.flnews.model.BaseData
import com.tellerel.flnews.model.CommonConfig
import com.tellerel.flnews.model.NewsBean
import com.tellerel.flnews.model.NewsCommentDataBean
import com.tellerel.flnews.model.RequestCollect
import com.tellerel.flnews.model.RequestCommentPageBean
import com.tellerel.flnews.model.RequestLike
import com.tellerel.flnews.model.RequestNewsDetail
import com.tellerel.flnews.model.ResponseDataBean
import com.tellerel.flnews.model.ResponseNewsCommentDataBean
import com.tellerel.flnews.model.ResponseVideoDetailBean
import com.tellerel.flnews.model.UserBean
import com.tellerel.flnews.net.HttpManager
import com.tellerel.flnews.net.ResultCallback
import com.tellerel.flnews.utils.ClickThrottle
import com.tellerel.flnews.utils.CommentBottomSheetDialog
import com.tellerel.flnews.utils.DateUtils
import com.tellerel.flnews.utils.ImageLoader
import com.tellerel.flnews.utils.LoadMoreStatusView
import com.tellerel.flnews.utils.NetworkUtils
import com.tellerel.flnews.utils.PackageChecker
import com.tellerel.flnews.utils.SPUtils
import com.tellerel.flnews.utils.logE
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb
import okhttp3.Request
import java.util.LinkedHashMap

/**
 * The activity is its own load-more listener, so the comment adapter calls onLoadMoreRequested
 * when the list scrolls to its end.
 */
class VideoDetailActivity : BaseAppActivity(), BaseQuickAdapter.RequestLoadMoreListener {
    /**
     * Read from the "id" intent extra on first access through the id getter. Every request, the
     * share link and the comment presenter are keyed by this value.
     */
    private val idLazy: String by lazy {
        intent.getStringExtra("id")
    }
    /**
     * Parsed in onCreate before initPlayer runs. initPlayer needs vdoUrl.content to hold at least
     * one entry with a non-null url, or the `!!` operators throw.
     */
    private var videoBean : NewsBean? = null
    lateinit var  commentBottomSheetDialog : CommentBottomSheetDialog
    var mSensorEventListener: Jzvd.JZAutoFullscreenListener? = null
    var mSensorManager: SensorManager? = null
    private var newsCommentDetailAdapter: NewsCommentAdapterVideo? = null
    /**
     * The page number the next selectNewsComment call will request. It starts at 1 and increases
     * only after a page loads successfully, so a failed page is asked for again with the same
     * number.
     */
    private var currentPage = 1 // 当前页码
    /**
     * The total comment count the server reported for page 1. onLoadMoreRequested compares it with
     * the adapter size to decide whether more pages exist.
     */
    private var totalCount = 0
    /**
     * The adapter is built with this list. After each load it is replaced by the newest page only,
     * and that page is appended to the adapter.
     */
    private var dataList : MutableList<NewsCommentDataBean> = mutableListOf()
    /**
     * Seeded from likeAmount in getSelectNewsDetail, then changed by one on each successful like
     * or unlike so the label follows without a reload.
     */
    private var newsLikeCount = 0
    /**
     * Set only from server responses: by the detail load, addLike or cancelLike. The like_good
     * handler reads it to choose between adding and cancelling, and isCollect works the same way
     * for the collect button.
     */
    private var isLike = false
    private var isCollect = false
    private val seekTimeLazy: Long by lazy {
        intent.getLongExtra("seekTime",0)
    }
    var mCommPresenter: CommDialogPresenter? = null
    var mCommDialogView: ICommDialogView? = CommDialogClass()
    var headerView : View? = null
    var thumb : UMImage? = null
    val DEFAULT_URL = "http://player.alicdn.com/video/aliyunmedia.mp4"

    private val shareListener = object : UMShareListener {
        override fun onStart(p0: SHARE_MEDIA?) {
        }

        override fun onResult(p0: SHARE_MEDIA?) {
        }

        override fun onError(p0: SHARE_MEDIA?, p1: Throwable?) {
        }

        override fun onCancel(p0: SHARE_MEDIA?) {
        }

    }
    /**
     * Registered in onCreate and unregistered in onDestroy. While the activity exists, a
     * "videocommentrefresh" broadcast reloads the comments from page 1.
     */
    val refreshVideoCommentBroadcast: RefreshVideoCommentBroadcast? = RefreshVideoCommentBroadcast()

    /**
     * Umeng sharing receives the result of the share screen it launched only if activity results
     * are forwarded to UMShareAPI.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }

    /**
     * When the player handles the back press itself, for example by leaving fullscreen, the
     * activity stays open.
     */
    override fun onBackPressed() {
        if (Jzvd.backPress()) return
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The layout must be set before ImmersionBar looks up head_layout to pad it below the
        // status bar.
        setContentView(R.layout.video_detail_layout)
        com.gyf.immersionbar.ImmersionBar.with(this)
            .titleBar(R.id.head_layout).init()
        videoBean = CommonConfig.fromJson(
            intent.getStringExtra("videoDetail"),
            NewsBean::class.java
        )

        // Registered before initView, so a refresh broadcast can arrive while the first comment
        // page is still loading.
        registerReceiver(refreshVideoCommentBroadcast,IntentFilter("videocommentrefresh"))

        initView()
        initPlayer()
    }

    /**
     * Pairs with onCreate: it unregisters the receiver, releases Umeng share resources and stops
     * every player the video library holds.
     */
    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(refreshVideoCommentBroadcast)
        UMShareAPI.get(this).release()
        Jzvd.releaseAllVideos()
    }

    /**
     * Decides whether another page can exist. Example: the first page returned 6 comments, so 6 <
     * 10 and loading ends. With 20 comments loaded and totalCount 20, loading also ends. With 20
     * loaded and totalCount 35, it requests currentPage, which is 3 by then.
     */
    override fun onLoadMoreRequested() {
        val integer = newsCommentDetailAdapter?.data?.size
        // Fewer than ten loaded items means even the first page was not full, so there is nothing
        // more to ask for.
        if (integer!! < 10) {
            newsCommentDetailAdapter?.loadMoreEnd()
        } else {
            // 检查是否已加载完所有数据
            if (totalCount == newsCommentDetailAdapter?.data?.size) {
                newsCommentDetailAdapter?.loadMoreEnd()
                return
            }
            // currentPage was already advanced by the previous successful load, so this asks for
            // the next unseen page.
            selectNewsComment(currentPage)
        }
    }


    /**
     * Hands pausing to the player library when the activity leaves the foreground.
     */
    override fun onPause() {
        super.onPause()
        Jzvd.goOnPlayOnPause()
    }

    /**
     * Builds the comment list and header, wires every button, starts the first comment and detail
     * requests, and enables swipe-to-close. It must run after setContentView, because every view
     * is looked up by id.
     */
    private fun initView(){

        val inflater = layoutInflater
        // The RecyclerView's parent is passed only so the header gets proper layout params. With
        // attachToRoot false, it is attached later through addHeaderView.
        headerView = inflater.inflate(R.layout.news_comment_type_tag,  findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup, false)

        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)

        // The header goes in before the adapter is set on the RecyclerView, so the comment total
        // shows above the first row.
        newsCommentDetailAdapter = NewsCommentAdapterVideo(this,dataList)
        newsCommentDetailAdapter!!.addHeaderView(headerView)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = newsCommentDetailAdapter

        // The hint text is set in code. Tapping it opens the comment dialog for logged-in users.
        findViewById<TextView>(R.id.news_comment).setText("发表你的看法")
        findViewById<TextView>(R.id.news_comment).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                if (ClickThrottle.isClickAllowed()) {
                    // Only a logged-in user, as reported by isLoggedIn(), may comment; anyone
                    // else is sent to login. The user is parsed from the "user" JSON saved in
                    // preferences.
                    if (SportsApplication.isLoggedIn()){
                        val userJson = SPUtils.get(this@VideoDetailActivity, "user","").toString()
                        val user = Gson().fromJson(userJson, UserBean::class.java)
                        // A new presenter is made on every tap, bound to this item's id and the
                        // stored user's id. CommDialogClass forwards to whichever presenter was
                        // set last.
                        mCommPresenter = CommDialogPresenter(this@VideoDetailActivity, mCommDialogView, id, user.id, 4)
                        if (mCommDialogView != null) {
                            mCommDialogView!!.showCommDialog()
                        }
                    }else{
                        startActivity(
                            Intent(
                                this@VideoDetailActivity as Activity,
                                LoginActivity::class.java
                            )
                        )
                    }
                }
            }
        })

        // Same flow as the news_comment tap: throttle, login check, presenter, then the dialog or
        // the login screen.
        findViewById<LinearLayoutCompat>(R.id.msg_layout).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                if (ClickThrottle.isClickAllowed()) {
                    if (SportsApplication.isLoggedIn()){
                        val userJson = SPUtils.get(this@VideoDetailActivity, "user","").toString()
                        val user = Gson().fromJson(userJson, UserBean::class.java)
                        mCommPresenter = CommDialogPresenter(this@VideoDetailActivity, mCommDialogView, id, user.id, 4)
                        if (mCommDialogView != null) {
                            mCommDialogView!!.showCommDialog()
                        }
                    }else{
                        startActivity(
                            Intent(
                                this@VideoDetailActivity as Activity,
                                LoginActivity::class.java
                            )
                        )
                    }
                }
            }
        })

        // Load-more is wired after the adapter is attached. It fires onLoadMoreRequested, which
        // pages through selectNewsComment.
        newsCommentDetailAdapter!!.setEnableLoadMore(true)
        newsCommentDetailAdapter!!.setLoadMoreView(LoadMoreStatusView())
        newsCommentDetailAdapter!!.setOnLoadMoreListener(this, findViewById<RecyclerView>(R.id.recyclerView))

        // The network is checked here and again inside addCollect. cancelCollect does no network
        // check of its own.
        findViewById<ImageView>(R.id.collect).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                if (NetworkUtils.isNetworkAvailable(this@VideoDetailActivity)) {
                    if (isCollect) {
                        cancelCollect()
                    } else {
                        addCollect()
                    }
                }else{
                    ToastUtils.showShort( "网络不给力")
                }
            }
        })

        // Liking needs both a network connection and a login; without a login the tap only opens
        // LoginActivity.
        findViewById<FrameLayout>(R.id.like_good).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                if (NetworkUtils.isNetworkAvailable(this@VideoDetailActivity)) {
                    if (SportsApplication.isLoggedIn()) {
                        if (isLike) {
                            cancelLike()
                        } else {
                            addLike()
                        }
                    } else {
                        startActivity(Intent(this@VideoDetailActivity as Activity, LoginActivity::class.java))
                    }
                }else{
                    ToastUtils.showShort("网络不给力")
                }
            }
        })

        // The throttle keeps a quick double tap from opening two share sheets.
        findViewById<ImageView>(R.id.share_news).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                if (ClickThrottle.isClickAllowed()) {
                    showShareDialog()
                }
            }
        })

        findViewById<ImageView>(R.id.navi_back).setOnClickListener { finish() }

        // The first page and the detail request run in parallel. Whichever returns last writes
        // comment_count_text: the detail call leaves it blank for zero, while page 1 of the
        // comment call writes the raw total.
        selectNewsComment(currentPage)

        getSelectNewsDetail()

        // Adds a left-edge slide-back gesture. Once the swipe fully opens, the activity finishes.
        com.billy.android.swipe.SmartSwipe
            .wrap(this)
            .addConsumer(com.billy.android.swipe.consumer.ActivitySlidingBackConsumer(this))
            .enableLeft()
            .addListener(object : com.billy.android.swipe.listener.SimpleSwipeListener() {
                override fun onSwipeOpened(
                    wrapper: SmartSwipeWrapper?,
                    consumer: com.billy.android.swipe.SwipeConsumer?,
                    direction: Int
                ) {
                    finish()
                }
            })
    }

    /**
     * Fetches the item's current state from the server to fill the title, time, counters and the
     * like/collect icons. Only this response seeds newsLikeCount and the two flags.
     */
    private fun getSelectNewsDetail(){
        // Anonymous users send an empty user id, so the server cannot report a like or collect for
        // them.
        val newsDetailRequest = if (SportsApplication.isLoggedIn()) {
            val userJson = SPUtils.get(this, "user", "")
            val user = Gson().fromJson(userJson as String, UserBean::class.java)
            RequestNewsDetail(id, user.id)
        } else {
            RequestNewsDetail(id, "")
        }
        val jsonString =  Gson().toJson(newsDetailRequest)
        HttpManager.postJsonAsync("https://api.sportsnews.example/sport-api/news/selectNewsDetail", jsonString, object : ResultCallback<BaseData>() {
            override fun onError(request: Request, e: Exception) {
                logE(e)
                ToastUtils.showShort("网络不给力")
            }

            // Two levels of success: an HTTP-level code of 200, and then an ok flag inside the
            // JSON string carried in data. Each failure shows a toast with the code or the
            // message.
            override fun onResponse(response: BaseData) {
                if (response.code == 200) {
                    val dataJson = response.data as String
                    val responseDataBean = Gson().fromJson(dataJson, ResponseVideoDetailBean::class.java)
                    if (responseDataBean.ok) {
                        findViewById<TextView>(R.id.video_title).text=responseDataBean.data.title
                        findViewById<TextView>(R.id.pub_time).text=DateUtils.formatTime(responseDataBean.data.publishTime).toString()
                        // Zero likes shows an empty label rather than "0". Comments are shown the
                        // same way.
                        findViewById<TextView>(R.id.like_count).text=if (responseDataBean.data.likeAmount>0){
                            responseDataBean.data.likeAmount.toString()
                        }else{
                            ""
                        }
                        newsLikeCount = responseDataBean.data.likeAmount
                        findViewById<TextView>(R.id.comment_count_text).text=if (responseDataBean.data.commentAmount>0){
                            responseDataBean.data.commentAmount.toString()
                        }else{
                            ""
                        }
                        // The flags are only ever set to true here, so a false from the server
                        // keeps the default false and the default icon.
                        if (responseDataBean.data.collect){
                            findViewById<ImageView>(R.id.collect).setImageResource(R.mipmap.saved)
                            isCollect = true
                        }
                        if (responseDataBean.data.like){
                            findViewById<ImageView>(R.id.like_good_img).setImageResource(R.mipmap.liked_small)
                            isLike = true
                        }
                    }else{
                        ToastUtils.showShort(responseDataBean.msg.toString())
                    }

                } else {
                    ToastUtils.showShort(response.code.toString())
                }
            }
        })
    }

    /**
     * Sets up playback from the first vdoUrl entry, picks a poster and starts playing at once. It
     * runs after initView in onCreate.
     */
    private fun initPlayer(){
        findViewById<JzvdStd>(R.id.jz_video)!!.setUp(videoBean?.vdoUrl?.content!![0].url!!,"", 0)


        // The first cover image is used as the poster when one exists. Otherwise the video URL
        // itself is passed to the image loader.
        if (videoBean?.coverImg !=null && videoBean?.coverImg?.content!!.size >0){
            ImageLoader.with(findViewById<JzvdStd>(R.id.jz_video)!!.posterImageView)
                .load(videoBean?.coverImg?.content!![0].url)
                .into(findViewById<JzvdStd>(R.id.jz_video)!!.posterImageView)
        }else{
            ImageLoader.with(findViewById<JzvdStd>(R.id.jz_video)!!.posterImageView)
                .load(videoBean?.vdoUrl?.content!![0].url!!)
                .into(findViewById<JzvdStd>(R.id.jz_video)!!.posterImageView)
        }

        // The player's back button is hidden on this screen, and navi_back handles leaving
        // instead. The listener below still ends the activity when the player screen is 0, or
        // otherwise defers to onBackPressed.
        findViewById<JzvdStd>(R.id.jz_video)!!.backButton.visibility = View.GONE
        // Because the button is hidden, this listener fires only if something makes it visible
        // again.
        findViewById<JzvdStd>(R.id.jz_video)!!.backButton.setOnClickListener {
            if (findViewById<JzvdStd>(R.id.jz_video)!!.screen == Jzvd.SCREEN_NORMAL){
                finish()
            }else{
                onBackPressed()
            }
        }
        // The resume position comes from the "seekTime" extra and defaults to 0. It is set before
        // startVideo() so playback starts there.
        findViewById<JzvdStd>(R.id.jz_video)!!.seekToInAdvance = seekTime

        // Playback starts as soon as the screen opens, at seekTime if one was given.
        findViewById<JzvdStd>(R.id.jz_video)!!.startVideo()

        // This is only a notice. Playback has already started and goes on over mobile data.
        if (!cn.jzvd.JZUtils.isWifiConnected(this)) {
            ToastUtils.showShort("正在使用非wifi网络，播放将消耗流量")
        }
    }

    private fun initVideoType() {

        val map = LinkedHashMap<String, String>()
        map["高清"] = videoBean?.vdoUrl?.content!![0].url!!
        map["标清"] = videoBean?.vdoUrl?.content!![0].url!!
        map["普清"] = videoBean?.vdoUrl?.content!![0].url!!
        val dataSource = cn.jzvd.JZDataSource(map, "")
        dataSource.looping = false
        dataSource.currentUrlIndex = 2
        dataSource.headerMap["key"] = "value"
        findViewById<JzvdStd>(R.id.jz_video).setUp(dataSource, 0)
        findViewById<JzvdStd>(R.id.jz_video).seekToInAdvance = seekTime
        if (videoBean?.coverImg !=null && videoBean?.coverImg?.content!!.size >0){
        ImageLoader.with(findViewById<JzvdStd>(R.id.jz_video).posterImageView)
                .load(videoBean?.coverImg?.content!![0].url)
            .into(findViewById<JzvdStd>(R.id.jz_video).posterImageView)
        }else{
            ImageLoader.with(findViewById<JzvdStd>(R.id.jz_video).posterImageView)
                .load(videoBean?.vdoUrl?.content!![0].url!!)
                .into(findViewById<JzvdStd>(R.id.jz_video).posterImageView)
        }
        mSensorManager = getSystemService(Context.SENSOR_SERVICE) as SensorManager
        mSensorEventListener = Jzvd.JZAutoFullscreenListener()
        findViewById<JzvdStd>(R.id.jz_video)!!.backButton.visibility = View.VISIBLE
        findViewById<JzvdStd>(R.id.jz_video)!!.startVideo()


    }


    /**
     * Builds the share payload: a link to this item's page, a thumbnail and a description. It is
     * called on each share tap, so it uses the current videoBean.
     */
    private fun setWeb() : UMWeb{
        val web = UMWeb("https://news.sportsnews.example/videoDetail?id="+id)
        // Thumbnail order: the first coverImg url, else the first backImg url, else the launcher
        // icon. An empty url string also falls back to the launcher icon.
        if (videoBean?.coverImg != null) {
            thumb = if (videoBean?.coverImg?.content?.get(0)?.url!=null &&videoBean?.coverImg?.content?.get(0)?.url!!.isNotEmpty()){
                UMImage(this, videoBean?.coverImg?.content?.get(0)?.url)
            }else{
                UMImage(this, R.mipmap.launcher)
            }
        }else if (videoBean?.backImg != null) {
            thumb = if (videoBean?.backImg?.content?.get(0)?.url!=null &&videoBean?.backImg?.content?.get(0)?.url!!.isNotEmpty()){
                UMImage(this, videoBean?.backImg?.content?.get(0)?.url)
            }else{
                UMImage(this, R.mipmap.launcher)
            }
        }else {
            thumb = UMImage(this, R.mipmap.launcher)
        }
        web.setThumb(thumb) //缩略图
        // The description is capped at 50 characters. Example: an 80-character summary gives its
        // first 50, a 30-character one is used whole, and a null or empty summary falls back to
        // the title.
        if (videoBean?.summary != null && videoBean?.summary!!.isNotEmpty()){
            if (videoBean?.summary!!.length >=50){
                web.setDescription(videoBean?.summary!!.substring(0, 50)) //描述
            }else{
                web.setDescription(videoBean?.summary) //描述
            }
        }else{
            web.setDescription(videoBean?.title) //描述
        }
        web.setTitle(videoBean?.title) //标题
        return web
    }

    /**
     * Each share button first checks that the target app package is installed. It closes the sheet
     * and shares only when the check passes, and otherwise shows a toast and keeps the sheet open.
     */
    private fun showShareDialog() {
        val dialog = BottomSheetDialog(this)
        val view = LayoutInflater.from(this).inflate(R.layout.share_bottom_sheet, null)
        val shareWxCircle: LinearLayoutCompat = view.findViewById(R.id.share_wxcircle)
        val shareWx: LinearLayoutCompat = view.findViewById(R.id.share_wx)
        val shareSina: LinearLayoutCompat = view.findViewById(R.id.share_sina)
        val shareQQ: LinearLayoutCompat = view.findViewById(R.id.share_qq)
        val btnCancel: TextView = view.findViewById(R.id.btn_cancel)
        shareWx.setOnClickListener {
            // The number passed to sharePlatform selects the platform: 1 and 2 both need this
            // package, 3 is checked against its own package, and 4 against the QQ package.
            if (PackageChecker.getInstance().isPackageInstalled(this, "com.tencent.mm")) {
                dialog.dismiss()
                sharePlatform(setWeb(), 1)
            } else {
                ToastUtils.showShort("无当前应用")
            }
        }
        shareWxCircle.setOnClickListener {
            if (PackageChecker.getInstance().isPackageInstalled(this, "com.tencent.mm")) {
                dialog.dismiss()
                sharePlatform(setWeb(), 2)
            } else {
                ToastUtils.showShort("无当前应用")
            }
        }
        shareSina.setOnClickListener {
            if (PackageChecker.getInstance().isPackageInstalled(this, "com.facebook.katana")) {
                dialog.dismiss()
                sharePlatform(setWeb(), 3)
            } else {
                ToastUtils.showShort("无当前应用")
            }
        }
        shareQQ.setOnClickListener {
            if (PackageChecker.getInstance().isPackageInstalled(this, "com.tencent.mobileqq")) {
                dialog.dismiss()
                sharePlatform(setWeb(), 4)
            } else {
                ToastUtils.showShort("无当前应用")
            }
        }
        btnCancel.setOnClickListener { dialog.dismiss() }

        // The content view must be set before the design_bottom_sheet container exists to be
        // recolored.
        dialog.setContentView(view)
        // 使背景透明
        dialog.window?.findViewById<FrameLayout>(R.id.design_bottom_sheet)?.setBackgroundResource(R.color.transparent)
        dialog.show()
    }

    /**
     * Marks the item as collected for the logged-in user. The icon and isCollect change only after
     * the server reports ok, so a failed call leaves the state unchanged.
     */
    private fun addCollect(){
        if(!NetworkUtils.isNetworkAvailable(this)){
            ToastUtils.showShort( "网络不给力")
            return
        }
        // Without a login no request is sent, and the login screen opens instead.
        if (SportsApplication.isLoggedIn()) {
            val userJson = SPUtils.get(this, "user","").toString()
            val user = Gson().fromJson(userJson, UserBean::class.java)
            val newsDetailRequest = RequestCollect(id, user.id)

            val jsonString = Gson().toJson(newsDetailRequest)
            HttpManager.postJsonAsync("https://api.sportsnews.example/sport-api/news/addNewsCollect", jsonString, object : ResultCallback<BaseData>() {
                override fun onError(request: Request, e: Exception) {
                    logE(e)

                    ToastUtils.showShort("网络不给力")
                }

                override fun onResponse(response: BaseData) {
                    logE(response.data)
                    if (response.code == 200) {
                        val dataJson = response.data as String
                        val responseDataBean = Gson().fromJson(dataJson, ResponseDataBean::class.java)
                        if (responseDataBean.ok) {
                            findViewById<ImageView>(R.id.collect).setImageResource(R.mipmap.saved)
                            isCollect = true
                        }else{
                            ToastUtils.showShort(responseDataBean.msg.toString())
                        }
                    } else {
                        ToastUtils.showShort(response.code.toString())
                    }
                }
            })
            } else {
                startActivity(Intent(this@VideoDetailActivity as Activity, LoginActivity::class.java))
            }
    }

    /**
     * Sends a like (type 1) for this item. On success it updates the icon, the flag and the local
     * count, and tells the static listener.
     */
    private fun addLike(){
        if(!NetworkUtils.isNetworkAvailable(this)){
            ToastUtils.showShort("网络不给力")
            return
        }
        val newsDetailRequest = if (SportsApplication.isLoggedIn()) {
            val userJson = SPUtils.get(this, "user","").toString()
            val user = Gson().fromJson(userJson, UserBean::class.java)
            RequestLike(1,id, user.id)
        } else {
            RequestLike(1,id, "")
        }
        val jsonString =  Gson().toJson(newsDetailRequest)
        HttpManager.postJsonAsync("https://api.sportsnews.example/sport-api/news/addNewsLike", jsonString, object : ResultCallback<BaseData>() {
            override fun onError(request: Request, e: Exception) {
                logE(e)
                ToastUtils.showShort("网络不给力")
            }

            override fun onResponse(response: BaseData) {
                logE(response.data)
                if (response.code == 200) {
                    val dataJson = response.data as String
                    val responseDataBean = Gson().fromJson(dataJson, ResponseDataBean::class.java)
                    if (responseDataBean.ok) {
                        findViewById<ImageView>(R.id.like_good_img).setImageResource(R.mipmap.liked_small)
                        isLike = true
                        // Example: the detail call reported 4 likes; a successful like makes it 5,
                        // and the label shows "5".
                        newsLikeCount+=1
                        findViewById<TextView>(R.id.like_count).text=newsLikeCount.toString()

                        // The listener is static, so another screen that set it receives the new
                        // state and count.
                        videoLikeCountListener?.onBooleanIntChanged(true,newsLikeCount)
                    }else{
                        ToastUtils.showShort(responseDataBean.msg.toString())
                    }
                } else {
                    ToastUtils.showShort(response.code.toString())
                }
            }
        })
    }

    /**
     * Removes the collect mark. Unlike addCollect, it has no network pre-check, and its onError
     * only logs without a toast.
     */
    private fun cancelCollect(){
        if (SportsApplication.isLoggedIn()) {
            val userJson = SPUtils.get(this, "user","").toString()
            val user = Gson().fromJson(userJson, UserBean::class.java)
            val newsDetailRequest = RequestCollect(id, user.id)

            val jsonString = Gson().toJson(newsDetailRequest)
            HttpManager.postJsonAsync("https://api.sportsnews.example/sport-api/news/cancelCollect", jsonString, object : ResultCallback<BaseData>() {
                // The icon and isCollect stay unchanged on a transport failure.
                override fun onError(request: Request, e: Exception) {
                    logE(e)
                }

                override fun onResponse(response: BaseData) {
                    logE(response.data)
                    if (response.code == 200) {
                        val dataJson = response.data as String
                        val responseDataBean = Gson().fromJson(dataJson, ResponseDataBean::class.java)
                        if (responseDataBean.ok) {
                            findViewById<ImageView>(R.id.collect).setImageResource(R.mipmap.save)
                            isCollect = false
                        }else{
                            ToastUtils.showShort(responseDataBean.msg.toString())
                        }

                    } else {
                        ToastUtils.showShort(response.code.toString())
                    }
                }
            })
        } else {
            startActivity(Intent(this@VideoDetailActivity as Activity, LoginActivity::class.java))
        }
    }

    /**
     * Mirror of addLike: it sends the same request shape to cancelLike, then lowers the count and
     * resets the icon.
     */
    private fun cancelLike(){
        if(!NetworkUtils.isNetworkAvailable(this)){
            ToastUtils.showShort("网络不给力")
            return
        }
        val newsDetailRequest = if (SportsApplication.isLoggedIn()) {
            val userJson = SPUtils.get(this, "user","").toString()
            val user = Gson().fromJson(userJson, UserBean::class.java)
            RequestLike(1,id, user.id)
        } else {
            RequestLike(1,id, "")
        }
        val jsonString =  Gson().toJson(newsDetailRequest)
        HttpManager.postJsonAsync("https://api.sportsnews.example/sport-api/news/cancelLike", jsonString, object : ResultCallback<BaseData>() {
            override fun onError(request: Request, e: Exception) {
                logE(e)
                ToastUtils.showShort("网络不给力")
            }

            override fun onResponse(response: BaseData) {
                logE(response.data)
                if (response.code == 200) {
                    val dataJson = response.data as String
                    val responseDataBean = Gson().fromJson(dataJson, ResponseDataBean::class.java)
                    // The icon and flag reset even when the count is already zero.
                    if (responseDataBean.ok) {
                        findViewById<ImageView>(R.id.like_good_img).setImageResource(R.mipmap.like_small)
                        isLike = false
                        // The count never goes below zero, and zero shows as an empty label.
                        // Example: 1 becomes 0, the label is cleared and the listener gets (false,
                        // 0). 3 becomes 2, the label shows "2" and the listener gets (false, 2).
                        if (newsLikeCount>0){
                            newsLikeCount-=1
                            if (newsLikeCount>0){
                                findViewById<TextView>(R.id.like_count).text=newsLikeCount.toString()
                                videoLikeCountListener?.onBooleanIntChanged(false,newsLikeCount)
                            }else{
                                findViewById<TextView>(R.id.like_count).text=""
                                videoLikeCountListener?.onBooleanIntChanged(false,0)
                            }
                        }else{
                            findViewById<TextView>(R.id.like_count).text=""
                            videoLikeCountListener?.onBooleanIntChanged(false,0)
                        }
                    }else{
                        ToastUtils.showShort(responseDataBean.msg.toString())
                    }
                } else {
                    ToastUtils.showShort(response.code.toString())
                }
            }
        })
    }

    /**
     * Maps the code from showShareDialog to a Umeng platform: 1 WEIXIN, 2 WEIXIN_CIRCLE, 3
     * FACEBOOK, 4 QQ. Any other value shares nothing.
     */
    private fun sharePlatform(web: UMWeb,position: Int) {
        when (position) {
            1 -> {
                ShareAction(this).withMedia(web)
                    .setPlatform(SHARE_MEDIA.WEIXIN)
                    .setCallback(shareListener)
                    .share()
            }
            2 -> {
                ShareAction(this).withMedia(web)
                    .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                    .setCallback(shareListener)
                    .share()
            }
            3 -> {
                ShareAction(this).withMedia(web)
                    .setPlatform(SHARE_MEDIA.FACEBOOK)
                    .setCallback(shareListener)
                    .share()
            }
            4 -> {
                ShareAction(this).withMedia(web)
                    .setPlatform(SHARE_MEDIA.QQ)
                    .setCallback(shareListener)
                    .share()
            }
        }
    }

    /**
     * Opens the bottom sheet for one comment, passing it as JSON along with this item's id. The
     * lateinit field is reassigned on every call.
     */
    fun showFragment(newsCommentDataBean: NewsCommentDataBean){
        commentBottomSheetDialog = CommentBottomSheetDialog.newInstance(newsCommentDataBean.toJson(),id)
        commentBottomSheetDialog.show(supportFragmentManager,"")

    }

    /**
     * Loads one page of ten comments for pageId and appends it to the adapter. On page 1 it clears
     * the old rows first and records totalCount. Every failure path calls loadMoreFail so the
     * footer can offer a retry.
     */
    fun selectNewsComment(pageId: Int) {
        if(!NetworkUtils.isNetworkAvailable(this)){
            ToastUtils.showShort("网络不给力")
            newsCommentDetailAdapter?.loadMoreFail()
            return
        }
        // A logged-in user's id is sent along. Anonymous requests send an empty id.
        val selectNewsCommentRequest = if (SportsApplication.isLoggedIn()) {
            val userJson = SPUtils.get(this, "user","")
            val user = Gson().fromJson(userJson as String, UserBean::class.java)
            RequestCommentPageBean(id,user.id,10,pageId)
        } else {
            RequestCommentPageBean(id,"",10,pageId)
        }
        val jsonString =  Gson().toJson(selectNewsCommentRequest)
        HttpManager.postJsonAsync("https://api.sportsnews.example/sport-api/news/selectNewsComment", jsonString, object : ResultCallback<BaseData>() {
            override fun onError(request: Request, e: Exception) {
                logE(e)
                ToastUtils.showShort("网络不给力")
                newsCommentDetailAdapter?.loadMoreFail()
            }

            override fun onResponse(response: BaseData) {
                logE(response.data)
                if (response.code == 200) {
                    // Unlike the other calls, data is parsed straight into the comment page type
                    // with no ok check.
                    val responseDataBean = Gson().fromJson(response.data.toString(), ResponseNewsCommentDataBean::class.java)
                    dataList = responseDataBean.data
                    // The header shows the server's total, for example "共12条评论" for 12, and is
                    // blank when the count is zero.
                    headerView?.findViewById<TextView>(R.id.sum_comment)?.apply {
                        text = if (responseDataBean.count > 0) {
                            "共${responseDataBean.count}条评论"
                        } else {
                            ""
                        }
                    }
                    // Page 1 means a fresh load or a refresh broadcast. The existing rows are
                    // cleared so the new page replaces them instead of being appended after them.
                    if (currentPage == 1) {
                        newsCommentDetailAdapter?.data?.clear()
                        totalCount = responseDataBean.count
                        findViewById<TextView>(R.id.comment_count_text).text=totalCount.toString()
                    }
                    newsCommentDetailAdapter?.addData(dataList)
                    // Advances only here, after a successful page. Example: a refresh sets page 1,
                    // ten rows load, and currentPage becomes 2 for the next load-more.
                    currentPage++ // 增加当前页码
                    if (currentPage>1){
                        newsCommentDetailAdapter?.loadMoreComplete()
                    }
                } else {
                    ToastUtils.showShort(response.code.toString())
                    newsCommentDetailAdapter?.loadMoreFail()
                }
            }
        })
    }

    /**
     * Serves as the view passed to each new CommDialogPresenter. Both calls go back to the latest
     * presenter and do nothing before the first comment tap creates one.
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

    /**
     * Resets paging so selectNewsComment treats the reload as page 1: it clears the rows and takes
     * the new total.
     */
    inner class RefreshVideoCommentBroadcast : BroadcastReceiver() {
        override fun onReceive(p0: Context?, p1: Intent?) {
            currentPage = 1
            selectNewsComment(currentPage)
        }
    }

    /**
     * Reads through idLazy, so the intent extra is read once and then reused.
     */
    private val id: String
        get() = idLazy
    private val seekTime: Long
        get() = seekTimeLazy


    /**
     * Holds the like listener at class level, so it outlives any one activity instance and is
     * shared by all of them.
     */
    companion object {
        var videoLikeCountListener: BooleanIntListener? = null

        /**
         * The value set here stays until it is replaced. addLike and cancelLike call it after each
         * successful change, passing the like state and the new count.
         */
        fun setVideoLikeCountRefresh(videoLikeCountRefresh: BooleanIntListener) {
            videoLikeCountListener = videoLikeCountRefresh
        }
    }
}
