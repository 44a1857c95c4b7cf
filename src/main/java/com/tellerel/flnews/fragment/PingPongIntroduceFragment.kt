/*
 * Shows one course's detail page and lets the user like, collect and share it. After the page
 * first becomes visible, onFragmentFirstVisible calls setWeb to configure the WebView and attach
 * every click listener, then getObserver posts the course id and stores the reply in
 * courseDetailBean, and bindDetail writes it into the views. The fields isLike, isCollect and
 * likeCount mirror the server's state; bindDetail seeds them and the add and cancel calls change
 * them only after the server accepts. The click listeners read these fields at click time to
 * choose between add and cancel. Sharing builds a UMWeb card from courseDetailBean and passes it
 * to the Umeng ShareAction.
 */
package com.tellerel.flnews.fragment

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.View.OnClickListener
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import com.blankj.utilcode.util.ToastUtils
import com.tellerel.flnews.R
import com.tellerel.flnews.SportsApplication
import com.tellerel.flnews.activity.LoginActivity
import com.tellerel.flnews.model.BaseData
import com.tellerel.flnews.model.CourseDetailBean
import com.tellerel.flnews.model.RequestCourseCollect
import com.tellerel.flnews.model.RequestCourseDetail
import com.tellerel.flnews.model.RequestLike
import com.tellerel.flnews.model.ResponseCourseDetailBean
import com.tellerel.flnews.model.ResponseDataBean
import com.tellerel.flnews.model.UserBean
import com.tellerel.flnews.net.HttpManager
import com.tellerel.flnews.net.ResultCallback
import com.tellerel.flnews.utils.CircleImageView
import com.tellerel.flnews.utils.ClickThrottle
import com.tellerel.flnews.utils.ImageLoader
import com.tellerel.flnews.utils.NetworkUtils
import com.tellerel.flnews.utils.PackageChecker
import com.tellerel.flnews.utils.SPUtils
import com.tellerel.flnews.utils.W16H9ImageView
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

