/*
 * Shows one news article by loading its HTML page in a WebView, optionally through a Sonic session
 * that serves cached resources, and only after that page finishes without error fetches the
 * article detail and the first page of comments. The detail response sets the collect and like
 * icons and the local flags that decide whether the next tap adds or cancels. The comment response
 * fills a RecyclerView adapter and switches the TwinklingRefreshLayout into load-more mode, so
 * later pages come from onLoadMore. A broadcast with action "refresh" resets paging and reloads
 * page one. A share sheet builds a UMWeb from shareUrl and the fetched detail and hands it to the
 * Umeng share API.
 */
package com.tellerel.flnews.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.TextView

import androidx.appcompat.widget.LinearLayoutCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager

import web.sonic.client.SonicSessionClientImpl
import com.google.gson.Gson

import com.blankj.utilcode.util.ToastUtils
import com.tellerel.flnews.R
import com.tellerel.flnews.SportsApplication
import com.tellerel.flnews.activity.adapter.NewsCommentSchemeAdapter
import com.tellerel.flnews.activity.comment.CommDialogPresenter
import com.tellerel.flnews.activity.comment.ICommDialogView
import com.tellerel.flnews.base.BaseAppActivity
import com.tellerel.flnews.model.BaseData
import com.tellerel.flnews.model.DetailNews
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
import com.tellerel.flnews.utils.ClickThrottle
import com.tellerel.flnews.utils.CommentBottomSheetDialog
import com.tellerel.flnews.utils.LoadingView
import com.tellerel.flnews.utils.NetworkUtils
import com.tellerel.flnews.utils.PackageChecker
import com.tellerel.flnews.utils.SPUtils
import com.tellerel.flnews.utils.logE
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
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

import com.google.android.material.bottomsheet.BottomSheetDialog

import kotlinx.android.synthetic.main.news_detail_web_layout5.*

import okhttp3.Request

/**
 * Expects a string extra named "id"; every request body, both page URLs and the comment dialog use
 * it.
 */
class WebNewsDetailSchemeActivity : BaseAppActivity() {

    /**
     * Assigned only in showFragment; reading it before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var commentBottomSheetDialog: CommentBottomSheetDialog
    /**
     * Both flags start false and change only on a successful detail response or a successful
     * add/cancel call, so a tap before the detail arrives always takes the add branch.
     */
    private var liked = false
    private var collected = false
    /**
     * Created eagerly, but it only forwards to commPresenter, which stays null until the first
     * comment tap.
     */
    var commDialogView: ICommDialogView? = CommDialogViewImpl()
    var commPresenter: CommDialogPresenter? = null
    var url: String =""
    private var adapter: NewsCommentSchemeAdapter? = null
    /**
     * Next 1-based page to request; it is incremented after every successful comment response and
     * reset to 1 by RefreshBroadcast.
     */
    private var currentPage = 1
    /**
     * Server-side comment total, taken only from first-page responses and compared with the
     * adapter size in onLoadMore.
     */
    private var totalCount = 0
    /**
     * After the first response this holds only the most recently received page, because each
     * response replaces it; accumulated comments are read through adapter.getData().
     */
    var items: MutableList<NewsCommentDataBean> = mutableListOf<NewsCommentDataBean>()
    /**
     * Registered in onCreate and unregistered in onDestroy; it must stay the same instance for
     * unregisterReceiver to match.
     */
    val refreshBroadcast: RefreshBroadcast? = RefreshBroadcast()
    /**
     * Inflated once in onCreate and added to the adapter as a header on the first non-empty first
     * page that did not come from a broadcast.
     */
    var conmentTagView:View? = null
    private var sonicSession: SonicSession? = null
    var loadingView:LoadingView? =null
    var shareUrl: String? = null;
    private var newsBean:NewsBean? =null;
    private var detailNews:DetailNews? =null;
    var thumb: UMImage?=null;
    /**
     * Set only by RefreshBroadcast so the reloaded first page does not add the header a second
     * time; cleared only when that reload returns at least one comment.
     */
    var broadRefresh = false;
    private val shareListener = ShareListener()

