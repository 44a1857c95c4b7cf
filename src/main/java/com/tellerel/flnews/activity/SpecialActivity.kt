/*
 * Shows a special-topic page: a collapsing header filled from a NewsBean passed as JSON in the
 * intent, and below it a paged list of that topic's news fetched over HTTP. onCreate parses the
 * extra and wires the app bar, the list, the load-more listener and the scroll listeners, then
 * fills the header and requests page 1. Each successful response appends its rows to the adapter
 * and advances currentPage, so the next load-more asks for the following page. When scrolling
 * stops on Wi-Fi, the first fully visible video starts, and a playing video is released once it
 * slides out of view.
 */
package com.tellerel.flnews.activity

import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.jzvd.JZUtils
import cn.jzvd.Jzvd
import com.blankj.utilcode.util.ToastUtils
import com.tellerel.flnews.R
import com.tellerel.flnews.base.BaseAppActivity
import com.tellerel.flnews.fragment.adapter.HomeNewsAdapter
import com.tellerel.flnews.model.BaseData
import com.tellerel.flnews.model.CommonConfig
import com.tellerel.flnews.model.NewsBean
import com.tellerel.flnews.model.RequestSpecialPageList
import com.tellerel.flnews.model.ResponseColumnDataBean
import com.tellerel.flnews.net.HttpManager
import com.tellerel.flnews.net.ResultCallback
import com.tellerel.flnews.utils.ImageLoader
import com.tellerel.flnews.utils.NetworkUtils
import com.tellerel.flnews.utils.logE
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.gson.Gson
import com.gyf.immersionbar.ImmersionBar
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import okhttp3.Request
import kotlin.math.abs

class SpecialActivity : BaseAppActivity() , AppBarLayout.OnOffsetChangedListener {

    /**
     * Topic parsed from the intent; onCreate forces its id to be non-null, and the header and
     * collapsed title read title, summary and backImg from it.
     */
    private var special: NewsBean? = null

    private var adapter: HomeNewsAdapter? = null

    var linearLayoutManager: LinearLayoutManager? = null
    private var specialId = ""

    /**
     * One-based page that the next request asks for; it advances only after a response with code
     * 200.
     */
    private var currentPage = 1
    /**
     * Given to the adapter at construction; each successful response then reassigns it to that
     * page's rows, which are appended to the adapter.
     */
    var items: MutableList<NewsBean> = arrayListOf()

    /**
     * A video player handles back first, for example to leave fullscreen, and the activity
     * finishes only when the player does not.
     */
    override fun onBackPressed() {
        if (Jzvd.backPress()) return
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.special_layout)
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .init()
        val specialJson = intent.getStringExtra("special")
        special = CommonConfig.fromJson(specialJson,NewsBean::class.java)
        // Throws if the extra is missing or has no id, because every page request sends specialId.
        specialId = special?.id!!

        val appBarLayout = findViewById<AppBarLayout>(R.id.appbar_layout)
        // The activity itself reacts to collapse offsets by swapping the title, the scrim and the
        // back icon.
        appBarLayout.addOnOffsetChangedListener(this)

