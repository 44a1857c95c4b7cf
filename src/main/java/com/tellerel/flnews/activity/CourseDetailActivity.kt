/*
 * Shows one course's detail screen, with a banner image or video player on top and a three-page
 * pager for intro, chapter list and comments, each page built from the course id, title and course
 * JSON in the launching intent. The public methods play, showVideo, buyCourse and showShareDialog
 * are not called within this class and drive the player, the buy overlay, the purchase screen and
 * the share sheet. play stores the last URL and title so the refresh broadcast can restart the
 * same video with the overlay hidden. The receiver is registered in onCreate and unregistered in
 * onDestroy, and all Jzvd players are released on destroy and before each new play.
 */
package com.tellerel.flnews.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.appcompat.widget.LinearLayoutCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.viewpager.widget.ViewPager

import com.google.gson.Gson

import cn.jzvd.Jzvd

import com.blankj.utilcode.util.ToastUtils
import com.tellerel.flnews.R
import com.tellerel.flnews.SportsApplication
import com.tellerel.flnews.base.BaseAppActivity
import com.tellerel.flnews.video.media.VideoPlayer
import com.tellerel.flnews.fragment.CourseIntroFragment
import com.tellerel.flnews.fragment.CourseVideoCommentFragment
import com.tellerel.flnews.fragment.CourseVideoMenuFragment
import com.tellerel.flnews.jpush.sendLoginBroadCast
import com.tellerel.flnews.model.ClLecturerDtoBean
import com.tellerel.flnews.model.CommonConfig
import com.tellerel.flnews.model.CourseBean
import com.tellerel.flnews.model.CourseVideoBean
import com.tellerel.flnews.model.RequestUserInfoBean
import com.tellerel.flnews.model.ResponseUserDataBean
import com.tellerel.flnews.model.UserBean
import com.tellerel.flnews.model.BaseData
import com.tellerel.flnews.net.HttpManager
import com.tellerel.flnews.net.ResultCallback
import com.tellerel.flnews.utils.ClickThrottle
import com.tellerel.flnews.utils.ImageLoader
import com.tellerel.flnews.utils.PackageChecker
import com.tellerel.flnews.utils.SPUtils
import com.tellerel.flnews.utils.logE
import com.gyf.immersionbar.ImmersionBar
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb

import kotlinx.android.synthetic.main.course_detail_layout.*

import okhttp3.Request

import java.util.ArrayList

class CourseDetailActivity : BaseAppActivity() {
    /**
     * Lazy so the intent is read only on first use, once the activity is attached; the id goes to
     * every pager fragment and to the pay screen as curriculumId.
     */
    private val courseId: String? by lazy { intent.getStringExtra("id") }
    private val courseTitle: String? by lazy { intent.getStringExtra("title") }
    /**
     * Set in onCreate from the "courseBean" extra; initView reads it for the banner and the
     * chapter-list page, and the player's share button asserts it is non-null.
     */
    private var courseBean: CourseBean? = null
    /**
     * playUrl and playTitle are written by play and read back by the refresh receiver to restart
     * the same video.
     */
    private var playUrl: String? = null
    private var playTitle: String? = null
    private var playCourseBean: CourseVideoBean? = null
    private val refreshBuyCourseStateBroad = RefreshBuyCourseStateBroad();
    /**
     * One list reused across purchases: buyCourse clears it and adds a single chapter id, so the
     * pay screen gets exactly one id per call.
     */
    private var chapterIds = mutableListOf<String>()
    /**
     * Every share outcome (start, result, cancel, error) is ignored.
     */
    private val shareListener = object : UMShareListener {
        override fun onStart(p0: SHARE_MEDIA?) {
        }

        override fun onResult(p0: SHARE_MEDIA?) {

        }

        override fun onCancel(p0: SHARE_MEDIA?) {

        }

        override fun onError(p0: SHARE_MEDIA?, p1: Throwable?) {

        }

    }