    /**
     * Read lazily, so the first access in onCreate happens after the activity has its intent.
     */
    private val id: String by lazy { intent.getStringExtra("id") }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This exact string is compared with the URL that onPageFinished and onReceivedError
        // report, so changing its form would stop comments and details from ever loading.
        url = "https://api.sportsnews.example/sport-api/news.html?id="+id;
        shareUrl = "https://news.sportsnews.example/news?id="+id;
        var sonicSessionConfigBuilder = SonicSessionConfig.Builder();
        sonicSessionConfigBuilder.setSupportLocalServer(true)
        var sessionConfig = sonicSessionConfigBuilder.build();
        // When this leaves sonicSession null, the page is loaded directly by loadUrl further down
        // instead of through the session.
        sonicSession = SonicEngine.createInstance(SonicRuntimeImpl(this), SonicConfig.Builder().build()).createSession(url, sessionConfig);

        // Must run before any synthetic view such as web or refreshLayout is touched, since those
        // look up views in the content set here.
        setContentView(R.layout.news_detail_web_layout5)
        // Any broadcast with action "refresh" reloads the comment list through RefreshBroadcast.
        registerReceiver(refreshBroadcast, IntentFilter("refresh"));

        if (null != sonicSession) {
            // The client has to be bound before clientReady is called below, or the session has no
            // WebView to deliver the page to.
            sonicSession?.bindClient(SonicSessionClientImpl(web!!))
        }
        adapter = NewsCommentSchemeAdapter(this,items)
        web?.settings?.apply {
            javaScriptEnabled = true
            databaseEnabled = true
            domStorageEnabled = true
            setAppCacheEnabled(true)
            savePassword = false
            saveFormData = false
            useWideViewPort = true
            loadWithOverviewMode = true
            javaScriptCanOpenWindowsAutomatically = true
            allowFileAccess = true
            setSupportZoom(false)

            // Appends to the existing user agent instead of replacing it, so the default browser
            // identification is kept.
            userAgentString = userAgentString + ";com.tellerel.flnews}"
        }
        web?.removeJavascriptInterface("searchBoxJavaBridge_");
        // set when the main page fails to load
        var error:Boolean = false;
        // Only main-page events drive the UI here; sub-resource loads and errors are passed
        // through or ignored.
        web?.webViewClient = object : WebViewClient() {
            override fun onPageCommitVisible(view: WebView?, url: String?) {
                super.onPageCommitVisible(view, url)

            }
            // Fires again after every reload, so each successful finish of the main page sends
            // another detail and comment request.
            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                sonicSession?.sessionClient?.pageFinish(url);
                if(url.equals(this@WebNewsDetailSchemeActivity.url)){

                    // The error flag is captured by this client and by the refresh button below,
                    // which resets it before reloading.
                    if(error) {
                        refreshLayout?.visibility = View.GONE
                        loading?.visibility = View.VISIBLE
                        refresh?.visibility = View.VISIBLE
                    }
                    else
                    {
                        loading?.visibility = View.GONE
                        // Uses currentPage instead of a fixed 1, so a later reload after pages
                        // were fetched asks for the next page rather than the first.
                        selectNewsComment(currentPage)
                        fetchNewsDetail()
                    }
                }
            }

            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, resourceError: WebResourceError?) {
                super.onReceivedError(view, request, resourceError)
                // A null request gives the string "null", which never equals url, so only a
                // failure of the main page sets the flag.
                if(request?.url.toString().equals(this@WebNewsDetailSchemeActivity.url)){
                    error = true;
                }

            }

            // Both shouldInterceptRequest overloads end here; a WebResourceResponse from the Sonic
            // session is served as is, and null lets the WebView fetch the resource over the
            // network.
            override fun shouldInterceptRequest(view: WebView?, requestUrl: String?): WebResourceResponse? {
                var resp = sonicSession?.sessionClient?.requestResource(requestUrl);
                if(resp is WebResourceResponse){
                    return resp as WebResourceResponse;
                }
                return null;
            }

            override fun shouldOverrideUrlLoading(webView: WebView?, webResourceRequest: WebResourceRequest?): Boolean {

                return shouldOverrideUrlLoading(webView, webResourceRequest?.url.toString())
            }

            override fun shouldInterceptRequest(webView: WebView?, webResourceRequest: WebResourceRequest?): WebResourceResponse? {
                return shouldInterceptRequest(webView, webResourceRequest?.url.toString());
            }

            override  fun shouldOverrideUrlLoading( view: WebView?,  url: String?): Boolean {
                var url = url;
                //解决html中的跳转
                val uri = Uri.parse(url)
                if (uri != null && uri.scheme == "js" && uri.authority == "jstojava") {
                    return true
                }
                if (uri.scheme == "mailto") {
                    // Failures such as no app to handle mailto are caught and dropped; the link is
                    // still consumed either way.
                    try {
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        startActivity(intent)
                    } catch (e: Throwable) {
                    }

                    return true
                }
                return super.shouldOverrideUrlLoading(view, url)
            }
        }

        web?.webChromeClient = JsAlertChromeClient()

        // With a session, clientReady lets Sonic start delivering the page; without one the plain
        // URL is loaded.
        if (null != sonicSession) {
            sonicSession?.sessionClient?.clientReady()
        } else {

            web?.loadUrl(url)
        }



        back_finish.setOnClickListener {
            finish()
        }

        // Checks only the network here; the login check happens inside addCollect and
        // cancelCollect.
        collect.setOnClickListener {
            if (NetworkUtils.isNetworkAvailable(this))
            {
                if (!collected) {
                    addCollect();
                }
                else
                {
                    cancelCollect();
                }
            }
            else
            {
                ToastUtils.showShort("网络不给力")
            }
        }

        like_good.setOnClickListener {

            if (NetworkUtils.isNetworkAvailable(this))
            {
                // Login is checked before addLike or cancelLike, so their anonymous branches are
                // not reached from this listener.
                if (SportsApplication.isLoggedIn()) {
                    if (!liked) {
                        addLike();
                    }
                    else
                    {
                        cancelLike();
                    }
                }else{
                    val intent = Intent()
                    intent.setClass(this, LoginActivity::class.java)
                    startActivity(intent)
                }
            }
            else
            {
                ToastUtils.showShort("网络不给力")
            }
        }

       share_news.setOnClickListener {
            if (ClickThrottle.isClickAllowed())
            {
                showShareDialog()
            }
        }



        news_comment.setOnClickListener {
            if (ClickThrottle.isClickAllowed()) {
                if (SportsApplication.isLoggedIn()) {
                    // Reads the stored "user" JSON; a new presenter is created on every tap and
                    // then told to show its dialog.
                    var userId = Gson()
                            .fromJson(SPUtils.get(this, "user", "").toString(), UserBean::class.java)
                            .id
                    commPresenter = CommDialogPresenter(this@WebNewsDetailSchemeActivity,commDialogView, id, userId,1);
                    commDialogView?.showCommDialog();
                } else {
                    val intent = Intent()
                    intent.setClass(this, LoginActivity::class.java)
                    startActivity(intent)
                }
            }
         }

        // The parent is passed only for layout parameters; attachToRoot is false because the view
        // is later attached as an adapter header.
        conmentTagView = layoutInflater.inflate(R.layout.news_comment_type_tag, recyclerView.parent as ViewGroup, false);

        recyclerView ?.apply {
                    var mLayoutManager= LinearLayoutManager(this@WebNewsDetailSchemeActivity)
                    mLayoutManager.setSmoothScrollbarEnabled(true)
                    mLayoutManager.setAutoMeasureEnabled(true)
                    setLayoutManager(mLayoutManager)
                    itemAnimator = DefaultItemAnimator()
                    setAdapter(this@WebNewsDetailSchemeActivity.adapter)
                    // The list does not take part in nested scrolling, so it moves with its
                    // surrounding scrolling layout instead of scrolling on its own.
                    isNestedScrollingEnabled = false
        }

        // Pull-to-refresh and load-more stay off until the first comment page arrives and
        // setRefreshlayout turns auto load-more on.
        refreshLayout?.setEnableRefresh(false) // 是否启用下拉刷新功能
        refreshLayout.setAutoLoadMore(false) // 是否在加载到底部的时候自动执行上拉加载更多
        refreshLayout.setEnableLoadmore(false)
        loadingView = LoadingView(this);
        // Clears the error flag before reloading so onPageFinished can take the success branch;
        // the list and spinner are shown again and the retry button hidden.
        refresh.setOnClickListener {
            error = false;
            web.loadUrl(url);
            refreshLayout?.visibility = View.VISIBLE;
            loading?.visibility = View.VISIBLE;
            refresh?.visibility = View.GONE;
        }
    }

    /**
     * The Sonic session is destroyed and nulled first, the receiver registered in onCreate is
     * removed, and the Umeng share API releases what it holds for this activity.
     */
    override fun onDestroy(){
        if (null != sonicSession) {
            sonicSession?.destroy()
            sonicSession = null
        }
        super.onDestroy()
        unregisterReceiver(refreshBroadcast)
        UMShareAPI.get(this).release()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards results to the Umeng share API so share flows that return through this activity
        // can finish.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }


    //新闻详情
    fun fetchNewsDetail() {
        // Logged-in users send their stored id; anonymous users send an empty user id.
        // response.data is cast to String, so any other type throws ClassCastException inside the
        // callback.
        var requestNewsDetail:RequestNewsDetail;
        if(SportsApplication.isLoggedIn()) {
            var userJson: Any? = SPUtils.get(this, "user", "")
            var userBean = Gson().fromJson(userJson as String, UserBean::class.java);
            requestNewsDetail = RequestNewsDetail(id, userBean.id) ;
        }
        else
        {
            requestNewsDetail = RequestNewsDetail(id, "") ;
        }
        var postJson = Gson().toJson(requestNewsDetail);
        HttpManager.postJsonAsync("https://api.sportsnews.example/sport-api/news/selectNewsDetail", postJson, object :
                ResultCallback<BaseData>() {
            override fun onError(request: Request, e: Exception) {
                e.logE();
            }

            override fun onResponse(response: BaseData) {

                // Only true values change the icons and flags; a false collect or like leaves the
                // current state, which on first load is the unliked and uncollected default.
                if (response.code == 200) {
                    var responseDataBean: ResponseNewsDetailBean = Gson().fromJson(response.data as String, ResponseNewsDetailBean::class.java);
                    if (responseDataBean.ok) {
                        detailNews = responseDataBean.data;
                        responseDataBean.data.contentHtml.logE();
                        if(responseDataBean.data.collect)
                        {
                            collect_img.setImageResource(R.mipmap.saved)
                            collected = true;
                        }
                        if(responseDataBean.data.like)
                        {
                            like_good_img.setImageResource(R.mipmap.liked_small)
                            liked = true;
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
     * Called on every successful first-page response: it turns auto load-more on, installs
     * loadingView as the footer and sets the load-more listener again.
     */
    private fun setRefreshlayout() {
        refreshLayout?.setAutoLoadMore(true) // 是否在加载到底部的时候自动执行上拉加载更多
        refreshLayout?.setEnableRefresh(false) // 是否启用下拉刷新功能

        refreshLayout?.setBottomView(loadingView)
        refreshLayout.setOnRefreshListener(object : RefreshListenerAdapter() {
            override fun onLoadMore(refreshLayout: TwinklingRefreshLayout?) {
                super.onLoadMore(refreshLayout)
                // The !! throws if adapter is null; it is set in onCreate before any page can
                // load. With totalCount 23 and 20 comments loaded, currentPage is 3 and page 3 is
                // requested; at 23 the footer shows no more data and loading stops.
                if (adapter?.getData()?.size!! >= totalCount) {
                    loadingView?.showNoMoreData()
                    refreshLayout?.finishLoadmore()
                } else {
                    selectNewsComment(currentPage)
                }
            }
        })
    }



    /**
     * Both calls are ignored while commPresenter is still null, which is the case until the first
     * comment tap.
     */
    inner class CommDialogViewImpl : ICommDialogView{
        override fun dissmissCommDialog() {
            commPresenter?.dissmissCommDialog();
        }

        override fun showCommDialog() {
            commPresenter?.showCommDialog();
        }
    }
    /**
     * Asks for 10 comments per page. The page argument only goes into the request; the response
     * handling decides first-page behavior from the currentPage field.
     */
    fun selectNewsComment(page:Int)
    {
        var requestCommentPageBean:RequestCommentPageBean;
        if(SportsApplication.isLoggedIn()) {
            var userJson: Any? = SPUtils.get(this, "user", "")
            var userBean = Gson().fromJson(userJson as String, UserBean::class.java);
            requestCommentPageBean = RequestCommentPageBean(id, userBean.id, 10, page) ;
        }
        else
        {
            requestCommentPageBean = RequestCommentPageBean(id, "", 10, page) ;
        }
        var postJson = Gson().toJson(requestCommentPageBean);
        HttpManager.postJsonAsync("https://api.sportsnews.example/sport-api/news/selectNewsComment", postJson, object : ResultCallback<BaseData>() {

            override fun onError(request: Request, e: java.lang.Exception) {
                e.logE();
                refreshLayout?.finishLoadmore()
            }

            override fun onResponse(response: BaseData) {
                response.data.logE();
                if (response.code == 200) {
                    // Unlike the other callbacks, this parses response.data.toString(), so no cast
                    // to String is needed.
                    var dataBean =
                            Gson().fromJson(response.data.toString(), ResponseNewsCommentDataBean::class.java)
                    items = dataBean.data;
                    // On the first page the old list is cleared and totalCount taken from the
                    // server; the header is added only for a non-empty page that was not triggered
                    // by the broadcast.
                    if(currentPage == 1) {
                        if (items.size == 0) {
                            totalCount = dataBean.count
                            adapter?.getData()?.clear();
                            if(broadRefresh){
                            }
                        } else {
                            totalCount = dataBean.count
                            adapter?.getData()?.clear();
                            if(broadRefresh){
                                broadRefresh = false
                            }else {
                                adapter?.addHeaderView(conmentTagView)
                            }
                        }
                    }
                    // Runs for every page, so later pages are appended after the comments already
                    // in the adapter.
                    adapter?. addData(items)
                    // A page shorter than 10 means there is nothing more: 7 comments on page one
                    // show the no-more-data footer at once, while a full page of 10 shows the
                    // loading footer.
                    if(currentPage == 1){
                        setRefreshlayout()
                        refreshLayout.finishLoadmore()
                        if(items.size<10)
                        {
                            loadingView?.showNoMoreData()
                        }
                        else
                        {
                            loadingView?.showLoading()
                        }
                    }
                    else
                    {
                        refreshLayout.finishLoadmore()
                        if(items.size<10)
                        {
                            loadingView?.showNoMoreData()
                        }
                    }
                    // Incremented even when the page came back empty, so the next request always
                    // moves forward by one page.
                    currentPage+=1;
                } else {
                    ToastUtils.showShort(response.code.toString())
                    // Errors also end the load-more state so the footer does not stay in its
                    // loading state.
                    refreshLayout?.finishLoadmore()
                }
            }
        })
    }


     fun showFragment( bean:NewsCommentDataBean) {
        // The comment is passed as JSON together with the news id; the empty tag means the
        // fragment cannot be looked up by tag later.
        commentBottomSheetDialog = CommentBottomSheetDialog.newInstance(bean.toJson(),id);
        commentBottomSheetDialog.show(supportFragmentManager, "");
    }



    /**
     * Needs a logged-in user, otherwise it opens LoginActivity; the icon and collected flag change
     * only when the server answers code 200 with ok true.
     */
    private fun addCollect(){
        if(SportsApplication.isLoggedIn()){
            var userJson = SPUtils.get(this, "user", "").toString()
            var userBean = Gson().fromJson(userJson, UserBean::class.java);
            var postJsonCollect = Gson().toJson(RequestCollect(id, userBean.id));
            HttpManager.postJsonAsync("https://api.sportsnews.example/sport-api/news/addNewsCollect", postJsonCollect, object :
                    ResultCallback<BaseData>() {
                override fun onError(request: Request, e: Exception) {
                    e.logE();
                }

                override fun onResponse(response: BaseData) {
                    response.data.logE();
                    if(response.code == 200)
                    {
                        var responseDataBean:ResponseDataBean =  Gson().fromJson(response.data as String, ResponseDataBean::class.java);
                        if(responseDataBean.ok)
                        {
                            collect_img.setImageResource(R.mipmap.saved)
                            collected = true;
                        }
                        else
                        {
                            ToastUtils.showShort(responseDataBean.msg.toString())
                        }

                    }
                    else
                    {
                        ToastUtils.showShort(response.code.toString())
                    }
                }
            })
        }
        else
        {
            val intent = Intent()
            intent.setClass(this, LoginActivity::class.java)
            startActivity(intent)
        }
    }

    /**
     * Mirrors addCollect with the same request body; only the endpoint and the resulting icon and
     * flag differ.
     */
    private  fun cancelCollect(){
        if(SportsApplication.isLoggedIn()){
            var userJson = SPUtils.get(this, "user", "").toString()
            var userBean = Gson().fromJson(userJson, UserBean::class.java);
            var json = Gson().toJson(RequestCollect(id, userBean.id));
            HttpManager.postJsonAsync("https://api.sportsnews.example/sport-api/news/cancelCollect", json, object :
                    ResultCallback<BaseData>() {
                override fun onError(request: Request, e: Exception) {
                    e.logE();
                }

                override fun onResponse(response: BaseData) {
                    response.data.logE();
                    if(response.code == 200)
                    {
                        var responseDataBean:ResponseDataBean =  Gson().fromJson(response.data as String, ResponseDataBean::class.java);
                        if(responseDataBean.ok)
                        {
                            collect_img.setImageResource(R.mipmap.save)
                            collected = false;
                        }
                        else
                        {
                            ToastUtils.showShort(responseDataBean.msg.toString())
                        }

                    }
                    else
                    {
                        ToastUtils.showShort(response.code.toString())
                    }
                }
            })
        }
        else
        {
            val intent = Intent()
            intent.setClass(this, LoginActivity::class.java)
            startActivity(intent)
        }
    }

    /**
     * Anonymous callers send an empty user id; the icon and liked flag change only when the server
     * answers code 200 with ok true.
     */
    private  fun addLike(){
        var requestLike:RequestLike;
        if(SportsApplication.isLoggedIn()) {
            var userJson = SPUtils.get(this, "user", "").toString()
            var userBean = Gson().fromJson(userJson, UserBean::class.java);
             requestLike = RequestLike(1, id, userBean.id);
        }
        else
        {
              requestLike = RequestLike(1, id, "");
        }
        var postJsonAddLike = Gson().toJson(requestLike);
        HttpManager.postJsonAsync("https://api.sportsnews.example/sport-api/news/addNewsLike", postJsonAddLike, object :
                ResultCallback<BaseData>() {
            override fun onError(request: Request, e: Exception) {
                e.logE();
            }

            override fun onResponse(response: BaseData) {
                response.data.logE();
                if (response.code == 200) {
                    var responseDataBean:ResponseDataBean =  Gson().fromJson(response.data as String, ResponseDataBean::class.java);
                    if(responseDataBean.ok)
                    {
                        like_good_img.setImageResource(R.mipmap.liked_small)
                        liked = true;
                    }
                    else
                    {
                        ToastUtils.showShort(responseDataBean.msg.toString())
                    }
                } else {
                    ToastUtils.showShort(response.code.toString())
                }
            }
        })


    }
    /**
     * Sends the same RequestLike shape as addLike; only the endpoint and the resulting icon and
     * flag differ.
     */
    private  fun cancelLike(){
        var requestLike:RequestLike;
        if(SportsApplication.isLoggedIn()) {
            var userJson = SPUtils.get(this, "user", "").toString()
            var userBean = Gson().fromJson(userJson, UserBean::class.java);
            requestLike = RequestLike(1, id, userBean.id);
        }
        else
        {
            requestLike = RequestLike(1, id, "");
        }
        var postCancelJsonLike = Gson().toJson(requestLike);
        HttpManager.postJsonAsync("https://api.sportsnews.example/sport-api/news/cancelLike", postCancelJsonLike, object :
                ResultCallback<BaseData>() {
            override fun onError(request: Request, e: Exception) {
                e.logE();
            }

            override fun onResponse(response: BaseData) {
                response.data.logE();
                if (response.code == 200) {
                    var responseDataBean:ResponseDataBean =  Gson().fromJson(response.data as String, ResponseDataBean::class.java);
                    if(responseDataBean.ok)
                    {
                        like_good_img.setImageResource(R.mipmap.like_small)
                        liked = false;
                    }
                    else
                    {
                        ToastUtils.showShort(responseDataBean.msg.toString())
                    }

                }
                else
                {
                    ToastUtils.showShort(response.code.toString())
                }
            }
        })
    }

    //分享-------------------------------------------------------------------



    private class DismissClickListener(private val dialog: BottomSheetDialog) : View.OnClickListener {
        /**
         * Attached to the cancel text of the share sheet; it only closes the dialog.
         */
        override fun onClick(v: View) {
            dialog.dismiss()
        }

    }

    /**
     * Each share entry first checks that the target app package is installed; only then does it
     * close the sheet and call sharePlatform with the number that selects the platform, otherwise
     * it shows a toast and keeps the sheet open.
     */
    private fun showShareDialog() {
        var dialog = BottomSheetDialog(this)
        var modalbottomsheet = LayoutInflater.from(this).inflate(R.layout.share_bottom_sheet, null)
        val shareWxCircle = modalbottomsheet.findViewById<LinearLayoutCompat>(R.id.share_wxcircle)
        val shareWx = modalbottomsheet.findViewById<LinearLayoutCompat>(R.id.share_wx)
        val shareSina = modalbottomsheet.findViewById<LinearLayoutCompat>(R.id.share_sina)
        val shareQQ = modalbottomsheet.findViewById<LinearLayoutCompat>(R.id.share_qq)
        val share_dismiss = modalbottomsheet.findViewById<TextView>(R.id.share_dismiss)
        shareWx.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (PackageChecker.getInstance().isPackageInstalled(this@WebNewsDetailSchemeActivity, "com.tencent.mm")) {
                    dialog.dismiss();
                    sharePlatform(createShareWeb(), 1);
                 }
                else
                {
                    ToastUtils.showShort("无当前应用");
                }
            }
        });
        shareWxCircle.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (PackageChecker.getInstance().isPackageInstalled(this@WebNewsDetailSchemeActivity, "com.tencent.mm")) {
                    dialog.dismiss();
                    sharePlatform(createShareWeb(), 2);
                }
                else
                {
                    ToastUtils.showShort("无当前应用");
                }
            }
        });
        // The shareSina entry checks for com.facebook.katana and sends type 3, which sharePlatform
        // maps to SHARE_MEDIA.FACEBOOK.
        shareSina.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (PackageChecker.getInstance().isPackageInstalled(this@WebNewsDetailSchemeActivity, "com.facebook.katana")) {
                    dialog.dismiss();
                    sharePlatform(createShareWeb(), 3);
                }
                else
                {
                    ToastUtils.showShort("无当前应用");
                }
            }
        });
        shareQQ.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (PackageChecker.getInstance().isPackageInstalled(this@WebNewsDetailSchemeActivity, "com.tencent.mobileqq")) {
                    dialog.dismiss();
                    sharePlatform(createShareWeb(), 4);
                }
                else
                {
                    ToastUtils.showShort("无当前应用");
                }
            }
        });
        share_dismiss.setOnClickListener(DismissClickListener(dialog))
        dialog.setContentView(modalbottomsheet)
        // Looked up after setContentView; when the container is not found its background is left
        // unchanged.
        var bottomSheet = dialog.window?.findViewById(R.id.design_bottom_sheet) as FrameLayout?;
        if(bottomSheet != null){
            bottomSheet.setBackgroundResource(R.color.transparent);
        }
        dialog.show()
    }


    /**
     * Types 1 to 4 map to WEIXIN, WEIXIN_CIRCLE, FACEBOOK and QQ; any other value shares nothing.
     * Every path reports to the same shareListener.
     */
    private fun sharePlatform(web: UMWeb,type:Int) {

        when(type)
        {
            1-> ShareAction(this).withMedia(web).setPlatform(SHARE_MEDIA.WEIXIN)
                    .setCallback(shareListener).share()
            2-> ShareAction(this).withMedia(web).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                    .setCallback(shareListener).share()
            3-> ShareAction(this).withMedia(web).setPlatform(SHARE_MEDIA.FACEBOOK)
                    .setCallback(shareListener).share()
            4-> ShareAction(this).withMedia(web).setPlatform(SHARE_MEDIA.QQ)
                    .setCallback(shareListener).share()
        }

    }




    /**
     * The link always uses shareUrl, but thumbnail, title and description come from detailNews, so
     * sharing before the detail arrives gives the launcher icon and a null title and description.
     */
    private fun createShareWeb(): UMWeb {
        var web = UMWeb(this@WebNewsDetailSchemeActivity.shareUrl);
        // A non-null coverImg wins even when its first url is empty: an empty content list makes
        // getOrNull(0) return null and picks the launcher icon, and backImg is not tried.
        if (detailNews?.coverImg!=null){
            if(detailNews?.coverImg?.content?.getOrNull(0)?.url.isNullOrEmpty()){
                thumb = UMImage(this, R.mipmap.launcher);
            }
            else
            {
                thumb = UMImage(this,  detailNews?.coverImg?.content?.get(0)?.url);
            }
        }
        else if(detailNews?.backImg!=null){

            if(detailNews?.backImg?.content?.getOrNull(0)?.url.isNullOrEmpty()){
                thumb = UMImage(this, R.mipmap.launcher);
            }
            else
            {
                thumb = UMImage(this,  detailNews?.backImg?.content?.get(0)?.url);
            }
        }
        else
        {
                thumb =  UMImage(this, R.mipmap.launcher);
        }

        web.setThumb(thumb);  //缩略图
        // Titles of 50 or more characters are cut to their first 50, so an 80-character title
        // gives 50 and a 30-character title is used whole; the !! is reached only when the title
        // is non-empty.
        if((detailNews?.title?.length ?: 0) > 0)
        {
            if(detailNews?.title!!.length >= 50)
            {
                var desc =  detailNews?.title?.substring(0, 50)
                web.setDescription(desc);//描述
            }
            else
            {
                web.setDescription(detailNews?.title);
            }
        }
        else
        {
            web.setDescription(detailNews?.title);
        }
        web.setTitle(detailNews?.title);
        return web;
    }


    /**
     * Confirms every JavaScript alert at once and returns true, so no dialog appears and the
     * page's alert call returns immediately; the URL and message go only to standard output.
     */
    private class JsAlertChromeClient : WebChromeClient() {
        override fun onJsAlert(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
            result?.confirm()
            System.out.print(url)
            System.out.print(message)
            return true
        }
    }
    private class ShareListener : UMShareListener {
        override fun onStart(platform: SHARE_MEDIA?) {
            //分享开始的回调
        }

        override fun onResult(platform: SHARE_MEDIA?) {
        }

        override fun onError(platform: SHARE_MEDIA?, t: Throwable?) {

        }

        override fun onCancel(platform: SHARE_MEDIA?) {
        }
    }

    /**
     * Resets currentPage to 1 before requesting, so the response takes the first-page branch and
     * clears the adapter; broadRefresh stops that response from adding the header again.
     */
    inner class RefreshBroadcast : BroadcastReceiver() {
        override fun onReceive(p0: Context?, p1: Intent?) {
                broadRefresh = true;
                currentPage=1;
                selectNewsComment(currentPage);
        }
    }
    /**
     * Lives on the companion, so one listener is kept for the whole process rather than per
     * activity; each registration replaces the previous one.
     */
    companion object {
        var commentCountRefresh :CommentCountRefresh?  = null

        fun registerCommentCountRefresh(commentCountRefresh: CommentCountRefresh) {
            this.commentCountRefresh= commentCountRefresh;
        }


    }

    //-------------------------------------------------------------------
    interface CommentCountRefresh
    {
        // The count is passed as a String, not a number.
        fun onCountRefresh(count:String)
    }
}
