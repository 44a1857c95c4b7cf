/*
 * Shows one news article in a WebView fed through a Sonic session, with a bottom bar for like,
 * collect, share and comment, and a paged comment list under the page. onCreate builds the page
 * URL and the share URL from the "id" extra, binds the session to the WebView, installs the
 * clients and listeners, then starts the load. Only when onPageFinished sees the main URL finish
 * without a recorded error does it load the banner, the native ad, the first comment page and the
 * like/collect state. Like and collect requests change isLike, isCollect and their icons only when
 * the server answers code 200 with ok. Comment paging shares currentPage and totalCount:
 * selectNewsComment advances them on success and the "refresh" broadcast resets the page to 1.
 */
package com.tellerel.flnews.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.appcompat.widget.Toolbar
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import web.sonic.client.SonicSessionClientImpl

import com.billy.android.swipe.SmartSwipe
import com.billy.android.swipe.SmartSwipeWrapper
import com.billy.android.swipe.SwipeConsumer
import com.billy.android.swipe.listener.SimpleSwipeListener
import com.blankj.utilcode.util.ToastUtils
import com.tellerel.flnews.R
import com.tellerel.flnews.SportsApplication
import com.tellerel.flnews.activity.adapter.NewsCommentAdapter
import com.tellerel.flnews.activity.comment.CommDialogPresenter
import com.tellerel.flnews.activity.comment.ICommDialogView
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
import com.tellerel.flnews.model.ResponseNewsDetailBean
import com.tellerel.flnews.model.UserBean
import com.tellerel.flnews.net.HttpManager
import com.tellerel.flnews.net.ResultCallback
import com.tellerel.flnews.sonic.SonicRuntimeImpl
import com.tellerel.flnews.utils.CommentBottomSheetDialog
import com.tellerel.flnews.utils.LoadingView
import com.tellerel.flnews.utils.W16H9ImageView
import com.tellerel.flnews.utils.logE
import com.tellerel.flnews.utils.ClickThrottle
import com.tellerel.flnews.utils.SPUtils
import com.tellerel.flnews.utils.PackageChecker
import com.tellerel.flnews.utils.ScreenUtils
import com.tellerel.flnews.utils.ImageLoader
import com.tellerel.flnews.utils.NetworkUtils
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.VideoController
import com.google.android.gms.ads.formats.MediaView
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import com.gyf.immersionbar.ImmersionBar
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import com.tencent.sonic.sdk.SonicConfig
import com.tencent.sonic.sdk.SonicEngine
import com.tencent.sonic.sdk.SonicSession
import com.tencent.sonic.sdk.SonicSessionConfig
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb

import okhttp3.Request

/**
 * Needs two intent extras: "id", which goes into both URLs and every request body, and "news", a
 * JSON NewsBean that onCreate parses with !!, so a missing "news" extra throws during creation.
 */
class WebNewsDetailActivity5 : AppCompatActivity() {
    /**
     * Mirrors the server's like state for this article. addLike and getSelectNewsDetail set it
     * true, cancelLike sets it false, and the like button reads it to choose which request to
     * send.
     */
    private var isLike: Boolean = false
    /**
     * Mirrors the server's collect state. addCollect and getSelectNewsDetail set it true,
     * cancelCollect sets it false, and the collect button reads it to choose between add and
     * cancel.
     */
    private var isCollect: Boolean = false
    /**
     * Read lazily from the "id" extra. Its first use is when onCreate builds url, so it is always
     * read while the launching intent is present.
     */
    private val id: String by lazy {
        intent.getStringExtra("id")
    }
    /**
     * All four callbacks are empty, so a share's start, success, failure or cancel is neither
     * shown to the user nor acted on.
     */
    private val shareListener = object : UMShareListener {
        override fun onStart(platform: SHARE_MEDIA?) {
        }

        override fun onResult(platform: SHARE_MEDIA?) {
        }

        override fun onError(platform: SHARE_MEDIA?, throwable: Throwable?) {
        }

        override fun onCancel(platform: SHARE_MEDIA?) {
        }
    }
    /**
     * Built anew on each comment-button tap by a logged-in user. CommDialogClass forwards its
     * calls here through ?., so before the first tap those calls do nothing.
     */
    var mCommPresenter: CommDialogPresenter? = null
    private var adapter: NewsCommentAdapter? = null
    /**
     * The next comment page to request. It starts at 1, goes up by one after each successful
     * comment response, and RefreshBroadcast puts it back to 1.
     */
    private var currentPage = 1
    /**
     * Total comment count reported with the most recent page-1 response. onLoadMore compares the
     * adapter's row count with it to decide whether more pages exist.
     */
    private var totalCount = 0
    /**
     * Handed to the adapter when it is built. Each comment response then reassigns this field to
     * the page just received, while the adapter's own data holds the accumulated rows.
     */
    var items: MutableList<NewsCommentDataBean> = ArrayList()
    /**
     * Makes sure the count header is added to the adapter at most once, even when page 1 is
     * fetched again after a refresh broadcast.
     */
    private var isAddHeaderView = false
    /**
     * Header row inflated in onCreate that shows the total comment count. It is attached on the
     * first non-empty page-1 response.
     */
    var conmentTagView: View? = null
    private var sonicSession: SonicSession? = null
    /**
     * Footer for the refresh layout, created in onCreate. It switches between showLoading and
     * showNoMoreData according to how many comments the last page returned.
     */
    var loadingView: LoadingView? = null
    /**
     * Link handed to the share SDK by setWeb. It is built from the same id as url but on a
     * different host.
     */
    var shareUrl: String? = null
    private var newsBean: NewsBean? = null
    /**
     * Registered in onCreate for the "refresh" action and unregistered in onDestroy.
     */
    private val refreshBroadcast = RefreshBroadcast()