class PingPongIntroduceFragment : LazyLoadBaseFragment() {
    /**
     * 添加喜欢
     */
    private fun addLike() {
        // The network is tested again even though the like_layout listener in setWeb has just
        // tested it. This check comes before the login check, so an offline user gets a toast and
        // is never sent to LoginActivity.
        if (!NetworkUtils.isNetworkAvailable(requireContext())) {
            ToastUtils.showShort("网络不给力")
            return
        }
        // Only a logged-in user's like is posted. Anyone else is sent to LoginActivity in the else
        // branch, no request is made, and the icon and count stay as they are.
        if (SportsApplication.isLoggedIn()) {
            // The stored "user" value is read as a JSON string of UserBean, and its id becomes the
            // user field of the request.
            val obj = SPUtils.get(requireContext(), "user", "").toString()
            val gson = Gson()
            val userBean: UserBean = gson.fromJson(obj, UserBean::class.java)
            // The leading 1 is sent unchanged by both addLike and cancelLike, so the two requests
            // have the same body and differ only in URL.
            val requestLike = RequestLike(1, getCourseId(), userBean.id)
            val jsonString = Gson().toJson(requestLike)
            HttpManager.postJsonAsync(
                "https://api.sportsnews.example/sport-api/pp/addLike",
                jsonString,
                object : ResultCallback<BaseData>() {
                    // On a transport failure the user only sees a toast; isLike and likeCount keep
                    // their old values, so the next tap tries the same add again.
                    override fun onError(request: Request, exception: Exception) {
                        logE(exception)
                        ToastUtils.showShort("网络不给力")
                    }

                    override fun onResponse(response: BaseData) {
                        logE(response.data)
                        // Success needs two checks. The envelope code must be 200, and data,
                        // itself a JSON string, must decode to a ResponseDataBean with ok set. A
                        // non-200 code is shown as a bare number toast, and ok false shows the
                        // server's msg.
                        if (response.code == 200) {
                            val responseDataBean = Gson().fromJson(
                                response.data as String,
                                ResponseDataBean::class.java
                            )
                            if (responseDataBean.ok) {
                                // The reply can arrive after the fragment's view is gone, and
                                // requireView() would then throw IllegalStateException. In that
                                // case the return skips the UI update and also leaves isLike and
                                // likeCount unchanged.
                                if (view == null) return
                                requireView().findViewById<ImageView>(R.id.like_good)
                                    .setImageResource(R.mipmap.liked_small)
                                // Local state changes only after the server accepts, so the next
                                // tap on like_layout takes the cancelLike branch. Example: a count
                                // of 4 becomes 5 and the label shows 5.
                                isLike = true
                                likeCount += 1
                                requireView().findViewById<TextView>(R.id.like_count).text = "$likeCount"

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
            loginIntent.setClass(requireContext(), LoginActivity::class.java)
            startActivity(loginIntent)
        }
    }

    /**
     * 添加收藏
     */
    private fun addCollect() {
        // Same guard order as addLike: network first, then login, then the request.
        if (!NetworkUtils.isNetworkAvailable(requireContext())) {
            ToastUtils.showShort("网络不给力")
            return
        }
        if (SportsApplication.isLoggedIn()) {
            val obj = SPUtils.get(requireContext(), "user", "").toString()
            val gson = Gson()
            val userBean: UserBean = gson.fromJson(obj, UserBean::class.java)
            // A collect request carries only the course id and the user id, with no leading number
            // as the like requests have. addCollect and cancelCollect send the same body to
            // different URLs.
            val requestLike = RequestCourseCollect(getCourseId(), userBean.id)
            val jsonString = Gson().toJson(requestLike)
            HttpManager.postJsonAsync(
                "https://api.sportsnews.example/sport-api/pp/addCollect",
                jsonString,
                object : ResultCallback<BaseData>() {
                    override fun onError(request: Request, exception: Exception) {
                        logE(exception)
                        ToastUtils.showShort("网络不给力")
                    }

                    override fun onResponse(response: BaseData) {
                        logE(response.data)
                        if (response.code == 200) {
                            val responseDataBean = Gson().fromJson(
                                response.data as String,
                                ResponseDataBean::class.java
                            )
                            // Once accepted, the saved icon is shown and isCollect becomes true,
                            // so the course_save listener will call cancelCollect next time.
                            if (responseDataBean.ok) {
                                if (view == null) return
                                requireView().findViewById<ImageView>(R.id.course_save_img)
                                    .setImageResource(R.mipmap.saved)
                                isCollect = true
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
            loginIntent.setClass(requireContext(), LoginActivity::class.java)
            startActivity(loginIntent)
        }
    }

    /**
     * Undoes a collect, with the same network and login guards and the same request body as
     * addCollect, posted to cancelCollect. On success the icon goes back to the save image and
     * isCollect becomes false.
     */
    private fun cancelCollect() {
        if (!NetworkUtils.isNetworkAvailable(requireContext())) {
            ToastUtils.showShort("网络不给力")
            return
        }
        if (SportsApplication.isLoggedIn()) {
            val obj = SPUtils.get(requireContext(), "user", "").toString()
            val gson = Gson()
            val userBean: UserBean = gson.fromJson(obj, UserBean::class.java)
            val requestLike = RequestCourseCollect(getCourseId(), userBean.id)
            val jsonString = Gson().toJson(requestLike)
            HttpManager.postJsonAsync(
                "https://api.sportsnews.example/sport-api/pp/cancelCollect",
                jsonString,
                object : ResultCallback<BaseData>() {
                    override fun onError(request: Request, exception: Exception) {
                        logE(exception)
                        ToastUtils.showShort("网络不给力")
                    }

                    override fun onResponse(response: BaseData) {
                        logE(response.data)
                        if (response.code == 200) {
                            val responseDataBean = Gson().fromJson(
                                response.data as String,
                                ResponseDataBean::class.java
                            )
                            if (responseDataBean.ok) {
                                if (view == null) return
                                requireView().findViewById<ImageView>(R.id.course_save_img)
                                    .setImageResource(R.mipmap.save)
                                isCollect = false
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
            loginIntent.setClass(requireContext(), LoginActivity::class.java)
            startActivity(loginIntent)
        }
    }

    /**
     * Undoes a like, with the same guards and the same RequestLike body as addLike, posted to
     * cancelLike. On success it shows the unliked icon, clears isLike and lowers the shown count.
     */
    private fun cancelLike() {
        if (!NetworkUtils.isNetworkAvailable(requireContext())) {
            ToastUtils.showShort("网络不给力")
            return
        }
        if (SportsApplication.isLoggedIn()) {
            val obj = SPUtils.get(requireContext(), "user", "").toString()
            val gson = Gson()
            val userBean: UserBean = gson.fromJson(obj, UserBean::class.java)
            val requestLike = RequestLike(1, getCourseId(), userBean.id)
            val jsonString = Gson().toJson(requestLike)
            HttpManager.postJsonAsync(
                "https://api.sportsnews.example/sport-api/pp/cancelLike",
                jsonString,
                object : ResultCallback<BaseData>() {
                    override fun onError(request: Request, exception: Exception) {
                        logE(exception)
                        ToastUtils.showShort("网络不给力")
                    }

                    override fun onResponse(response: BaseData) {
                        logE(response.data)
                        if (response.code == 200) {
                            val responseDataBean = Gson().fromJson(
                                response.data as String,
                                ResponseDataBean::class.java
                            )
                            if (responseDataBean.ok) {
                                if (view == null) return
                                requireView().findViewById<ImageView>(R.id.like_good)
                                    .setImageResource(R.mipmap.like_small)
                                isLike = false
                                // The count never goes below zero, and zero is shown as a blank
                                // label rather than 0. Examples: 3 becomes 2 and shows 2; 1
                                // becomes 0 and shows blank; 0 stays 0 and shows blank.
                                if (likeCount > 0) {
                                    likeCount -= 1
                                    if (likeCount > 0) {
                                        requireView().findViewById<TextView>(R.id.like_count).text = "$likeCount"
                                    }else{
                                        requireView().findViewById<TextView>(R.id.like_count).text = ""
                                    }
                                }else{
                                    requireView().findViewById<TextView>(R.id.like_count).text = ""
                                }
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
            loginIntent.setClass(requireContext(), LoginActivity::class.java)
            startActivity(loginIntent)
        }
    }

    /**
     * Configures the WebView and attaches the static layout's click listeners before any detail
     * has loaded. Because of this, each handler reads isLike, isCollect and courseDetailBean when
     * it runs, not when it is attached.
     */
    private fun setWeb() {
        val webSetting = requireView().findViewById<WebView>(R.id.course_web).settings
        // JavaScript and UTF-8 apply to the HTML body that bindDetail later loads into this same
        // WebView.
        webSetting.javaScriptEnabled = true
        webSetting.builtInZoomControls = false
        webSetting.defaultTextEncodingName = "utf-8"
        webSetting.setAppCacheEnabled(true)
        requireView().findViewById<WebView>(R.id.course_web).webChromeClient = WebChromeClient()

        requireView().findViewById<LinearLayoutCompat>(R.id.like_layout).setOnClickListener(object :
            OnClickListener {
            override fun onClick(v: View?) {
                if (NetworkUtils.isNetworkAvailable(requireContext())) {
                    // isLike true means this tap removes the like. Both flags start false, and
                    // only bindDetail or a successful add or cancel reply changes them.
                    if (isLike) {
                        cancelLike()
                    } else {
                        addLike()
                    }
                } else {
                    ToastUtils.showShort("网络不给力")
                }
            }
        })

        requireView().findViewById<LinearLayoutCompat>(R.id.course_save).setOnClickListener(object :
            OnClickListener {
            override fun onClick(v: View?) {
                if (NetworkUtils.isNetworkAvailable(requireContext())) {
                    // Same pattern for collecting: the current isCollect value chooses
                    // cancelCollect or addCollect.
                    if (isCollect) {
                        cancelCollect()
                    } else {
                        addCollect()
                    }
                } else {
                    ToastUtils.showShort("网络不给力")
                }
            }
        })

        requireView().findViewById<ImageView>(R.id.share_news).setOnClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                // Taps are rate-limited by ClickThrottle. Until getObserver has stored
                // courseDetailBean, the share button does nothing and shows no message.
                if (ClickThrottle.isClickAllowed()) {
                    if (courseDetailBean != null) {
                        showShareDialog(courseDetailBean!!)
                    }
                }
            }
        })

        // Opens a custom-scheme URI with ACTION_VIEW. If no installed app handles that scheme,
        // startActivity throws ActivityNotFoundException, which is caught and shown as a toast.
        requireView().findViewById<LinearLayoutCompat>(R.id.ask).setOnClickListener {
            if (ClickThrottle.isClickAllowed()) {
                val intent = Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=123456789")
                )
                try {
                    startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    ToastUtils.showShort("无当前应用")
                }
            }
        }
    }

    /**
     * setWeb runs first, so the listeners and WebView settings are in place before the request
     * starts. loading_refresh lets the user retry getObserver, limited by ClickThrottle.
     */
    override fun onFragmentFirstVisible() {
        setWeb()
        requireView().findViewById<TextView>(R.id.loading_refresh).setOnClickListener {
            if (ClickThrottle.isClickAllowed()) {
                getObserver()
            }
        }
        getObserver()
    }

    /**
     * Loads the course detail. When offline, it hides the progress bar, shows the refresh text and
     * returns. Otherwise it posts the course id with the logged-in user's id, or an empty id for a
     * guest, and that id lets the reply say whether this user liked or collected the course.
     */
    fun getObserver() {
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            requireView().findViewById<ProgressBar>(R.id.loading_progress)
                .visibility = View.GONE
            requireView().findViewById<TextView>(R.id.loading_refresh)
                .visibility = View.VISIBLE
            ToastUtils.showShort(R.string.no_net)
            return
        }
        val requestCoursesByType: RequestCourseDetail
        if (SportsApplication.isLoggedIn()) {
            val userBean = SPUtils
                .get(requireContext(), "user", "")
            val gson = Gson()
            val leBean = gson.fromJson(userBean as String, UserBean::class.java)
            requestCoursesByType = RequestCourseDetail(getCourseId(), leBean.id)
        } else {
            requestCoursesByType = RequestCourseDetail(getCourseId(), "")
        }
        val jsonString = Gson().toJson(requestCoursesByType)
        HttpManager.postJsonAsync(
            "https://api.sportsnews.example/sport-api/pp/getPingPongDetails",
            jsonString,
            object : ResultCallback<BaseData>() {
                // On failure the retry state returns: the progress bar is hidden and the refresh
                // text is shown, so loading_refresh can call getObserver again. The view check
                // comes first, as in onResponse.
                override fun onError(request: Request, exception: Exception) {
                    logE(exception)
                    if (view == null) return
                    requireView().findViewById<ProgressBar>(R.id.loading_progress)
                        .visibility = View.GONE
                    requireView().findViewById<TextView>(R.id.loading_refresh)
                        .visibility = View.VISIBLE
                    ToastUtils.showShort(R.string.no_net)
                }

                override fun onResponse(response: BaseData) {
                    if (view == null) return
                    // The whole loading overlay is hidden on any reply, including a non-200 code
                    // or ok false. In those cases the refresh text is hidden as well, and only a
                    // toast appears.
                    requireView().findViewById<FrameLayout>(R.id.loading_layout)
                        .visibility = View.GONE

                    if (response.code == 200) {
                        val data = response.data as String
                        logE("课程详情数据：" + data)
                        val responseCourseDetailBean = Gson().fromJson(
                            data,
                            ResponseCourseDetailBean::class.java
                        )
                        if (responseCourseDetailBean.ok) {
                            // courseDetailBean is stored before binding because the share listener
                            // in setWeb checks it for null before opening the dialog.
                            courseDetailBean = responseCourseDetailBean.data
                            bindDetail(responseCourseDetailBean.data)
                        } else {
                            ToastUtils.showShort(responseCourseDetailBean.msg.toString())
                        }
                    } else {
                        ToastUtils.showShort(response.code.toString())
                    }
                }
            })
    }

    /**
     * Passes every activity result on to UMShareAPI so the share SDK receives the results of the
     * ShareAction started in sharePlatform.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        UMShareAPI.get(requireActivity()).onActivityResult(
            requestCode,
            resultCode,
            data
        )
    }

    /**
     * Writes one detail reply into the views. The flags are only ever set to true here; when the
     * server reports false, isCollect and isLike keep their current values, which start false.
     */
    private fun bindDetail(courseDetailBean: CourseDetailBean) {
        if (courseDetailBean.collect) {
            requireView().findViewById<ImageView>(R.id.course_save_img).setImageResource(R.mipmap.saved)
            isCollect = true
        }
        if (courseDetailBean.like) {
            requireView().findViewById<ImageView>(R.id.like_good).setImageResource(R.mipmap.liked_small)
            isLike = true
        }

        // likeCount starts from the server's likeAmount, and later adds and cancels adjust that
        // number. Unlike cancelLike, a zero count is shown here as 0, not as blank.
        likeCount = courseDetailBean.likeAmount
        requireView().findViewById<TextView>(R.id.like_count).text = "${courseDetailBean.likeAmount}"
        requireView().findViewById<TextView>(R.id.course_title).text = courseDetailBean.title
        requireView().findViewById<TextView>(R.id.nickname).text = courseDetailBean.clLecturerDto.name
        requireView().findViewById<TextView>(R.id.des).text = courseDetailBean.clLecturerDto.remark
        // Only the first entry of headImg.content is used as the avatar URL. When headImg is null,
        // the loader is skipped and the avatar drawable is set directly.
        if (courseDetailBean.clLecturerDto.headImg != null) {
            ImageLoader.with(requireView().findViewById<CircleImageView>(R.id.me_image))
                .load(courseDetailBean.clLecturerDto.headImg?.content?.get(0)?.url)
                .centerCrop()
                .placeholder(R.mipmap.avatar)
                .error(R.mipmap.avatar)
                .into(requireView().findViewById<CircleImageView>(R.id.me_image))
        } else {
            requireView().findViewById<CircleImageView>(R.id.me_image)
                .setImageResource(R.mipmap.avatar)
        }
        // contentHtml is wrapped in a minimal html and body shell. It is loaded with a null base
        // URL, so the page has no origin to resolve relative links against.
        val htmlBody = "<html>\n" +
                "<body>\n" +
                courseDetailBean.contentHtml +
                "</body>\n" +
                "</html>"

        requireView().findViewById<WebView>(R.id.course_web)
            .loadDataWithBaseURL(null, htmlBody, "text/html", "utf-8", null)

        // The image view with id meetBallAdver is always hidden once a detail is bound.
        requireView().findViewById<W16H9ImageView>(R.id.meetBallAdver)
            .visibility = View.GONE
    }

    /**
     * Builds a bottom sheet with four share buttons and a cancel button. Each share button first
     * checks that a given package is installed. Only then is the dialog dismissed and
     * sharePlatform called with a new UMWeb and a number from 1 to 4 that selects the SHARE_MEDIA
     * target; otherwise a toast appears and the sheet stays open.
     */
    fun showShareDialog(courseDetailBean: CourseDetailBean) {
        val dialog = BottomSheetDialog(requireActivity())
        val view =
            LayoutInflater.from(requireActivity()).inflate(R.layout.share_bottom_sheet, null)
        val shareWxCircle: LinearLayoutCompat = view.findViewById(R.id.share_wxcircle)
        val shareWx: LinearLayoutCompat = view.findViewById(R.id.share_wx)
        val shareSina: LinearLayoutCompat = view.findViewById(R.id.share_sina)
        val shareQq: LinearLayoutCompat = view.findViewById(R.id.share_qq)
        val cancel: TextView = view.findViewById(R.id.cancel)
        shareWx.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                // The same package is checked for buttons 1 and 2, so both depend on one installed
                // app.
                if (PackageChecker.getInstance().isPackageInstalled(
                        requireActivity(),
                        "com.tencent.mm"
                    )
                ) {
                    dialog.dismiss()
                    sharePlatform(buildShareWeb(courseDetailBean), 1)
                } else {
                    ToastUtils.showShort("无当前应用")
                }
            }
        })

        shareWxCircle.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                if (PackageChecker.getInstance().isPackageInstalled(
                        requireActivity(),
                        "com.tencent.mm"
                    )
                ) {
                    dialog.dismiss()
                    sharePlatform(buildShareWeb(courseDetailBean), 2)
                } else {
                    ToastUtils.showShort("无当前应用")
                }
            }
        })

        shareSina.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                if (PackageChecker.getInstance()
                        .isPackageInstalled(requireActivity(), "com.facebook.katana")
                ) {
                    dialog.dismiss()
                    sharePlatform(buildShareWeb(courseDetailBean), 3)
                } else {
                    ToastUtils.showShort("无当前应用")
                }
            }
        })

        shareQq.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                if (PackageChecker.getInstance()
                        .isPackageInstalled(requireActivity(), "com.tencent.mobileqq")
                ) {
                    dialog.dismiss()
                    sharePlatform(buildShareWeb(courseDetailBean), 4)
                } else {
                    ToastUtils.showShort("无当前应用")
                }
            }
        })

        // The cancel button only dismisses the sheet and shares nothing.
        cancel.setOnClickListener(ShareDialogDismissListener(dialog))

        dialog.setContentView(view)

        // The sheet's container gets a transparent background in place of its default one. The
        // safe call on parent covers a window where that id is not found.
        if (dialog.window != null) {
            val parent = dialog.window!!.findViewById<FrameLayout>(R.id.design_bottom_sheet)
            parent?.setBackgroundResource(R.color.transparent)
        }

        dialog.show()
    }

    /**
     * Builds the share card. The link carries the course id as its id query parameter, and the
     * thumbnail is the first banner image URL with a resize query added.
     */
    fun buildShareWeb(courseDetailBean: CourseDetailBean): UMWeb {
        //创建分享网页
        val web = UMWeb("https://news.sportsnews.example/getPingPongDetail?id=${courseDetailBean.id}")
        val url = courseDetailBean.bannerImg?.content!![0].url + "?x-oss-process=image/resize,h_640,w_360"
        // The chosen UMImage is also kept in the public thumb field, and each call to
        // buildShareWeb replaces it.
        thumb = if (url.isNotEmpty()) {
            UMImage(requireActivity(), url)
        } else {
            UMImage(requireActivity(), R.mipmap.launcher)
        }
        web.setThumb(thumb) //缩略图
        // The description is limited to 50 characters. Example: a 60-character title becomes its
        // first 50 characters, while a 30-character title is used whole. An empty title is copied
        // through unchanged.
        if (courseDetailBean.title?.isNotEmpty()!!) {
            if (courseDetailBean.title!!.length >= 50) {   //分享文字长度超过50字，取前部分50字
                web.description = courseDetailBean.title?.substring(0, 50)
            } else {
                web.description = courseDetailBean.title
            }
        } else {
            web.description = courseDetailBean.title
        }
        // The title itself is never shortened; only the description is.
        web.title = courseDetailBean.title
        return web
    }

    /**
     * Maps type 1 to 4 to a SHARE_MEDIA platform. Any other value matches no branch, so nothing is
     * shared. Every branch reports to the one shared shareListener.
     */
    private fun sharePlatform(web: UMWeb, type: Int) {
        when (type) {
            1 -> {
                ShareAction(requireActivity()).withMedia(web)
                    .setPlatform(SHARE_MEDIA.WEIXIN).setCallback(shareListener).share()
            }
            2 -> {
                ShareAction(requireActivity()).withMedia(web)
                    .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).setCallback(shareListener).share()
            }
            3 -> {
                ShareAction(requireActivity()).withMedia(web)
                    .setPlatform(SHARE_MEDIA.FACEBOOK).setCallback(shareListener).share()
            }
            4 -> {
                ShareAction(requireActivity()).withMedia(web)
                    .setPlatform(SHARE_MEDIA.QQ).setCallback(shareListener).share()
            }
        }
    }

    /**
     * One ShareResultListener serves every share. Its callbacks are empty, so starting, finishing,
     * failing and cancelling a share give no feedback.
     */
    private val shareListener = ShareResultListener()
    /**
     * Null until getObserver gets an ok reply; the share button checks it before opening the
     * dialog.
     */
    private var courseDetailBean: CourseDetailBean? = null
    /**
     * Read from the fragment arguments on first use and then fixed. A missing bundle or key gives
     * null, and toString() turns that into the string "null", which is then sent as the course id.
     */
    private val courseIdLazy by lazy { arguments?.getString("courseId").toString() }
    private fun getCourseId() = courseIdLazy

    /**
     * Local copies of the server's collect and like state. bindDetail and successful add or cancel
     * replies write them, and the setWeb listeners read them to choose add or cancel.
     */
    private var isCollect = false
    private var isLike = false
    /**
     * The number shown in like_count. addLike raises it by one, and cancelLike lowers it but never
     * below zero.
     */
    private var likeCount = 0
    var thumb: UMImage? = null

    /**
     * Gives the base fragment the layout that holds every view id looked up in this class.
     */
    override fun getContentViewRes(): Int {
        return R.layout.fragment_pingpong_introduce_layout
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * A nested class, not inner, so it keeps a reference only to the dialog and not to the
     * fragment.
     */
    class ShareDialogDismissListener(private val dialog: BottomSheetDialog) : OnClickListener {
        override fun onClick(view: View) {
            dialog.dismiss()
        }
    }

    /**
     * Every callback is empty, so share results are ignored.
     */
    class ShareResultListener : UMShareListener {
        override fun onStart(platform: SHARE_MEDIA?) {
        }

        override fun onResult(platform: SHARE_MEDIA?) {
        }

        override fun onError(platform: SHARE_MEDIA?, t: Throwable?) {
        }

        override fun onCancel(platform: SHARE_MEDIA?) {
        }
    }
}
