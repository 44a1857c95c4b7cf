/*
 * Shows a course detail screen built from launch-intent extras and a server detail request. It
 * draws a header image and hosts a three-page pager of introduction, video list and comment
 * fragments, all keyed by the same courseId. onCreate runs initView before getSelectNewsDetail; on
 * success that request stores a CourseDetailBean and sets the like, collect, popularity and title
 * views. Like and collect taps send paired add or cancel requests, and their callbacks flip
 * isLiked and isCollected only when the server replies ok. play starts a video in the header
 * player, and both share buttons build a web link from the stored detail and pass it to the share
 * SDK.
 */
package com.tellerel.flnews.activity

import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import cn.jzvd.Jzvd
import cn.jzvd.JzvdStdJack
import com.blankj.utilcode.util.ToastUtils
import com.tellerel.flnews.R
import com.tellerel.flnews.SportsApplication
import com.tellerel.flnews.base.BaseAppActivity
import com.tellerel.flnews.fragment.CourseIntroFragment
import com.tellerel.flnews.fragment.PingPongCourseVideoCommentFragment
import com.tellerel.flnews.fragment.PingPongIntroduceFragment
import com.tellerel.flnews.fragment.PingPongVideoMenuFragment
import com.tellerel.flnews.model.BaseData
import com.tellerel.flnews.model.CommonConfig
import com.tellerel.flnews.model.CourseBean
import com.tellerel.flnews.model.CourseDetailBean
import com.tellerel.flnews.model.CourseVideoBean
import com.tellerel.flnews.model.RequestCourseCollect
import com.tellerel.flnews.model.RequestCourseDetail
import com.tellerel.flnews.model.RequestLike
import com.tellerel.flnews.model.ResponseCourseDetailBean
import com.tellerel.flnews.model.ResponseDataBean
import com.tellerel.flnews.model.UserBean
import com.tellerel.flnews.net.HttpManager
import com.tellerel.flnews.net.ResultCallback
import com.tellerel.flnews.utils.ClickThrottle
import com.tellerel.flnews.utils.ImageLoader
import com.tellerel.flnews.utils.NetworkUtils
import com.tellerel.flnews.utils.PackageChecker
import com.tellerel.flnews.utils.SPUtils
import com.tellerel.flnews.utils.logE
import com.flyco.tablayout.SlidingTabLayout
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import com.gyf.immersionbar.ImmersionBar
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb
import okhttp3.Request

class PingPongDetailActivity: BaseAppActivity(){
    /**
     * The intent extras are read lazily, on first use, not when the activity is constructed.
     * courseId is sent in every request and passed to every fragment below.
     */
    private val courseId by lazy { intent.getStringExtra("id") }
    private val title: String by lazy { intent.getStringExtra("title") }
    private val imgUrl by lazy { intent.getStringExtra("imgUrl") }
    /**
     * Defaults to false when the extra is absent. When true, the header image comes from the
     * imgUrl extra and no courseBean JSON is parsed.
     */
    private val isBanner: Boolean by lazy { intent.getBooleanExtra("isBanner", false) }
    /**
     * Set only for non-banner launches, so it stays null for banner launches and the title set in
     * initView is then null until the detail arrives.
     */
    private var courseBean: CourseBean? = null
    /**
     * isLiked and isCollected mirror the server state. They are set from the detail response,
     * flipped only after an ok reply, and decide whether a tap sends the add or the cancel
     * request.
     */
    private var isLiked = false
    private var isCollected = false
    /**
     * One listener instance is shared by every ShareAction built in sharePlatform.
     */
    private val shareListener = ShareListener()
    /**
     * Null until getSelectNewsDetail succeeds. The top share button does nothing while it is null.
     */
    private var courseDetailBean: CourseDetailBean? = null
    /**
     * Record the arguments of the most recent play call.
     */
    private var playUrl: String? = null
    private var playTitle: String? = null
    private var playCourseBean: CourseVideoBean? = null
    /**
     * Share thumbnail, replaced each time setWeb builds a link.
     */
    var thumb: UMImage? = null
    /**
     * courseBean must be parsed before initView, because initView reads it for the title and
     * header image. The detail request goes out last, after all views and listeners exist.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.course_detail_layout)
        ImmersionBar.with(this).titleBar(2131297492).statusBarColor(R.color.black).init()
        if (!isBanner) {
            val t = intent.getStringExtra("courseBean")
            courseBean = CommonConfig.fromJson(t, CourseBean::class.java)
        }

        initView()
        getSelectNewsDetail()
    }

    /**
     * Releasing all players here stops video playback from continuing after the screen is
     * destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        Jzvd.releaseAllVideos()
    }

    /**
     * Pauses the current video while the activity is not in the foreground.
     */
    override fun onPause() {
        super.onPause()
        Jzvd.goOnPlayOnPause()
    }