    /**
     * The native ad now on screen. It is kept so it can be destroyed when a newer ad replaces it
     * and again in onDestroy.
     */
    var currentNativeAd: UnifiedNativeAd? = null
    /**
     * Rebuilt by every setWeb call, so it always matches the current newsBean.
     */
    var thumb: UMImage? = null
    /**
     * Main page URL. onPageFinished and onReceivedError compare against it, so only the main
     * document, and not subresources, decides whether the load failed.
     */
    var url = ""
    /**
     * Set by RefreshBroadcast and cleared by the next page-1 response that contains comments.
     */
    var isBroadRefresh = false

    /**
     * Sends the un-like request with the user id from the stored "user" JSON, or an empty id when
     * logged out. The icon and isLike go back only when the server answers 200 with ok. The like
     * button calls this only for a logged-in user.
     */
    private fun cancelLike() {
        var requestBean: RequestLike
        if (SportsApplication.isLoggedIn()) {
            val userJson =
                SPUtils.get(this, "user", "").toString()
            val userBean =
                Gson().fromJson(userJson, UserBean::class.java)
            requestBean =
                RequestLike(
                    1,
                    id,
                    userBean.id
                )
        } else {
            requestBean =
                RequestLike(
                    1,
                    id,
                    ""
                )
        }
        HttpManager.postJsonAsync(
            "https://api.sportsnews.example/sport-api/news/cancelLike",
            Gson().toJson(requestBean),
            object : ResultCallback<BaseData>() {
                override fun onError(
                    request: Request,
                    exception: Exception
                ) {
                    logE(exception)
                }

                // response.data is treated as JSON text: it is cast to String and parsed a second
                // time into ResponseDataBean. A non-200 code is shown as a bare toast of the
                // number, and ok == false shows the server's msg.
                override fun onResponse(response: BaseData) {
                    logE(response.data)
                    if (response.code == 200) {
                        val result =
                            Gson().fromJson(
                                response.data as String,
                                ResponseDataBean::class.java
                            )
                        if (result.ok) {
                            findViewById<ImageView>(R.id.like_good_img).setImageResource(
                                R.mipmap.like_small
                            )
                            isLike = false
                        } else {
                            ToastUtils.showShort(result.msg.toString())
                        }
                    } else {
                        ToastUtils.showShort(response.code.toString())
                    }
                }
            })
    }

    /**
     * On success the inflated ad layout is filled and replaces whatever ad_frame held, so a
     * repeated load swaps the ad instead of stacking a second one. On failure a toast shows the
     * error code.
     */
    private fun loadGoogleAd() {
        var adLoader = AdLoader.Builder(this, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX")

        adLoader.forUnifiedNativeAd { unifiedNativeAd ->
            val adView = layoutInflater
                .inflate(R.layout.news_detail_ad_unified, null) as UnifiedNativeAdView
            populateUnifiedNativeAdView(unifiedNativeAd, adView)
            findViewById<FrameLayout>(R.id.ad_frame).removeAllViews()
            findViewById<FrameLayout>(R.id.ad_frame).addView(adView)
        }

        // The listener is attached to the same builder, which is then built and asked for one ad
        // with a default AdRequest.
        adLoader.withAdListener(object : AdListener() {
            override fun onAdFailedToLoad(errorCode: Int) {
                Toast.makeText(
                    this@WebNewsDetailActivity5,
                    "Failed to load native ad: $errorCode",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }).build().loadAd(AdRequest.Builder().build())
    }

    /**
     * Loads a fixed banner image through the application context and reveals the adver_tag label.
     * Tapping the banner opens AdvertiseWebViewActivity with a fixed "url" extra. It runs after
     * every successful main-page load, so the click listener is set again each time.
     */
    private fun setAdvertisement() {
        ImageLoader.with(
            SportsApplication.app.applicationContext
        ).load("https://www.sportsnews.example/news/details/images/details.jpg")
            .centerCrop().into(findViewById<W16H9ImageView>(R.id.meetBallAdver))
        findViewById<W16H9ImageView>(R.id.meetBallAdver).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                startActivity(
                    Intent().setClass(
                        this@WebNewsDetailActivity5,
                        AdvertiseWebViewActivity::class.java
                    )
                        .putExtra(
                            "url",
                            "https://www.sportsnews.example/news/details/index.html"
                        )
                )
            }
        })
        val adverText = findViewById<AppCompatTextView>(R.id.adver_tag)
        adverText.visibility = View.VISIBLE
    }


    /**
     * Runs after every page-1 comment response. It turns on auto load-more, keeps pull-to-refresh
     * off, installs loadingView as the footer and attaches the load-more listener.
     */
    private fun setRefreshlayout() {
        findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.setAutoLoadMore(true)
        // 禁用顶部刷新
        findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.setEnableRefresh(false)
        findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.setBottomView(loadingView)
        findViewById<TwinklingRefreshLayout>(R.id.refreshLayout).setOnRefreshListener(
            object : RefreshListenerAdapter() {
                override fun onLoadMore(refreshLayout: TwinklingRefreshLayout?) {
                    super.onLoadMore(refreshLayout)
                    // The row count comes from the adapter's accumulated data and not from items.
                    // Example with totalCount 23 and pages of 10: after pages 1 and 2 the size is
                    // 20, which is below 23, so page 3 is requested. Once page 3 brings the size
                    // to 23, the next load-more shows "no more".
                    val size =
                        adapter?.data?.size!!
                    if (size >= totalCount) {
                        loadingView?.showNoMoreData()
                        refreshLayout?.finishLoadmore()
                    } else {
                        // currentPage was already advanced by the last successful response, so
                        // this asks for the page after the ones already shown.
                        selectNewsComment(currentPage)
                    }
                }
            })
    }