        findViewById<ImageView>(R.id.nav_back).setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                finish()
            }
        })

        adapter = HomeNewsAdapter(this, items)
        linearLayoutManager = LinearLayoutManager(this)
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView?.let {
            recyclerView.layoutManager = linearLayoutManager
            recyclerView.itemAnimator = DefaultItemAnimator()

            recyclerView.adapter = adapter
        }

        // Pull-to-refresh is off, and loading more starts only from the user's pull at the end of
        // the list rather than automatically.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableRefresh(false)
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableAutoLoadMore(false)
        //设置空监听
        findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setOnRefreshListener(NoOpRefreshListener.instance)

        //加载更多监听
        findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setOnLoadMoreListener(object : OnLoadMoreListener{
            override fun onLoadMore(it: RefreshLayout) {
                // Always asks for currentPage, which the previous successful response has already
                // advanced.
                selectSpecialNewsPage(currentPage)
            }
        })

        findViewById<RecyclerView>(R.id.recyclerView).addOnScrollListener(object: RecyclerView.OnScrollListener(){
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Idle means scrolling has stopped, so the visible range is stable enough to pick
                // a video to start.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    //newState是当前RecyclerView滑动的状态，
                    //SCROLL_STATE_IDLE表示不滑动的状态，
                    //所以这里表示不滑动的时候进行自动播放
                    onScrollPlayVideo(recyclerView,linearLayoutManager!!.findFirstVisibleItemPosition(),linearLayoutManager!!.findLastVisibleItemPosition())}
            }


            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Only vertical movement while a player is active can push that player off screen.
                if (dy != 0&&Jzvd.CURRENT_JZVD!=null) {//滑动时释放滑出屏幕的视频
                    onScrollReleaseAllVideos(linearLayoutManager!!.findFirstVisibleItemPosition(),linearLayoutManager!!.findLastVisibleItemPosition(),1.0f)}
            }
        })

        setNewsInfo()
        selectSpecialNewsPage(currentPage)

    }

    override fun onPause() {
        super.onPause()
        // Stops any playback when the screen leaves the foreground.
        Jzvd.releaseAllVideos()
    }

    /**
     * 获取专题页列表
     */
    private fun selectSpecialNewsPage(page: Int) {
        // Without a network, the load-more spinner closes as failed so the user can pull again,
        // and currentPage stays unchanged.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.showShort(R.string.no_net)
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore(false)
            return
        }
        // The page size of 10 here must match the size < 10 check below, which ends paging.
        val requestSpecialPageList = RequestSpecialPageList(specialId,10,page)
        val json = Gson().toJson(requestSpecialPageList)
        HttpManager.postJsonAsync("https://api.newsapp.example/sport-api/news/selectSpecialNewsPage", json, object: ResultCallback<BaseData>(){
            override fun onResponse(response: BaseData) {
                if (response.code == 200) {
                    val data = response.data
                    val specialPageList =
                        Gson().fromJson(data as String, ResponseColumnDataBean::class.java)
                    items = specialPageList.data
                    // The first page also closes the refresh state; both branches append rows the
                    // same way.
                    if (currentPage == 1) {
                        adapter?.addData(items)
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                    } else {
                        adapter?.addData(items)
                    }

                    // 返回的条数小于每页条数，说明没有更多数据
                    if (items.size < 10) {
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore(200, true, true)
                    } else {
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                    }

                    // Advanced only on success, so a failed or rejected request is retried with
                    // the same page.
                    currentPage += 1

                } else {
                    // Shows the server's code as the message and closes load-more as failed
                    // without advancing the page.
                    ToastUtils.showShort(response.code.toString())
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore(false)
                }
            }

            override fun onError(request: Request, exception: Exception) {
                logE(exception)
                ToastUtils.showShort(R.string.no_net)
                findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore(false)
            }

        })
    }

    /**
     * An offset of 0 means fully expanded, so the header is shown without the scrim and with the
     * special back icon.
     */
    override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {

        if (verticalOffset == 0) {
            findViewById<TextView>(R.id.navi_title).text = "  "
            val collapsingToolBar = findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar_layout)
            collapsingToolBar.contentScrim = null

            findViewById<ImageView>(R.id.nav_back).setImageResource(R.mipmap.nav_back_special)
        } else {
            // Integer math sets the switch point: with a scroll range of 450, once the offset
            // reaches -350 the bar shows the topic title, the scrim and the normal back icon, and
            // between 0 and that point it keeps the expanded look.
            if (abs(verticalOffset) >= appBarLayout!!.totalScrollRange*7 / 9) {
                findViewById<TextView>(R.id.navi_title).text = "${special!!.title}"
                val collapsingToolBar = findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar_layout)
                collapsingToolBar.setContentScrimResource(R.drawable.special_appbarlayout_bg)
                findViewById<ImageView>(R.id.nav_back).setImageResource(R.mipmap.nav_back)
            } else  {
                findViewById<TextView>(R.id.navi_title).text = "  "
                findViewById<ImageView>(R.id.nav_back).setImageResource(R.mipmap.nav_back_special)
                val collapsingToolBar = findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar_layout)
                collapsingToolBar.contentScrim = null
            }
        }

    }
    /**
     * 播放一个item
     * @param recyclerView
     * @param firstVisiblePosition
     * @param lastVisiblePosition
     */
    fun onScrollPlayVideo(recyclerView: RecyclerView, firstVisiblePosition: Int, lastVisiblePosition: Int) {
        // Number of visible children minus one; for positions 3 to 6 it is 3, so RecyclerView
        // children 0 through 3 are checked, because child indexes count from the first visible
        // row.
        val lastPos = lastVisiblePosition - firstVisiblePosition
        if (lastPos >= 0) {
            var i = 0
            while (true) {
                val view: View? = recyclerView.getChildAt(i).findViewById(R.id.videoplayer)
                if (view != null) {
                    if (view is Jzvd){//是Jzvd才播放
                        // Only a player whose full height is on screen qualifies, and the search
                        // stops at the first one even when not on Wi-Fi, so at most one video is
                        // started.
                        if (this.getViewVisiblePercent(view) == 1.0f) {

                            if (JZUtils.isWifiConnected(this)) {
                                (view as Jzvd).startButton.performClick()
                            }
                            return
                        }
                    }
                }

                if (i == lastPos) return
                i++
            }
        }
    }

    /**
     * 释放滑出屏幕的视频
     * @param firstVisiblePosition
     * @param lastVisiblePosition
     * @param percent
     */
    fun onScrollReleaseAllVideos(firstVisiblePosition: Int, lastVisiblePosition: Int, percent: Float) {
        // Position of the active player in the list; a negative value skips the check.
        val playPos = Jzvd.CURRENT_JZVD.positionInList
        if (playPos >= 0) {
            // A player strictly after the first visible row and before the last two is left
            // playing without measuring its visibility.
            if ((playPos > firstVisiblePosition && playPos < lastVisiblePosition - 1)) {
                return
            }


            //滑出上面或下面时释放视频
            if (getViewVisiblePercent(Jzvd.CURRENT_JZVD) < percent) {
                Jzvd.releaseAllVideos()
            }
        }
    }


    /**
     * 获取view在屏幕中的高度占比(0.0f-1.0f)
     * @param view
     * @return 占比
     */
    private fun getViewVisiblePercent(view: View?): Float {
        if (view != null) {
            val height = view.height.toFloat()
            val rect = Rect()
            val visible = view.getLocalVisibleRect(rect)
            if (visible) {
                val visibleHeight = (rect.bottom - rect.top).toFloat()
                // A view 600 px tall with 300 px visible gives 0.5; when getLocalVisibleRect
                // reports nothing visible, the result is 0.
                return visibleHeight / height
            }
        }
        return 0.0f
    }



    private fun setNewsInfo() {
        // Throws if onCreate did not set special.
        val news = special!!
        //背景图显示
        var showNum = if (news?.backImg != null && news?.backImg?.content != null) {
            news.backImg?.content!!.size
        } else {
            0
        }
        if (showNum > 0) {
            val coverImage = news.backImg!!.content[0].url
            ImageLoader.with(findViewById<ImageView>(R.id.iv))
                .load(coverImage.toString())
                .centerCrop()
                .placeholder(R.mipmap.default_big_icon)
                .error(R.mipmap.default_big_icon)
                .into(findViewById<ImageView>(R.id.iv))
        } else {
            ImageLoader.with(findViewById<ImageView>(R.id.iv))
                .load("")
                .centerCrop()
                .placeholder(R.mipmap.default_big_icon)
                .error(R.mipmap.default_big_icon)
                .into(findViewById<ImageView>(R.id.iv))
        }

        //标题显示
        findViewById<TextView>(R.id.special_title).text = "${news.title}"

        //副标题显示
        findViewById<TextView>(R.id.special_small_title).text = "${news.summary}"
    }

}