    /**
     * The share SDK needs activity results forwarded so it can complete shares that return from
     * another app.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Jzvd.backPress returns true when the player consumed the back press, for example by leaving
     * fullscreen. Only otherwise does the activity handle back normally.
     */
    override fun onBackPressed() {
        if (Jzvd.backPress()) {
            return
        }
        super.onBackPressed()
    }

    private fun initView() {
        findViewById<ImageView>(R.id.navi_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.course_title).text = courseBean?.title
        // Banner launches load the header image from the imgUrl extra. Other launches use the
        // first banner image of courseBean, or fall back to the default drawable as placeholder
        // and error image.
        if (isBanner) {
            ImageLoader.with(findViewById<ImageView>(R.id.backgroundImg))
                    .load(imgUrl)
                    .centerCrop()
                    .placeholder(R.mipmap.default_big_icon).error(R.mipmap.default_big_icon)
                    .into(findViewById<ImageView>(R.id.backgroundImg))
        } else {
            // The null-safe chain yields 0 when courseBean, bannerImg or content is missing, so
            // the !! chain below only runs when content has at least one element.
            val imgSize = courseBean?.bannerImg?.content?.size ?: 0
            if (imgSize > 0) {
                val mBanner = courseBean!!.bannerImg!!.content!![0].url.toString()
                ImageLoader.with(findViewById<ImageView>(R.id.backgroundImg))
                        .load(mBanner)
                        .centerCrop()
                        .placeholder(R.mipmap.default_big_icon).error(R.mipmap.default_big_icon)
                        .into(findViewById<ImageView>(R.id.backgroundImg))
            } else {
                ImageLoader.with(findViewById<ImageView>(R.id.backgroundImg))
                        .load("")
                        .centerCrop()
                        .placeholder(R.mipmap.default_big_icon).error(R.mipmap.default_big_icon)
                        .into(findViewById<ImageView>(R.id.backgroundImg))
            }

        }

        // The network check here only decides whether to dispatch. addLike and cancelLike repeat
        // it themselves.
        findViewById<LinearLayoutCompat>(R.id.like_layout).setOnClickListener {
            if (NetworkUtils.isNetworkAvailable(this)) {
                if (isLiked) {
                    cancelLike()
                } else {
                    addLike()
                }
            } else {
                ToastUtils.showShort("网络不给力")
            }

        }

        findViewById<LinearLayoutCompat>(R.id.course_save).setOnClickListener {
            if (NetworkUtils.isNetworkAvailable(this)) {
                if (isCollected) {
                    cancelCollect()
                } else {
                    addCollect()
                }
            } else {
                ToastUtils.showShort("网络不给力")
            }

        }

        // ClickThrottle drops rapid repeat taps. The dialog opens only after a detail has been
        // stored.
        findViewById<ImageView>(R.id.share_news).setOnClickListener {
            if (ClickThrottle.isClickAllowed()) {
                if (courseDetailBean != null) {
                    showShareDialog(courseDetailBean!!)
                }
            }
        }

        val myViewPager = findViewById<ViewPager>(R.id.viewpage)
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page reaches the resumed
        // state. Because getCount is 3, positions stay within 0..2, so this adapter never reaches
        // the else branch.
        myViewPager.adapter = object : FragmentPagerAdapter(supportFragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getItem(position: Int): Fragment {
                return when(position) {
                    0 -> PingPongIntroduceFragment().apply {
                        val bundle = Bundle()
                        bundle.putString("courseId", courseId)
                        arguments = bundle
                    }
                    // The video list page also receives the title extra; the other pages get only
                    // courseId.
                    1 -> PingPongVideoMenuFragment().apply {
                        val bundle = Bundle()
                        bundle.putString("courseId", courseId)
                        bundle.putString("title", title)
                        arguments = bundle
                    }
                    2 -> PingPongCourseVideoCommentFragment().apply {
                        val bundle = Bundle()
                        bundle.putString("courseId", courseId)
                        arguments = bundle
                    }
                    else -> CourseIntroFragment().apply {
                        val bundle = Bundle()
                        bundle.putString("courseId", courseId)
                        arguments = bundle
                    }
                }
            }

            override fun getCount() = 3
        }
        // A limit of 3 covers every page, so all three fragments stay alive and switching tabs
        // does not rebuild them.
        myViewPager.offscreenPageLimit = 3


        // The order of these titles must match the getItem positions 0, 1 and 2.
        val tabTitleArray = arrayOf("介绍", "目录", "评论")
        findViewById<SlidingTabLayout>(R.id.tabLayout).setViewPager(findViewById<ViewPager>(R.id.viewpage), tabTitleArray)
        findViewById<ViewPager>(R.id.viewpage).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            // Bolds the selected tab's title and resets every other tab. For example, selecting
            // position 1 of 3 leaves tabs 0 and 2 normal and makes tab 1 bold.
            override fun onPageSelected(position: Int) {
                val tabLayout = findViewById<SlidingTabLayout>(R.id.tabLayout)
                val tabCount = tabLayout.getTabCount()
                for (i in 0 until tabCount) {
                    if (position == i) {
                        findViewById<SlidingTabLayout>(R.id.tabLayout).getTitleView(position).setTypeface(Typeface.DEFAULT_BOLD)
                    } else {
                        findViewById<SlidingTabLayout>(R.id.tabLayout).getTitleView(i).setTypeface(Typeface.DEFAULT)
                    }
                }
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })
        // Opens on PingPongVideoMenuFragment. This runs after the listener is attached, so the
        // change from page 0 triggers onPageSelected and bolds that tab.
        myViewPager.currentItem = 1
    }

    /**
     * Guests are sent to LoginActivity instead of making a request. Logged-in users post courseId
     * with their id, parsed from the stored user JSON. On code 200 the data string is parsed
     * again, and only ok switches the icon to saved and sets isCollected. Otherwise the server
     * message or the numeric code is shown in a toast.
     */
    private fun addCollect() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.showShort("网络不给力")
            return
        }

        if (SportsApplication.isLoggedIn()) {
            // Reached only after isLoggedIn, so the user JSON stored under "user" is expected to
            // parse to a UserBean here.
            val userInfo = SPUtils.instance.get(this, "user", "").toString()
            val gson = Gson()
            val userBean = gson.fromJson(userInfo, UserBean::class.java)
            val requestCourseCollect = RequestCourseCollect(courseId, userBean.id)
            val s = gson.toJson(requestCourseCollect)
            HttpManager.postJsonAsync("https://api.sportsapp.example/sport-api/pp/addCollect", s, object : ResultCallback<BaseData>() {
                override fun onError(request: Request, e: Exception) {
                    logE(e)
                    ToastUtils.showShort("网络不给力")
                }

                override fun onResponse(response: BaseData) {
                    logE(response.data)
                    if (response.code == 200) {
                        val responseDataBean = Gson().fromJson(response.data as String, ResponseDataBean::class.java)
                        if (responseDataBean.ok) {
                            findViewById<ImageView>(R.id.course_save_img).setImageResource(R.mipmap.saved)
                            isCollected = true
                        } else {
                            ToastUtils.showShort(responseDataBean.msg.toString())
                        }
                    } else {
                        ToastUtils.showShort(response.code.toString())
                    }
                }
            })

        } else {
            val loginIntent = Intent()
            loginIntent.setClass(this, LoginActivity::class.java)
            startActivity(loginIntent)
        }
    }

    /**
     * Follows the same flow as addCollect, but builds a RequestLike and, on ok, shows the liked
     * icon and sets isLiked.
     */
    private fun addLike() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.showShort("网络不给力")
            return
        }

        if (SportsApplication.isLoggedIn()) {
            val userInfo = SPUtils.instance.get(this, "user", "").toString()
            val gson = Gson()
            val userBean = gson.fromJson(userInfo, UserBean::class.java)
            val requestLike = RequestLike(1, courseId, userBean.id)
            val s = gson.toJson(requestLike)
            HttpManager.postJsonAsync("https://api.sportsapp.example/sport-api/pp/addLike", s, object : ResultCallback<BaseData>() {
                override fun onError(request: Request, e: Exception) {
                    logE(e)
                    ToastUtils.showShort("网络不给力")
                }

                override fun onResponse(response: BaseData) {
                    logE(response.data)
                    if (response.code == 200) {
                        val responseDataBean = Gson().fromJson(response.data as String, ResponseDataBean::class.java)
                        if (responseDataBean.ok) {
                            findViewById<ImageView>(R.id.like_good).setImageResource(R.mipmap.liked_small)
                            isLiked = true
                        } else {
                            ToastUtils.showShort(responseDataBean.msg.toString())
                        }
                    } else {
                        ToastUtils.showShort(response.code.toString())
                    }
                }
            })

        } else {
            val loginIntent = Intent()
            loginIntent.setClass(this, LoginActivity::class.java)
            startActivity(loginIntent)
        }
    }

    /**
     * Reverses addCollect: on an ok reply it restores the unsaved icon and clears isCollected.
     * Guests are sent to LoginActivity.
     */
    private fun cancelCollect() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.showShort("网络不给力")
            return
        }

        if (SportsApplication.isLoggedIn()) {
            val userInfo = SPUtils.instance.get(this, "user", "").toString()
            val gson = Gson()
            val userBean = gson.fromJson(userInfo, UserBean::class.java)
            val requestCourseCollect = RequestCourseCollect(courseId, userBean.id)
            val s = gson.toJson(requestCourseCollect)
            HttpManager.postJsonAsync("https://api.sportsapp.example/sport-api/pp/cancelCollect", s, object : ResultCallback<BaseData>() {
                override fun onError(request: Request, e: Exception) {
                    logE(e)
                    ToastUtils.showShort("网络不给力")
                }

                override fun onResponse(response: BaseData) {
                    logE(response.data)
                    if (response.code == 200) {
                        val responseDataBean = Gson().fromJson(response.data as String, ResponseDataBean::class.java)
                        if (responseDataBean.ok) {
                            findViewById<ImageView>(R.id.course_save_img).setImageResource(R.mipmap.save)
                            isCollected = false
                        } else {
                            ToastUtils.showShort(responseDataBean.msg.toString())
                        }
                    } else {
                        ToastUtils.showShort(response.code.toString())
                    }
                }
            })

        } else {
            val loginIntent = Intent()
            loginIntent.setClass(this, LoginActivity::class.java)
            startActivity(loginIntent)
        }
    }

    /**
     * Reverses addLike with the same RequestLike body. On an ok reply it restores the small like
     * icon and clears isLiked.
     */
    private fun cancelLike() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.showShort("网络不给力")
            return
        }

        if (SportsApplication.isLoggedIn()) {
            val userInfo = SPUtils.instance.get(this, "user", "").toString()
            val gson = Gson()
            val userBean = gson.fromJson(userInfo, UserBean::class.java)
            val requestLike = RequestLike(1, courseId, userBean.id)
            val s = gson.toJson(requestLike)
            HttpManager.postJsonAsync("https://api.sportsapp.example/sport-api/pp/cancelLike", s, object : ResultCallback<BaseData>() {
                override fun onError(request: Request, e: Exception) {
                    logE(e)
                    ToastUtils.showShort("网络不给力")
                }

                override fun onResponse(response: BaseData) {
                    logE(response.data)
                    if (response.code == 200) {
                        val responseDataBean = Gson().fromJson(response.data as String, ResponseDataBean::class.java)
                        if (responseDataBean.ok) {
                            findViewById<ImageView>(R.id.like_good).setImageResource(R.mipmap.like_small)
                            isLiked = false
                        } else {
                            ToastUtils.showShort(responseDataBean.msg)
                        }
                    } else {
                        ToastUtils.showShort(response.code.toString())
                    }
                }
            })

        } else {
            val loginIntent = Intent()
            loginIntent.setClass(this, LoginActivity::class.java)
            startActivity(loginIntent)
        }
    }

    /**
     * Replaces the header image with the video player view.
     */
    fun hideImage() {
        findViewById<ImageView>(R.id.backgroundImg).visibility = View.GONE
        findViewById<JzvdStdJack>(R.id.jz_video).visibility = View.VISIBLE
    }

    /**
     * Only turns flags on. A false collect or like value leaves the current icon and flag
     * unchanged.
     */
    private fun showCourseDetail(courseDetailBean: CourseDetailBean) {
        if (courseDetailBean.collect) {
            findViewById<ImageView>(R.id.course_save_img).setImageResource(R.mipmap.saved)
            isCollected = true
        }

        if (courseDetailBean.like) {
            findViewById<ImageView>(R.id.like_good).setImageResource(R.mipmap.liked_small)
            isLiked = true
        }

        // For example, viewTimes 120 shows "120" followed by the suffix. Zero or a negative value
        // hides the label with INVISIBLE, so it keeps its layout space.
        if (courseDetailBean.viewTimes > 0) {
            findViewById<TextView>(R.id.popularity).text = "${courseDetailBean.viewTimes}人气"
        } else {
            findViewById<TextView>(R.id.popularity).visibility = View.INVISIBLE
        }
        // Replaces the title taken from the intent's courseBean with the server's title.
        findViewById<TextView>(R.id.course_title).text = courseDetailBean.title

    }

    /**
     * When offline, the spinner is swapped for the refresh text and no request is sent. onError
     * does the same swap.
     */
    fun getSelectNewsDetail() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            findViewById<ProgressBar>(R.id.loading_progress).visibility = View.GONE
            findViewById<TextView>(R.id.loading_refresh).visibility = View.VISIBLE
            ToastUtils.showShort(R.string.no_net)
            return
        }

        // Logged-in users send their id with the request, while guests send an empty user id.
        val requestCourseDetail = if (SportsApplication.isLoggedIn()) {
            val userInfo = SPUtils.instance.get(this, "user", "")
            val userBean = Gson().fromJson(userInfo as String, UserBean::class.java)
            RequestCourseDetail(courseId, userBean.id)
        } else {
            RequestCourseDetail(courseId, "")
        }

        val gson = Gson()
        val s = gson.toJson(requestCourseDetail)
        HttpManager.postJsonAsync("https://api.sportsapp.example/sport-api/pp/getPingPongDetails", s, object : ResultCallback<BaseData>(){
            override fun onError(request: Request, e: Exception) {
                logE(e)
                findViewById<ProgressBar>(R.id.loading_progress).visibility = View.GONE
                findViewById<TextView>(R.id.loading_refresh).visibility = View.VISIBLE
                ToastUtils.showShort(R.string.no_net)
            }

            override fun onResponse(response: BaseData) {
                // The loading overlay is hidden on every response, including non-200 codes.
                findViewById<FrameLayout>(R.id.loading_layout).visibility = View.GONE
                if (response.code == 200) {
                    val json = response.data as String
                    logE("课程详情数据：$json")
                    val data = Gson().fromJson(json, ResponseCourseDetailBean::class.java)
                    // The detail is stored only on ok, which is what enables both share buttons.
                    if (data.ok) {
                        courseDetailBean = data.data
                        showCourseDetail(data.data)
                    } else {
                        ToastUtils.showShort(data.msg.toString())
                    }
                } else {
                    ToastUtils.showShort(response.code.toString())
                }
            }
        })
    }

    /**
     * Releases any active player before preparing the header player with url. setUp is called only
     * when viewState's value is 0 or 1, but startVideo runs in every case. The player's share view
     * is hidden, and its handler pauses playback before opening the share dialog for the stored
     * detail.
     */
    fun play(url: String, title: String, freeTime: Int, course: CourseVideoBean?) {
        playUrl = url
        playTitle = title
        playCourseBean = course
        Jzvd.releaseAllVideos()

        when(course?.viewState?.value) {
            0 -> findViewById<JzvdStdJack>(R.id.jz_video).setUp(url, "", 0, 0)
            1 -> findViewById<JzvdStdJack>(R.id.jz_video).setUp(url, "", 0, 0)
        }

        findViewById<JzvdStdJack>(R.id.jz_video).startVideo()
        findViewById<JzvdStdJack>(R.id.jz_video).share.visibility = View.GONE
        findViewById<JzvdStdJack>(R.id.jz_video).share.setOnClickListener {
            if (ClickThrottle.isClickAllowed()) {
                Jzvd.goOnPlayOnPause()
                showShareDialog(courseDetailBean!!)
            }
        }
    }

    /**
     * Closes the given dialog on click; used for the cancel row of the share sheet.
     */
    class DismissClickListener(private val dialog: BottomSheetDialog) : View.OnClickListener {
        override fun onClick(v: View) {
            dialog.dismiss()
        }
    }

    /**
     * Each of the four rows first checks that a specific app package is installed. If it is, the
     * row dismisses the sheet and shares with a code from 1 to 4, which sharePlatform maps to a
     * platform. Otherwise it shows a toast and leaves the sheet open.
     */
    fun showShareDialog(courseDetailBean: CourseDetailBean) {
        val dialog = BottomSheetDialog(this)
        val bottomSheetView = LayoutInflater.from(this).inflate(R.layout.share_bottom_sheet, null)
        val shareWxCircle = bottomSheetView.findViewById<LinearLayoutCompat>(R.id.share_wxcircle)
        val shareWx = bottomSheetView.findViewById<LinearLayoutCompat>(R.id.share_wx)
        val shareSina = bottomSheetView.findViewById<LinearLayoutCompat>(R.id.share_sina)
        val shareQq = bottomSheetView.findViewById<LinearLayoutCompat>(R.id.share_qq)
        val cancel = bottomSheetView.findViewById<TextView>(R.id.cancel)

        shareWx.setOnClickListener {
            if (PackageChecker.getInstance().isPackageInstalled(this, "com.tencent.mm")) {
                dialog.dismiss()
                sharePlatform(setWeb(courseDetailBean), 1)
            } else {
                ToastUtils.showShort("无当前应用")
            }
        }
        shareWxCircle.setOnClickListener {
            if (PackageChecker.getInstance().isPackageInstalled(this, "com.tencent.mm")) {
                dialog.dismiss()
                sharePlatform(setWeb(courseDetailBean), 2)
            } else {
                ToastUtils.showShort("无当前应用")
            }
        }
        shareSina.setOnClickListener {
            if (PackageChecker.getInstance().isPackageInstalled(this, "com.facebook.katana")) {
                dialog.dismiss()
                sharePlatform(setWeb(courseDetailBean), 3)
            } else {
                ToastUtils.showShort("无当前应用")
            }
        }
        shareQq.setOnClickListener {
            if (PackageChecker.getInstance().isPackageInstalled(this, "com.tencent.mobileqq")) {
                dialog.dismiss()
                sharePlatform(setWeb(courseDetailBean), 4)
            } else {
                ToastUtils.showShort("无当前应用")
            }
        }
        cancel.setOnClickListener(DismissClickListener(dialog))

        dialog.setContentView(bottomSheetView)
        val window = dialog.window
        if (window != null) {
            // Clears the bottom sheet container's background, so only the inflated layout's own
            // background shows.
            val bottomSheet = window.findViewById<FrameLayout>(R.id.design_bottom_sheet)
            bottomSheet?.setBackgroundResource(R.color.transparent)
        }
        dialog.show()
    }

    /**
     * Builds the share link from the detail id. The thumbnail is the first banner image with a
     * resize query appended; failing that, the lecturer's first head image; otherwise the launcher
     * icon.
     */
    fun setWeb(courseDetailBean: CourseDetailBean): UMWeb {
        val web = UMWeb("https://news.sportsapp.example/getPingPongDetail?id=" + courseDetailBean.id)
        if ((courseDetailBean.bannerImg?.content?.size ?: 0) > 0) {
            // Request a resized thumbnail from the image storage service
            val url = courseDetailBean.bannerImg?.content!![0].url + "?x-oss-process=image/resize,h_640,w_360"
            thumb = if (url.isNotEmpty()) UMImage(this, url) else UMImage(this, R.mipmap.launcher)
        } else {
            if (courseDetailBean.clLecturerDto != null) {
                val url = courseDetailBean.clLecturerDto?.headImg?.content?.firstOrNull()?.url
                thumb = if (!url.isNullOrEmpty()) UMImage(this, url) else UMImage(this, R.mipmap.launcher)
            } else {
                thumb = UMImage(this, R.mipmap.launcher)
            }
        }
        web.setThumb(thumb)
        val title = courseDetailBean.title
        // Titles of 50 or more characters are cut to their first 50. For example, a 60-character
        // title becomes 50 characters, while a 30-character title is used whole.
        if (title?.isNotEmpty()!!) {
            if (title!!.length >= 50) {
                web.setDescription(title.substring(0, 50))
            } else {
                web.setDescription(title)
            }
        } else {
            web.setDescription(courseDetailBean.title)
        }
        // The title is always used in full, even when the description was shortened.
        web.setTitle(courseDetailBean.title)
        return web
    }

    /**
     * Maps 1 to WEIXIN, 2 to WEIXIN_CIRCLE, 3 to FACEBOOK and 4 to QQ. Any other value shares
     * nothing.
     */
    private fun sharePlatform(web: UMWeb, type: Int) {
        when(type) {
            1 -> {
                ShareAction(this).withMedia(web)
                        .setPlatform(SHARE_MEDIA.WEIXIN)
                        .setCallback(shareListener)//回调监听器
                        .share()
            }
            2 -> {
                ShareAction(this).withMedia(web)
                        .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                        .setCallback(shareListener)//回调监听器
                        .share()
            }
            3 -> {
                ShareAction(this).withMedia(web)
                        .setPlatform(SHARE_MEDIA.FACEBOOK)
                        .setCallback(shareListener)//回调监听器
                        .share()
            }
            4 -> {
                ShareAction(this).withMedia(web)
                        .setPlatform(SHARE_MEDIA.QQ)
                        .setCallback(shareListener)//回调监听器
                        .share()
            }
        }
    }

    /**
     * Every callback is empty, so the start, result, error or cancellation of a share is not shown
     * to the user.
     */
    private class ShareListener : UMShareListener {
        override fun onStart(platform: SHARE_MEDIA?) {
        }

        override fun onResult(platform: SHARE_MEDIA?) {
        }

        override fun onError(platform: SHARE_MEDIA?, throwable: Throwable?) {
        }

        override fun onCancel(platform: SHARE_MEDIA?) {
        }
    }
}