    /**
     * Builds the share card for shareUrl. The thumbnail is the first coverImg URL if coverImg
     * exists; otherwise the first backImg URL if backImg exists; otherwise the launcher icon. The
     * description is the summary cut to 50 characters, or the title when the summary is null or
     * empty, and the title is the article title.
     */
    private fun setWeb(): UMWeb {
        // Initial Web
        val web = UMWeb(shareUrl)

        // Only a null coverImg moves on to backImg. A coverImg whose first URL is missing or empty
        // goes straight to the launcher icon without looking at backImg.
        if (newsBean?.coverImg != null) {
            val coverImgUrl =
                newsBean?.coverImg?.content?.getOrNull(0)?.url
            if (!coverImgUrl.isNullOrEmpty()) {
                thumb = UMImage(
                    this,
                    newsBean?.coverImg?.content?.get(
                        0
                    )?.url
                )
            } else {
                thumb = UMImage(
                    this,
                    R.mipmap.launcher
                )
            }
        } else if (newsBean?.backImg != null) {
            val backImgUrl =
                newsBean?.backImg?.content?.getOrNull(0)?.url
            if (!backImgUrl.isNullOrEmpty()) {
                thumb = UMImage(
                    this,
                    newsBean?.backImg?.content?.get(
                        0
                    )?.url
                )
            } else {
                thumb = UMImage(
                    this,
                    R.mipmap.launcher
                )
            }
        } else {
            thumb = UMImage(
                this,
                R.mipmap.launcher
            )
        }
        //设置缩略图
        web.setThumb(thumb)

        //网页描述
        if (newsBean?.summary != null && newsBean!!.summary!!.isNotEmpty()) {
            // Examples: an 80-character summary gives its first 50 characters, a summary of
            // exactly 50 is kept whole by substring(0, 50), and a 30-character summary is used as
            // it is.
            if (newsBean?.summary?.length!! >= 50) {
                web.setDescription(newsBean?.summary?.substring(0, 50))
            } else {
                web.setDescription(newsBean?.summary)
            }
        } else {
            web.setDescription(newsBean?.title)
        }

        // 设置网页标题
        web.setTitle(newsBean?.title)
        return web
    }

    /**
     * The callback lives in one static slot shared by every instance of this activity. Each
     * registerCommentCountCallback call overwrites the previous holder.
     */
    companion object {
        var commentCountCallback: CommentCountRefresh? = null

        fun registerCommentCountCallback(commentCountRefresh: CommentCountRefresh) {
            commentCountCallback = commentCountRefresh
        }
    }