    /**
     * Share thumbnail chosen by setWeb; each call overwrites it.
     */
    var thumb: UMImage? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.course_detail_layout)
        ImmersionBar.with(this)
            .titleBar(R.id.toolbar)
            .statusBarColor(R.color.black)
            .init()
        // The course arrives as JSON text and is parsed into a CourseBean before initView, which
        // reads it.
        val stringExtra = intent.getStringExtra("courseBean")
        courseBean = CommonConfig.fromJson(stringExtra, CourseBean::class.java)
        // Registered before any playback so a purchase-state broadcast at any point in the
        // screen's life reaches the player; onDestroy unregisters it.
        LocalBroadcastManager.getInstance(this)
            .registerReceiver(
                refreshBuyCourseStateBroad,
                IntentFilter("com.tellerel.flnews.refresh.course.cancelbuy")
            )

        initView()

        // getUserInfo builds its request from the stored "user" entry, so it runs only for a
        // logged-in session.
        if (SportsApplication.isLoggedIn()) {
            getUserInfo()
        }
    }

    private fun initView() {
        navi_back.setOnClickListener {
            finish()
        }
        // The banner uses the first bannerImg entry; with no entries the else branch still sets
        // default_big_icon as placeholder and error image.
        var imgSize = courseBean?.bannerImg?.content?.size ?: 0
        if (imgSize > 0) {
            var imgUrl = courseBean!!.bannerImg!!.content!![0].url.toString()
            ImageLoader.with(backgroundImg)
                .load(imgUrl)
                .centerCrop()
                .placeholder(R.mipmap.default_big_icon)
                .error(R.mipmap.default_big_icon)
                .into(backgroundImg)
        } else {
            ImageLoader.with(backgroundImg)
                .load("")
                .centerCrop()
                .placeholder(R.mipmap.default_big_icon)
                .error(R.mipmap.default_big_icon)
                .into(backgroundImg)
        }
        // With this behaviour only the visible page is resumed. Position 0 is the intro, 1 the
        // chapter list (which also gets the title and course JSON) and 2 the comments; any other
        // position falls back to the intro, though getCount keeps it to three.
        viewpage.adapter = object : FragmentPagerAdapter(supportFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getItem(position: Int): Fragment {
                var fragment: Fragment
                when (position) {
                    0 -> {
                        fragment = CourseIntroFragment()
                        var bundle = Bundle()
                        bundle.putString("courseId", courseId)
                        fragment.setArguments(bundle)
                    }

                    1 -> {
                        fragment = CourseVideoMenuFragment()
                        var bundle = Bundle()
                        bundle.putString("courseId", courseId)
                        bundle.putString("title", courseTitle)
                        bundle.putString("bean", courseBean?.toJson())
                        fragment.setArguments(bundle)
                    }

                    2 -> {
                        fragment = CourseVideoCommentFragment()
                        var bundle = Bundle()
                        bundle.putString("courseId", courseId)
                        fragment.setArguments(bundle)
                    }
                    else -> {
                        fragment = CourseIntroFragment()
                        var bundle = Bundle()
                        bundle.putString("courseId", courseId)
                        fragment.setArguments(bundle)
                    }
                }
                return fragment
            }

            override fun getCount(): Int {
                return 3
            }
        }

        // A limit of 3 keeps all three pages alive, so switching tabs does not rebuild the
        // fragments.
        viewpage.setOffscreenPageLimit(3)
        // The titles are intro, contents and comments, and their order must match the positions in
        // getItem.
        tabLayout.setViewPager(viewpage, arrayOf("介绍", "目录", "评论"))
        viewpage.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            // Bolds the selected tab's title and resets every other one to the regular typeface.
            override fun onPageSelected(position: Int) {
                for (titleIndex in 0 until tabLayout.tabCount) {
                    if (position == titleIndex) {
                        tabLayout.getTitleView(position).setTypeface(Typeface.DEFAULT_BOLD)
                    } else {
                        tabLayout.getTitleView(titleIndex).setTypeface(Typeface.DEFAULT)
                    }
                }


            }
        })
        // Opens on the chapter list; the page listener is attached first, so it can style the
        // starting tab.
        viewpage.setCurrentItem(1)
    }

    /**
     * Passes results on to UMShareAPI so share flows that return through an activity result can
     * finish.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }

    override fun onBackPressed() {
        // If Jzvd.backPress() returns true, back is consumed and the activity stays open.
        if (Jzvd.backPress()) {
            return;
        }
        super.onBackPressed()
    }

    /**
     * Releases every player and unregisters the receiver registered in onCreate.
     */
    override fun onDestroy() {
        super.onDestroy()
        Jzvd.releaseAllVideos()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshBuyCourseStateBroad)
    }

    /**
     * Pauses the current video when the screen leaves the foreground.
     */
    override fun onPause() {
        super.onPause()
        Jzvd.goOnPlayOnPause()
    }

    /**
     * Posts the stored user's id to the user-info endpoint. On code 200 the data field is parsed
     * as a ResponseUserDataBean; if ok, its data replaces the stored "user" JSON and a login
     * broadcast goes out, otherwise its message is toasted. Other codes and network errors are
     * only logged.
     */
    public fun getUserInfo() {
        var userJson =
            SPUtils.get(this, "user", "").toString()
        var bean = Gson().fromJson(userJson, UserBean::class.java)
        var requestBean = RequestUserInfoBean(bean.id)
        var json = Gson().toJson(requestBean)
        HttpManager.postJsonAsync("https://api.sportsnews.example/sport-api/myCenter/getUserInfo",
            json,
            object : ResultCallback<BaseData>() {
                override fun onError(request: Request, exception: Exception) {
                    logE(exception)
                }

                override fun onResponse(response: BaseData) {
                    logE(response.data)
                    if (response.code == 200) {
                        // The payload is a JSON string inside the response, so it is cast to
                        // String and parsed a second time.
                        var userData = response.data as String
                        var responseUserData =
                            Gson().fromJson(userData, ResponseUserDataBean::class.java)
                        if (responseUserData.ok) {
                            var json = Gson().toJson(responseUserData.data)
                            logE(json)
                            // Replacing the stored user means later reads, such as the VIP check
                            // in buyCourse, see the refreshed profile.
                            SPUtils.put(this@CourseDetailActivity, "user", json)
                            this@CourseDetailActivity.sendLoginBroadCast()
                        } else {
                            ToastUtils.showShort(responseUserData.msg.toString())
                        }

                    }
                }

            })
    }


    /**
     * Swaps the banner for the player and hides the player's buy overlay.
     */
    public fun showVideo() {
        jz_video.gotobuy_frame.visibility = View.GONE
        backgroundImg.visibility = View.GONE
        jz_video.visibility = View.VISIBLE
    }

    /**
     * Builds a bottom sheet with four share targets. Each one first checks that its app's package
     * is installed; if so it closes the sheet and shares with type 1 to 4, otherwise it shows a
     * "no such app" toast and leaves the sheet open.
     */
    public fun showShareDialog(courseBean: CourseBean) {
        val bottomSheetDialog = BottomSheetDialog(this)
        val share_bottom_sheet =
            LayoutInflater.from(this).inflate(R.layout.share_bottom_sheet, null)
        val wx = share_bottom_sheet.findViewById<LinearLayoutCompat>(R.id.share_wx)
        val wxcircle = share_bottom_sheet.findViewById<LinearLayoutCompat>(R.id.share_wxcircle)
        val sina = share_bottom_sheet.findViewById<LinearLayoutCompat>(R.id.share_sina)
        val qq = share_bottom_sheet.findViewById<LinearLayoutCompat>(R.id.share_qq)
        val cancel = share_bottom_sheet.findViewById<TextView>(R.id.cancle)


        wx.setOnClickListener {
            //微信
            if (PackageChecker.getInstance()
                    .isPackageInstalled(this, "com.tencent.mm")
            ) {
                bottomSheetDialog.dismiss()
                sharePlatform(setWeb(courseBean), 1)
            } else {
                ToastUtils.showShort("无当前应用")
            }
        }
        wxcircle.setOnClickListener {// 微信朋友圈
            if (PackageChecker.getInstance()
                    .isPackageInstalled(this, "com.tencent.mm")
            ) {
                bottomSheetDialog.dismiss()
                sharePlatform(setWeb(courseBean), 2)
            } else {
                ToastUtils.showShort("无当前应用")
            }

        }
        sina.setOnClickListener {
            //facebook
            if (PackageChecker.getInstance()
                    .isPackageInstalled(this, "com.facebook.katana")
            ) {
                bottomSheetDialog.dismiss()
                sharePlatform(setWeb(courseBean), 3)
            } else {
                ToastUtils.showShort("无当前应用")
            }
        }
        qq.setOnClickListener {
            //qq
            if (PackageChecker.getInstance()
                    .isPackageInstalled(this, "com.tencent.mobileqq")
            ) {
                bottomSheetDialog.dismiss()
                sharePlatform(setWeb(courseBean), 4)
            } else {
                ToastUtils.showShort("无当前应用")
            }


        }
        cancel.setOnClickListener { bottomSheetDialog.dismiss() }
        bottomSheetDialog.setContentView(share_bottom_sheet)
        // Makes the sheet's container transparent so the inflated layout's own background shows.
        val parent = bottomSheetDialog.window?.findViewById<FrameLayout>(R.id.design_bottom_sheet)
        parent?.setBackgroundResource(R.color.transparent)
        bottomSheetDialog.show()
    }

    /**
     * Records the clip for the refresh receiver, releases any running players, sets up the player
     * according to viewState, starts it and then rebinds the share, buy and overlay listeners,
     * replacing those set by the previous call.
     */
    public fun play(
        url: String,
        title: String,
        freeTime: Int,
        bean: CourseVideoBean?
    ) {
        playUrl = url
        playTitle = title
        playCourseBean = bean
        Jzvd.releaseAllVideos()
        var type = bean?.viewState?.value
        // A viewState of 0 opens the player in mode 1 and leaves the buy overlay as it was. A
        // viewState of 1 hides the overlay and uses mode 0. Any other value, or a null bean, skips
        // setUp and only calls startVideo() on whatever the player last held.
        if (type == 0) {
            jz_video.setUp(url, title, freeTime, 1, VideoPlayer::class.java)
        } else if (type == 1) {
            jz_video.gotobuy_frame.visibility = View.GONE
            jz_video.setUp(url, title, freeTime, 0, VideoPlayer::class.java)
        }
        jz_video.startVideo()
        // Share is throttled and pauses playback before the sheet opens; it shares the screen's
        // course, not the clip.
        jz_video.f1.setOnClickListener {
            //分享
            if (ClickThrottle.isClickAllowed()) {
                //分享之前 停止视频播放
                Jzvd.goOnPlayOnPause();
                showShareDialog(courseBean!!)
            }

        }
        // Buy goes straight to buyCourse with this clip's bean when logged in, and otherwise opens
        // LoginActivity.
        jz_video.e1.setOnClickListener {
            //购买
            //跳转到购买页面
            if (SportsApplication.isLoggedIn()) {
                //已登录直接购买
                buyCourse(bean)
            } else {
                val intent = Intent();
                intent.setClass(this@CourseDetailActivity, LoginActivity::class.java)
                startActivity(intent);
            }
        }

        // The buy overlay swallows clicks and touches so they never reach the player beneath it.
        jz_video.gotobuy_frame.setOnClickListener(NoOpClickListener)
        jz_video.gotobuy_frame.setOnTouchListener(NoOpTouchListener())
    }


    /**
     * Throttled. Sets the "isFromActivity" preference to 1 and reads it back only to log it, then
     * opens CoursePayActivity for this single chapter with buyAll false and prices taken from the
     * stored user's VIP flag.
     */
    public fun buyCourse(bean: CourseVideoBean?) {
        if (ClickThrottle.isClickAllowed()) {
            SPUtils.put(this, "isFromActivity", 1)
            var isFromActivity = SPUtils.get(this, "isFromActivity", 0) as Int
            logE("isFromActivity 的值 $isFromActivity")
            val intent = Intent()
            intent.setClass(this@CourseDetailActivity, CoursePayActivity::class.java)
            intent.putExtra("isFromActivity", true)
            intent.putExtra("curriculumId", courseId)
            intent.putExtra("title", courseTitle)
            chapterIds?.clear();
            // Requires a non-null bean with a non-null id.
            chapterIds.add(bean?.id!!)
            // The cast holds because mutableListOf creates an ArrayList on the JVM.
            intent.putStringArrayListExtra("chapterIds", chapterIds as ArrayList<String>)
            intent.putExtra("buyAll", false)
            //获取价格的值
            var userJson =
                SPUtils.get(this@CourseDetailActivity, "user", "").toString()
            var userBean = Gson().fromJson(userJson, UserBean::class.java)
            // For price 100 and priceVip 80, a VIP user sends vipSum 80 and priceSum 100, while
            // anyone else sends 100 for both.
            if (userBean.isVip == 1) {
                intent.putExtra("vipSum", bean?.priceVip)
                intent.putExtra("priceSum", bean?.price)
            } else {
                intent.putExtra("vipSum", bean?.price)
                intent.putExtra("priceSum", bean?.price)
            }
            startActivity(intent)
        }

    }

    /**
     * Builds the share card: a detail link carrying the course id, a thumbnail and the course
     * title. The thumbnail is the first banner image with a resize query, else the lecturer's
     * first head image if its URL is non-empty, else the launcher icon.
     */
    public fun setWeb(courseBean: CourseBean): UMWeb {
        var web = UMWeb("https://news.sportsnews.example/getCLDetail?id=" + courseBean.id)
        var imgSize = courseBean?.bannerImg?.content?.size ?: 0
        if (imgSize > 0) {
            // The appended query asks the image host to resize the banner to 360 wide by 640 high.
            var imgUrl = courseBean?.bannerImg?.content!![0].url + "?x-oss-process=image/resize,h_640,w_360"
            if (imgUrl.isNotEmpty()) {
                thumb = UMImage(this, imgUrl)
            } else {
                thumb = UMImage(this, R.mipmap.launcher)
            }
        } else {
            if (courseBean.clLecturerDto != null) {
                var clLecturerDto: ClLecturerDtoBean? = courseBean.clLecturerDto!!
                var imgUrl = clLecturerDto?.headImg?.content?.get(0)?.url
                if (imgUrl != null) {
                    if (imgUrl.isNotEmpty()) {
                        thumb = UMImage(this, imgUrl)
                    } else {
                        thumb = UMImage(this, R.mipmap.launcher)
                    }
                } else {
                    thumb = UMImage(this, R.mipmap.launcher)
                }
            } else {
                thumb = UMImage(this, R.mipmap.launcher)
            }
        }
        web.setThumb(thumb)

        // The description is the title capped at 50 characters: an 80-character title is cut to
        // its first 50, and a 20-character one is used as is. The title must be non-null.
        if (courseBean.title?.length!! > 0) {
            if (courseBean.title?.length!! >= 50) {
                web.setDescription(courseBean.title?.substring(0, 50))
            } else {
                web.setDescription(courseBean.title)
            }
        } else {
            web.setDescription(courseBean.title)
        }

        // The card title is always the full course title.
        web.setTitle(courseBean.title) //标题
        return web
    }

    /**
     * Maps 1 to WeChat, 2 to WeChat Moments, 3 to Facebook and 4 to QQ; any other value shares
     * nothing.
     */
    private fun sharePlatform(web: UMWeb, type: Int) {
        when (type) {
            //微信
            1 -> {
                ShareAction(this)
                    .withMedia(web)
                    .setPlatform(SHARE_MEDIA.WEIXIN)
                    .setCallback(shareListener)
                    .share();
            }
            //微信朋友圈
            2 -> {
                ShareAction(this)
                    .withMedia(web)
                    .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                    .setCallback(shareListener)
                    .share();
            }
            //facebook
            3 -> {
                ShareAction(this)
                    .withMedia(web)
                    .setPlatform(SHARE_MEDIA.FACEBOOK)
                    .setCallback(shareListener)
                    .share();

            }
            //qq
            4 -> {
                ShareAction(this)
                    .withMedia(web)
                    .setPlatform(SHARE_MEDIA.QQ)
                    .setCallback(shareListener)
                    .share();
            }
        }
    }

    /**
     * On the refresh broadcast, restarts the last clip in mode 0 with the buy overlay hidden and
     * freeTime 0. playUrl and playTitle are whatever play last stored, or null if play has not
     * run.
     */
    inner class RefreshBuyCourseStateBroad : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            logE("courseDetailActivity 播放器 更新信息")
            Jzvd.releaseAllVideos()
            jz_video.gotobuy_frame.visibility = View.GONE
            jz_video.setUp(playUrl, playTitle, 0, 0, VideoPlayer::class.java)
            jz_video.startVideo()
        }
    }
}