    /**
     * Each of the four entries checks that its target package is installed, and only then
     * dismisses the sheet and calls sharePlatform with a freshly built UMWeb and a code from 1 to
     * 4. A missing package shows a toast and leaves the sheet open. The Material bottom-sheet
     * container is made transparent so the inflated layout's own background shows.
     */
    private fun showShareDialog() {
        val dialog = BottomSheetDialog(this)
        val view = LayoutInflater.from(this).inflate(R.layout.share_bottom_sheet, null)
        val circleLayout = view.findViewById<LinearLayoutCompat>(R.id.share_wxcircle)
        val wechatLayout = view.findViewById<LinearLayoutCompat>(R.id.share_wx)
        val sinaLayout = view.findViewById<LinearLayoutCompat>(R.id.share_sina)
        val qqLayout = view.findViewById<LinearLayoutCompat>(R.id.share_qq)
        val dismissIcon = view.findViewById<TextView>(R.id.share_dialog_dismiss)

        // Code 1, which sharePlatform sends to SHARE_MEDIA.WEIXIN after checking "com.tencent.mm".
        wechatLayout.setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(p0: View?) {
                if (PackageChecker.getInstance()
                        .isPackageInstalled(this@WebNewsDetailActivity5, "com.tencent.mm")
                ) {
                    dialog.dismiss()
                    sharePlatform(
                        setWeb(),
                        1
                    )
                } else ToastUtils.showShort(
                    "无当前应用"
                )

            }
        })
        // Code 2, which sharePlatform sends to SHARE_MEDIA.WEIXIN_CIRCLE. It checks the same
        // package as code 1.
        circleLayout.setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(p0: View?) {
                if (PackageChecker.getInstance()
                        .isPackageInstalled(this@WebNewsDetailActivity5, "com.tencent.mm")
                ) {
                    dialog.dismiss()
                    sharePlatform(
                        setWeb(),
                        2
                    )
                } else ToastUtils.showShort(
                    "无当前应用"
                )
            }
        })
        // Despite the view id, this entry checks "com.facebook.katana" and passes code 3, which
        // sharePlatform maps to SHARE_MEDIA.FACEBOOK.
        sinaLayout.setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(p0: View?) {
                if (PackageChecker.getInstance()
                        .isPackageInstalled(this@WebNewsDetailActivity5, "com.facebook.katana")
                ) {
                    dialog.dismiss()
                    sharePlatform(
                        setWeb(),
                        3
                    )
                } else ToastUtils.showShort(
                    "无当前应用"
                )
            }
        })
        // Code 4, which sharePlatform maps to SHARE_MEDIA.QQ after checking
        // "com.tencent.mobileqq".
        qqLayout.setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(p0: View?) {
                if (PackageChecker.getInstance()
                        .isPackageInstalled(this@WebNewsDetailActivity5, "com.tencent.mobileqq")
                ) {
                    dialog.dismiss()
                    sharePlatform(
                        setWeb(),
                        4
                    )
                } else ToastUtils.showShort(
                    "无当前应用"
                )
            }
        })
        dismissIcon.setOnClickListener {
            dialog.dismiss()
        }
        dialog.setContentView(view)
        val mBottomSheetBehavior =
            dialog.window?.findViewById<FrameLayout>(R.id.design_bottom_sheet)
        mBottomSheetBehavior?.setBackgroundResource(R.color.transparent)
        dialog.show()
    }

    /**
     * Passes results on to UMShareAPI so the share SDK receives the answers from the screens it
     * opened.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }

    /**
     * The order of steps matters. url must exist before the Sonic session is created for it. The
     * session is bound only after setContentView, because it needs the WebView. Loading starts
     * only after the WebViewClient is installed, so that interception and the finish/error hooks
     * see the first request.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The id goes into both the page URL loaded here and the public share link.
        url = "https://api.sportsnews.example/sport-api/news.html?id=${id}"
        shareUrl =
            "https://news.sportsnews.example/news?id=${id}"
        // Local-server support is switched on for the session. If the engine returns a null
        // session, the code below skips binding and falls back to a plain loadUrl.
        val sessionConfigBuilder = SonicSessionConfig.Builder()
        sessionConfigBuilder.setSupportLocalServer(true)
        val sessionConfig = sessionConfigBuilder.build()
        sonicSession = SonicEngine.createInstance(SonicRuntimeImpl(this), SonicConfig.Builder().build())
            .createSession(url, sessionConfig)

        setContentView(R.layout.news_detail_web_layout5)
        // Initialization finishes asynchronously and only logs. The ads themselves are requested
        // later from onPageFinished.
        MobileAds.initialize(this) {
            logE("advertise init!")
        }
        // 沉浸式状态栏
        ImmersionBar
            .with(this)
            .titleBarMarginTop(R.id.toolbar)
            .statusBarDarkFont(true)
            .init()
        // A missing "news" extra throws here. The parsed bean supplies the toolbar title now and
        // the share card later.
        val get = CommonConfig.fromJson(
            intent.getStringExtra("news")!!,
            NewsBean::class.java
        )
        newsBean = get
        // Register Broadcast for refresh recycler_view
        registerReceiver(refreshBroadcast, IntentFilter("refresh"))
        val TITLE = findViewById<TextView>(R.id.navi_title)
        TITLE.text = newsBean?.title
        // Wraps the WebView so the Sonic session can push its content into it and feed it
        // resources.
        if (sonicSession != null) {
            sonicSession?.bindClient(
                SonicSessionClientImpl(
                    findViewById<WebView>(
                        R.id.web
                    )!!
                )
            )
        }
        // The adapter receives the current items list. From then on, paging appends to the
        // adapter's data and not to this field.
        adapter =
            NewsCommentAdapter(
                this,
                items
            )

        // Scripts and web storage are enabled for the article page. Password and form saving are
        // off. A wide viewport with overview mode fits the page to the screen width, and zoom is
        // disabled.
        findViewById<WebView>(R.id.web)?.settings?.javaScriptEnabled =
            true
        findViewById<WebView>(R.id.web)?.settings?.databaseEnabled = true
        findViewById<WebView>(R.id.web)?.settings?.domStorageEnabled = true
        findViewById<WebView>(R.id.web)?.settings?.setAppCacheEnabled(true)
        findViewById<WebView>(R.id.web)?.settings?.savePassword = false
        findViewById<WebView>(R.id.web)?.settings?.saveFormData = false
        findViewById<WebView>(R.id.web)?.settings?.useWideViewPort = true
        findViewById<WebView>(R.id.web)?.settings?.loadWithOverviewMode =
            true
        findViewById<WebView>(R.id.web)?.settings?.javaScriptCanOpenWindowsAutomatically =
            true
        findViewById<WebView>(R.id.web)?.settings?.allowFileAccess = true
        findViewById<WebView>(R.id.web)?.settings?.setSupportZoom(false)
        // The default user agent is kept, and a suffix containing the package name is appended to
        // it.
        findViewById<WebView>(R.id.web)?.settings?.userAgentString = findViewById<WebView>(R.id.web)
            ?.settings?.userAgentString + ";com.tellerel.flnews}"
        // Removes any JavaScript interface registered under this name from the WebView.
        findViewById<WebView>(R.id.web)?.removeJavascriptInterface("searchBoxJavaBridge_")
        // Local flag captured by both the WebViewClient and the refresh button listener. An error
        // on the main URL sets it, and the refresh button clears it before reloading.
        var isLoadFailed = false
        findViewById<WebView>(R.id.web)?.webViewClient = object : WebViewClient() {
            override fun onPageCommitVisible(view: WebView?, url: String?) {
                super.onPageCommitVisible(view, url)
            }

            // Sonic is told about every finished page, but only the exact main URL triggers the
            // rest. On failure the comment area is hidden and the overlay with the refresh button
            // is shown. On success the overlay is hidden and the banner, native ad, current
            // comment page and like/collect state are loaded.
            override fun onPageFinished(webview: WebView, pageUrl: String) {
                super.onPageFinished(webview, pageUrl)
                sonicSession?.sessionClient?.pageFinish(pageUrl)
                if (pageUrl == url) {
                    if (isLoadFailed) {
                        findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.visibility =
                            View.GONE
                        findViewById<FrameLayout>(R.id.loading)?.visibility = View.VISIBLE
                        findViewById<TextView>(R.id.refresh)?.visibility = View.VISIBLE
                    } else {
                        findViewById<FrameLayout>(R.id.loading)?.visibility = View.GONE
                        setAdvertisement()
                        loadGoogleAd()
                        selectNewsComment(currentPage)
                        getSelectNewsDetail()
                    }
                }
            }

            // Only an error on the main document marks the load as failed. Errors on images,
            // scripts or other subresources are ignored here.
            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                super.onReceivedError(view, request, error)
                if (request?.url.toString() == url) {
                    isLoadFailed = true
                }
            }

            // The request-based variant passes the URL to the String variant, so both WebView
            // entry points go through the Sonic session.
            override fun shouldInterceptRequest(
                view: WebView?,
                request: WebResourceRequest?
            ): WebResourceResponse? {
                return shouldInterceptRequest(view, request?.url.toString())
            }

            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                return shouldOverrideUrlLoading(view, request?.url.toString())
            }

            // The Sonic client returns an Object. The safe cast gives null when there is no
            // session or no Sonic response, and the WebView then fetches the resource itself.
            override fun shouldInterceptRequest(
                view: WebView?,
                url: String?
            ): WebResourceResponse? {
                return sonicSession?.sessionClient?.requestResource(url) as? WebResourceResponse
            }

            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                val uri = Uri.parse(url)
                if (uri != null && "js" == uri.scheme && "jstojava" == uri.authority) {
                    return true
                }
                if (uri.scheme == "mailto") {
                    try {
                        val intent = Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse(url)
                        )
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        startActivity(intent)
                    } catch (t: Throwable) {
                    }
                    return true
                }
                return super.shouldOverrideUrlLoading(view, url)
            }
        }


        // A plain WebChromeClient that overrides nothing.
        findViewById<WebView>(R.id.web)?.webChromeClient = object : WebChromeClient() {
        }

        // With a session, clientReady lets Sonic start delivering the page. Without one, the
        // WebView loads url directly.
        if (sonicSession != null) {
            sonicSession?.sessionClient?.clientReady()
        } else {
            findViewById<WebView>(R.id.web)?.loadUrl(url)
        }

        // There are two back buttons. back_finish1 is the floating one that the scroll listener
        // shows only while the toolbar is transparent.
        findViewById<ImageView>(R.id.back_finish).setOnClickListener {
            finish()
        }
        findViewById<ImageView>(R.id.back_finish1).setOnClickListener {
            finish()
        }
        // Collect News
        findViewById<FrameLayout>(R.id.collect).setOnClickListener {
            // The network check comes first. The login check happens inside addCollect and
            // cancelCollect, which open LoginActivity when the user is logged out.
            if (NetworkUtils.isNetworkAvailable(this)) {
                if (isCollect) {
                    cancelCollect()
                } else {
                    addCollect()
                }
            } else {
                ToastUtils.showShort("网络不给力")
            }
        }
        // Checks the network, then login; a logged-out user is sent to LoginActivity. Otherwise it
        // toggles according to isLike, so a second tap before the first response returns sends the
        // same request again.
        findViewById<FrameLayout>(R.id.like_good).setOnClickListener {
            if (NetworkUtils.isNetworkAvailable(this)) {
                if (SportsApplication.isLoggedIn()) {
                    if (isLike) cancelLike() else addLike()
                } else {
                    startActivity(
                        Intent().setClass(
                            this,
                            LoginActivity::class.java
                        )
                    )
                }
            } else {
                ToastUtils.showShort("网络不给力")
            }
        }

        findViewById<ImageView>(R.id.share_news).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(p0: View?) {
                // The tap is ignored whenever ClickThrottle.isClickAllowed() returns false.
                if (!ClickThrottle.isClickAllowed()) return
                showShareDialog()
            }
        })

        //发表评论
        findViewById<TextView>(R.id.news_comment).setOnClickListener {
            // The presenter is created before showCommDialog is called. The dialog view forwards
            // to mCommPresenter, so the other order would open nothing. The presenter gets the
            // news id, the stored user id and the value 1.
            if (!ClickThrottle.isClickAllowed()) return@setOnClickListener
            if (SportsApplication.isLoggedIn()) {
                val userJson =
                    SPUtils.get(this, "user", "").toString()
                val userBean =
                    Gson().fromJson(
                        userJson,
                        UserBean::class.java
                    )
                mCommPresenter = CommDialogPresenter(
                    this,
                    mCommDialogView,
                    id,
                    userBean.id,
                    1
                )
                if (mCommDialogView != null) mCommDialogView!!.showCommDialog()
            } else {
                startActivity(
                    Intent().setClass(
                        this,
                        LoginActivity::class.java
                    )
                )
            }

        }
        //获取评论列表
        conmentTagView = layoutInflater.inflate(
            R.layout.news_comment_type_tag,
            findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup,
            false
        )
        // The list sits inside a NestedScrollView, so its own nested scrolling is off and the
        // outer view does the scrolling. Auto-measure lets the list take its full content height.
        findViewById<RecyclerView>(R.id.recyclerView)?.apply {
            val linearLayoutManager = LinearLayoutManager(this@WebNewsDetailActivity5)
            linearLayoutManager.setSmoothScrollbarEnabled(true)
            linearLayoutManager.setAutoMeasureEnabled(true)
            layoutManager = linearLayoutManager
            itemAnimator = DefaultItemAnimator()
            adapter = this@WebNewsDetailActivity5.adapter
            setNestedScrollingEnabled(false)
        }
        // Load-more starts disabled and setRefreshlayout reconfigures it after the first comment
        // page arrives. Pull-to-refresh stays off throughout.
        findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.setEnableRefresh(false)
        findViewById<TwinklingRefreshLayout>(R.id.refreshLayout).setAutoLoadMore(false)
        findViewById<TwinklingRefreshLayout>(R.id.refreshLayout).setEnableLoadmore(false)
        // Created here, before any comment request can return, so setRefreshlayout and the footer
        // updates in selectNewsComment have a view to use.
        loadingView =
            LoadingView(this)

        // Clears the failure flag, reloads the main URL and brings the comment area and loading
        // overlay back. onPageFinished then decides again between the failure view and the
        // content.
        findViewById<TextView>(R.id.refresh).setOnClickListener {
            isLoadFailed = false
            findViewById<WebView>(R.id.web).loadUrl(url)
            findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.visibility = View.VISIBLE
            findViewById<FrameLayout>(R.id.loading)?.visibility = View.VISIBLE
            findViewById<TextView>(R.id.refresh)?.visibility = View.GONE
        }
        findViewById<NestedScrollView>(R.id.mNestView).setOnScrollChangeListener(object :
            NestedScrollView.OnScrollChangeListener {
            override fun onScrollChange(
                v: NestedScrollView?,
                scrollX: Int,
                scrollY: Int,
                oldScrollX: Int,
                oldScrollY: Int
            ) {
                // Above 180 px of scroll the toolbar becomes opaque and the floating back button
                // hides; at 180 or less it is the reverse. For example, scrollY 181 shows the
                // toolbar and scrollY 180 hides it.
                if (scrollY > 180) {
                    findViewById<Toolbar>(R.id.toolbar).alpha = 1f
                    val backFinish1 = findViewById<ImageView>(R.id.back_finish1)
                    backFinish1.visibility = View.GONE
                } else {
                    findViewById<Toolbar>(R.id.toolbar).alpha = 0f
                    val backFinish1 = findViewById<ImageView>(R.id.back_finish1)
                    backFinish1.visibility = View.VISIBLE
                }
            }
        })
        // Adds a left-edge sliding-back gesture. When the swipe opens fully, the activity
        // finishes.
        SmartSwipe.wrap(this)
            .addConsumer(com.billy.android.swipe.consumer.ActivitySlidingBackConsumer(this))
            .enableLeft()
            .addListener(object : SimpleSwipeListener() {
                override fun onSwipeOpened(
                    swipeWrapper: SmartSwipeWrapper?,
                    swipeConsumer: SwipeConsumer?,
                    direction: Int
                ) {
                    finish()
                }
            })
    }

    /**
     * Tears down the Sonic session, the current native ad, the "refresh" receiver and the share
     * SDK.
     */
    override fun onDestroy() {
        if (null != sonicSession) {
            sonicSession?.destroy()
            sonicSession = null
        }
        currentNativeAd?.destroy()
        super.onDestroy()
        unregisterReceiver(refreshBroadcast)
        UMShareAPI.get(this).release()
    }


    /**
     * Requires login; a logged-out user is sent to LoginActivity and no request is made. Only a
     * 200 answer with ok restores the unsaved icon and clears isCollect; anything else leaves the
     * state as it was and shows a toast.
     */
    private fun cancelCollect() {
        if (SportsApplication.isLoggedIn()) {
            val userJson =
                SPUtils.get(this, "user", "").toString()
            val userBean =
                Gson().fromJson(
                    userJson,
                    UserBean::class.java
                )
            val requestBody =
                RequestCollect(
                    id,
                    userBean.id
                )
            HttpManager.postJsonAsync(
                "https://api.sportsnews.example/sport-api/news/cancelCollect",
                Gson().toJson(requestBody),
                object : ResultCallback<BaseData>() {
                    override fun onError(request: Request, exception: Exception) {
                        logE(exception)
                    }

                    override fun onResponse(response: BaseData) {
                        logE(response.data)
                        if (response.code == 200) {
                            val result =
                                Gson().fromJson(
                                    response.data as String,
                                    ResponseDataBean::class.java
                                )
                            if (result.ok) {
                                findViewById<ImageView>(R.id.collect_img).setImageResource(R.mipmap.save)
                                isCollect = false
                            } else {
                                ToastUtils.showShort(result.msg.toString())
                            }
                        } else {
                            ToastUtils.showShort(response.code.toString())
                        }
                    }

                })
        } else {
            startActivity(
                Intent().setClass(
                    this,
                    LoginActivity::class.java
                )
            )
        }
    }

    /**
     * Mirror of cancelCollect against the addNewsCollect endpoint. On a 200 answer with ok it
     * shows the saved icon and sets isCollect.
     */
    private fun addCollect() {
        if (SportsApplication.isLoggedIn()) {
            val userJson =
                SPUtils.get(this, "user", "").toString()
            val userBean =
                Gson().fromJson(
                    userJson,
                    UserBean::class.java
                )
            val requestBody =
                RequestCollect(
                    id,
                    userBean.id
                )
            HttpManager.postJsonAsync(
                "https://api.sportsnews.example/sport-api/news/addNewsCollect",
                Gson().toJson(requestBody),
                object : ResultCallback<BaseData>() {
                    override fun onError(request: Request, exception: Exception) {
                        logE(exception)
                    }

                    override fun onResponse(response: BaseData) {
                        logE(response.data)
                        if (response.code == 200) {
                            val result =
                                Gson().fromJson(
                                    response.data as String,
                                    ResponseDataBean::class.java
                                )
                            if (result.ok) {
                                findViewById<ImageView>(R.id.collect_img).setImageResource(R.mipmap.saved)
                                isCollect = true
                            } else {
                                ToastUtils.showShort(result.msg.toString())
                            }
                        } else {
                            ToastUtils.showShort(response.code.toString())
                        }
                    }
                })
        } else {
            startActivity(
                Intent().setClass(
                    this,
                    LoginActivity::class.java
                )
            )
        }
    }

    /**
     * Same request body as cancelLike, sent to addNewsLike. Only a 200 answer with ok shows the
     * liked icon and sets isLike.
     */
    private fun addLike() {
        var requestBean: RequestLike
        if (SportsApplication.isLoggedIn()) {
            val userJson =
                SPUtils.get(this, "user", "").toString()
            val userBean =
                Gson().fromJson(
                    userJson,
                    UserBean::class.java
                )
            requestBean =
                RequestLike(
                    1,
                    id,
                    userBean.id
                )
        } else {
            requestBean =
                RequestLike(
                    1,
                    id,
                    ""
                )
        }
        HttpManager.postJsonAsync(
            "https://api.sportsnews.example/sport-api/news/addNewsLike",
            Gson().toJson(requestBean),
            object : ResultCallback<BaseData>() {
                override fun onError(request: Request, exception: Exception) {
                    logE(exception)
                }

                override fun onResponse(response: BaseData) {
                    logE(response.data)
                    if (response.code == 200) {
                        val result =
                            Gson().fromJson(
                                response.data as String,
                                ResponseDataBean::class.java
                            )
                        if (result.ok) {
                            findViewById<ImageView>(R.id.like_good_img).setImageResource(
                                R.mipmap.liked_small
                            )
                            isLike = true
                        } else {
                            ToastUtils.showShort(result.msg.toString())
                        }
                    } else {
                        ToastUtils.showShort(response.code.toString())
                    }
                }
            })
    }

    /**
     * Fetches the article's detail for the current user, or with an empty user id when logged out.
     * The collect and like flags are only ever raised here, so a false from the server leaves
     * earlier local state unchanged. Non-200 codes and ok == false become toasts.
     */
    fun getSelectNewsDetail() {
        var requestBean: RequestNewsDetail
        if (SportsApplication.isLoggedIn()) {
            val userJson =
                SPUtils.get(this, "user", "") as String
            val userBean =
                Gson().fromJson(
                    userJson,
                    UserBean::class.java
                )
            requestBean =
                RequestNewsDetail(
                    id,
                    userBean.id
                )
        } else {
            requestBean =
                RequestNewsDetail(
                    id,
                    ""
                )
        }
        HttpManager.postJsonAsync(
            "https://api.sportsnews.example/sport-api/news/selectNewsDetail",
            Gson().toJson(requestBean),
            object : ResultCallback<BaseData>() {
                override fun onError(request: Request, exception: Exception) {
                    logE(exception)
                }

                override fun onResponse(response: BaseData) {
                    if (response.code == 200) {
                        val result =
                            Gson().fromJson(
                                response.data as String,
                                ResponseNewsDetailBean::class.java
                            )
                        if (result.ok) {
                            // The HTML body is only logged. The visible article comes from the
                            // WebView load.
                            logE(result.data.contentHtml)
                            if (result.data.collect) {
                                findViewById<ImageView>(R.id.collect_img).setImageResource(R.mipmap.saved)
                                isCollect = true
                            }
                            if (result.data.like) {
                                findViewById<ImageView>(R.id.like_good_img).setImageResource(
                                    R.mipmap.liked_small
                                )
                                isLike = true
                            }
                        } else {
                            ToastUtils.showShort(result.msg.toString())
                        }
                    } else {
                        ToastUtils.showShort(response.code.toString())
                    }
                }
            })
    }

    /**
     * Requests a page of 10 comments. Every caller passes currentPage, and the response code
     * branches on currentPage. Trace with count 23: page 1 returns 10, the adapter is cleared, the
     * header reads 23, the footer shows loading and currentPage becomes 2. Page 2 returns 10 and
     * currentPage becomes 3. Page 3 returns 3, which is below 10, so "no more" shows and
     * currentPage becomes 4.
     */
    fun selectNewsComment(page: Int) {
        var requestBean: RequestCommentPageBean
        if (SportsApplication.isLoggedIn()) {
            val userJson =
                SPUtils.get(this, "user", "") as String
            val userBean =
                Gson().fromJson(
                    userJson,
                    UserBean::class.java
                )
            requestBean =
                RequestCommentPageBean(
                    id,
                    userBean.id,
                    10,
                    page
                )
        } else {
            requestBean =
                RequestCommentPageBean(
                    id,
                    "",
                    10,
                    page
                )
        }
        HttpManager.postJsonAsync(
            "https://api.sportsnews.example/sport-api/news/selectNewsComment",
            Gson().toJson(requestBean),
            object : ResultCallback<BaseData>() {
                override fun onError(request: Request, exception: Exception) {
                    logE(exception)
                    // The load-more spinner is stopped on network failure as well, so the footer
                    // does not hang.
                    findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.finishLoadmore()
                }

                override fun onResponse(response: BaseData) {
                    logE(response.data)
                    if (response.code == 200) {
                        val result =
                            Gson().fromJson(
                                response.data.toString(),
                                ResponseNewsCommentDataBean::class.java
                            )
                        // items now holds only the page just received. The adapter's data is what
                        // accumulates across pages.
                        items = result.data
                        if (currentPage == 1) {
                            // An empty first page still updates totalCount and clears old rows but
                            // adds no header. The header therefore appears only once there is at
                            // least one comment.
                            if (items.size == 0) {
                                totalCount = result.count
                                adapter?.data?.clear()
                            } else {
                                totalCount = result.count
                                adapter?.data?.clear()
                                if (isBroadRefresh) {
                                    isBroadRefresh = false
                                }
                                // The header and its count text are set only the first time. A
                                // later page-1 reload with a different count leaves the old number
                                // in the header.
                                if (!isAddHeaderView) {
                                    adapter?.addHeaderView(conmentTagView)
                                    isAddHeaderView = true
                                    conmentTagView?.findViewById<TextView>(R.id.sum_comment)?.text =
                                        "共" + totalCount + "条评论"
                                }
                            }
                        }
                        // Appends this page, after the page-1 branch above has cleared old rows
                        // when needed.
                        adapter?.addData(items)
                        if (currentPage == 1) {
                            setRefreshlayout()
                            findViewById<TwinklingRefreshLayout>(R.id.refreshLayout).finishLoadmore()
                            // Fewer than 10 rows means this was the last page. A full page of
                            // exactly 10 keeps the loading footer until onLoadMore finds size >=
                            // totalCount.
                            if (items.size < 10) {
                                loadingView?.showNoMoreData()
                            } else {
                                loadingView?.showLoading()
                            }
                        } else {
                            findViewById<TwinklingRefreshLayout>(R.id.refreshLayout).finishLoadmore()
                            if (items.size < 10) loadingView?.showNoMoreData()
                        }
                        // Advanced only on a 200 response, so a failed page is requested again on
                        // the next load-more.
                        currentPage += 1
                    } else {
                        findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.finishLoadmore()
                        ToastUtils.showShort(response.code.toString())
                    }
                }
            })
    }

    /**
     * Maps the codes from showShareDialog: 1 to WEIXIN, 2 to WEIXIN_CIRCLE, 3 to FACEBOOK and 4 to
     * QQ. Any other value does nothing. Each share reports to shareListener.
     */
    private fun sharePlatform(
        web: UMWeb,
        platform: Int
    ) {
        when (platform) {
            4 -> ShareAction(
                this
            ).withMedia(web)
                .setPlatform(SHARE_MEDIA.QQ)
                .setCallback(shareListener)
                .share()
            1 -> ShareAction(
                this
            ).withMedia(web)
                .setPlatform(SHARE_MEDIA.WEIXIN)
                .setCallback(shareListener)
                .share()
            3 -> ShareAction(
                this
            ).withMedia(web)
                .setPlatform(SHARE_MEDIA.FACEBOOK)
                .setCallback(shareListener)
                .share()
            2 -> ShareAction(
                this
            ).withMedia(web)
                .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                .setCallback(shareListener)
                .share()
        }
    }

    /**
     * Opens the comment sheet for one comment, passing its JSON and the article id. It also sets
     * commentBottomSheetDialog, which throws if read before the first call.
     */
    fun showFragment(bean: NewsCommentDataBean) {
        commentBottomSheetDialog =
            CommentBottomSheetDialog.newInstance(
                bean.toJson(),
                id
            )
        commentBottomSheetDialog.show(supportFragmentManager, "")
    }

    /**
     * lateinit, assigned only by showFragment.
     */
    lateinit var commentBottomSheetDialog: CommentBottomSheetDialog

    /**
     * Created with the activity. Its calls reach the presenter only after a comment tap has set
     * mCommPresenter.
     */
    var mCommDialogView: ICommDialogView? = CommDialogClass()

    /**
     * Any "refresh" broadcast marks the refresh, rewinds to page 1 and refetches it. The page-1
     * branch of the response then clears the adapter before adding the new rows.
     */
    inner class RefreshBroadcast : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            isBroadRefresh = true
            currentPage = 1
            selectNewsComment(currentPage)
        }
    }

    /**
     * Destroys the previous ad before keeping the new one, then binds each asset view and fills
     * it. The media view spans the screen width minus 12 dp on each side at 16:9. Example: a 1080
     * px screen at density 3 gives 36 px per side, so the view is 1008 px wide and 1008 * 9 / 16 =
     * 567 px high.
     */
    private fun populateUnifiedNativeAdView(
        nativeAd: UnifiedNativeAd,
        adView: UnifiedNativeAdView
    ) {
        currentNativeAd?.destroy()
        currentNativeAd = nativeAd

        adView.mediaView = (adView.findViewById(R.id.ad_media) as MediaView)
        adView.headlineView = adView.findViewById(R.id.ad_headline)
        adView.bodyView = adView.findViewById(R.id.ad_body)
        adView.callToActionView = adView.findViewById(R.id.ad_call_to_action)
        adView.iconView = adView.findViewById(R.id.ad_app_icon)
        adView.priceView = adView.findViewById(R.id.ad_price)
        adView.starRatingView = adView.findViewById(R.id.ad_stars)
        adView.storeView = adView.findViewById(R.id.ad_store)
        adView.advertiserView = adView.findViewById(R.id.ad_advertiser)

        // Headline and media content are set without a null check.
        (adView.headlineView as TextView).text = nativeAd.headline

        var screenWidth = ScreenUtils.getScreenWidth() - TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 12f,
            resources.displayMetrics
        ).toInt() * 2

        adView.mediaView.layoutParams =
            LinearLayout.LayoutParams(screenWidth, screenWidth * 9 / 16);
        adView.mediaView.setMediaContent(nativeAd.mediaContent)

        // Optional assets are hidden when missing.
        if (nativeAd.body == null) {
            // A missing body, call to action, price, store, rating or advertiser becomes INVISIBLE
            // and keeps its space. A missing icon alone becomes GONE and collapses its space.
            adView.bodyView.visibility = View.INVISIBLE
        } else {
            adView.bodyView.visibility = View.VISIBLE
            (adView.bodyView as TextView).text = nativeAd.body
        }

        if (nativeAd.callToAction == null) {
            adView.callToActionView.visibility = View.INVISIBLE
        } else {
            adView.callToActionView.visibility = View.VISIBLE
            (adView.callToActionView as Button).text = nativeAd.callToAction
        }

        if (nativeAd.icon == null) {
            adView.iconView.visibility = View.GONE
        } else {
            (adView.iconView as ImageView).setImageDrawable(
                nativeAd.icon.drawable
            )
            adView.iconView.visibility = View.VISIBLE
        }

        if (nativeAd.price == null) {
            adView.priceView.visibility = View.INVISIBLE
        } else {
            adView.priceView.visibility = View.VISIBLE
            (adView.priceView as TextView).text = nativeAd.price
        }

        if (nativeAd.store == null) {
            adView.storeView.visibility = View.INVISIBLE
        } else {
            adView.storeView.visibility = View.VISIBLE
            (adView.storeView as TextView).text = nativeAd.store
        }

        if (nativeAd.starRating == null) {
            adView.starRatingView.visibility = View.INVISIBLE
        } else {
            (adView.starRatingView as RatingBar).rating = nativeAd.starRating!!.toFloat()
            adView.starRatingView.visibility = View.VISIBLE
        }

        if (nativeAd.advertiser == null) {
            adView.advertiserView.visibility = View.INVISIBLE
        } else {
            (adView.advertiserView as TextView).text = nativeAd.advertiser
            adView.advertiserView.visibility = View.VISIBLE
        }

        // Registers the populated view with the native ad.
        adView.setNativeAd(nativeAd)

        // Get the video controller for the ad.
        val vc = nativeAd.videoController

        // Video callbacks are attached only when the ad has video. onVideoEnd does nothing beyond
        // the super call.
        if (vc.hasVideoContent()) {
            vc.videoLifecycleCallbacks = object : VideoController.VideoLifecycleCallbacks() {
                override fun onVideoEnd() {
                    super.onVideoEnd()
                }
            }
        }
    }

    /**
     * Listener type for the static commentCountCallback slot. The count is passed as a String.
     */
    interface CommentCountRefresh {
        fun onCountChanged(count: String)
    }

    /**
     * Each call goes to the presenter's method of the same name, so the comment button opens the
     * dialog.
     */
    inner class CommDialogClass : ICommDialogView {
        override fun dissmissCommDialog() {
            mCommPresenter?.dissmissCommDialog()
        }

        override fun showCommDialog() {
            mCommPresenter?.showCommDialog()
        }
    }
}
