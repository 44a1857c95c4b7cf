/*
 * Shows one news column as a pull-to-refresh list that mixes article rows, autoplaying video rows
 * and special-topic rows, loaded ten at a time from a paged request. onFragmentFirstVisible wires
 * the list, the refresh and load-more listeners and the placeholder views, then starts a refresh.
 * Each refresh or load-more calls getData, whose callback appends the page, advances currentPage
 * and tells the refresh layout whether more pages exist. Scroll and detach listeners start and
 * stop the static Jzvd player as rows move, and onPause and onResume pause and resume it. Row
 * clicks open detail screens, like buttons post like or unlike requests, and the share button
 * builds a web card for a bottom-sheet chooser, while selectBanner and then, optionally,
 * selectBannerMatch fill two carousels before the list is loaded.
 */
package com.tellerel.flnews.fragment

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.view.Gravity
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.jzvd.Jzvd
import cn.jzvd.JzvdStd
import cn.jzvd.JzvdStdJack
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tellerel.flnews.R
import com.tellerel.flnews.SportsApplication
import com.tellerel.flnews.activity.LoginActivity
import com.tellerel.flnews.activity.WebNewsDetailActivity5
import com.tellerel.flnews.activity.VideoDetailActivity
import com.tellerel.flnews.fragment.adapter.BannerLiveAdapter
import com.tellerel.flnews.fragment.adapter.BannerNewsAdapter
import com.tellerel.flnews.model.BaseData
import com.tellerel.flnews.model.LiveBean
import com.tellerel.flnews.model.NewsBean
import com.tellerel.flnews.model.RequestLike
import com.tellerel.flnews.model.RequestPageList
import com.tellerel.flnews.model.ResponseColumnDataBean
import com.tellerel.flnews.model.ResponseColumnLiveDataBean
import com.tellerel.flnews.model.UserBean
import com.tellerel.flnews.net.HttpManager
import com.tellerel.flnews.net.ResultCallback
import com.tellerel.flnews.utils.DateUtils
import com.tellerel.flnews.utils.ImageLoader
import com.tellerel.flnews.utils.JzvdScrollHelper
import com.tellerel.flnews.utils.NetworkUtils
import com.tellerel.flnews.utils.PackageChecker
import com.tellerel.flnews.utils.SPUtils
import com.tellerel.flnews.utils.ScreenUtils
import com.tellerel.flnews.utils.ServeUtils
import com.tellerel.flnews.utils.logE
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.tmall.ultraviewpager.UltraViewPager
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb
import okhttp3.Request

/**
 * Supplies its layout through getContentViewRes and does all setup in onFragmentFirstVisible,
 * which reaches its views through requireView, so that hook can only run once the view exists.
 */
class PublicVideoFragment : LazyLoadBaseFragment() {
    /**
     * Read lazily on first use from the argument that newInstance stores under the key "url"; a
     * missing bundle or key gives an empty string, which is still sent as the column in every
     * request.
     */
    private val columnId: String by lazy { arguments?.getString("url", "") ?: "" }
    /**
     * Column name, compared in selectBanner to decide whether the live carousel is loaded before
     * the list.
     */
    private val name: String by lazy { arguments?.getString("name", "") ?: "" }
    /**
     * Number of the next page to request. A refresh sets it back to 1 and every successful list
     * reply adds one, so after the first page loads it is 2 and load-more asks for page 2.
     */
    private var currentPage = 1
    /**
     * Article carousel configured by setBanner; it is only reached through safe calls, so while it
     * is null the carousel setup does nothing.
     */
    private var ultra_viewpager: UltraViewPager? = null
    /**
     * Live-match carousel configured by setBannerMatch and hidden when the live request returns no
     * entries.
     */
    private var ultra_viewpager2: UltraViewPager? = null
    /**
     * After any successful list reply this holds the page just received; onError reads it to
     * choose between the error view and simply ending the refresh or load-more animation.
     */
    var banners: MutableList<NewsBean> = ArrayList()
    /**
     * Article carousel entries filled by selectBanner and handed to BannerNewsAdapter by
     * setBanner.
     */
    var items: MutableList<NewsBean> = ArrayList()
    /**
     * Live carousel entries filled by selectBannerMatch.
     */
    var bannerLiveBeans: MutableList<LiveBean> = ArrayList()

    /**
     * Created in onFragmentFirstVisible; the network callbacks reach it through safe calls, so
     * they leave the list untouched before it exists.
     */
    private var adapter: VideoFragmentAdapter? = null

    /**
     * Set as the adapter's empty view when page 1 comes back empty; tapping it starts a new
     * refresh.
     */
    var empty_view: View? = null
    /**
     * Only read in selectBannerMatch, to hide the live carousel's container.
     */
    var bannerView: View? = null

    /**
     * Set as the adapter's empty view when the first load fails or returns a non-200 code; tapping
     * it starts a new refresh.
     */
    var error_view: View? = null

    /**
     * Kept in a field so the scroll listener can ask it for the first and last visible positions.
     */
    var linelayoutManager: LinearLayoutManager? = null


    /**
     * A single listener instance passed to every share action in sharePlatform.
     */
    private val shareListener: ShareResultListener = ShareResultListener()
    /**
     * Thumbnail of the card most recently built by setWeb.
     */
    var thumb: UMImage? = null

    companion object {
        /**
         * Stores the column id under "url" and the name under "name", which are the keys the lazy
         * properties read back.
         */
        @JvmStatic
        fun newInstance(name: String, columnId: String): Fragment? = PublicVideoFragment().apply {
            arguments = Bundle().apply {
                putString("name", name)
                putString("url", columnId)
            }
        }
    }

    /**
     * The layout must contain the R.id.recyclerView and R.id.refreshLayout views that
     * onFragmentFirstVisible looks up.
     */
    override fun getContentViewRes(): Int {
        return R.layout.pubfragment_refreshlayout
    }

    /**
     * Every list load goes through here; the page passed in is used as given, while currentPage
     * only changes in the reply callback.
     */
    private fun getData(page: Int) {

        getSelectNewsPageData(columnId, page)

    }


    /**
     * Rebuilds the article carousel from items, with a 2:1 item ratio, an infinite loop,
     * auto-scroll every 3000 ms and a horizontal dot indicator at the bottom right.
     */
    private fun setBanner() {
        val myAdapter = BannerNewsAdapter()
        myAdapter.setData(items)
        ultra_viewpager?.setAdapter(myAdapter)
        ultra_viewpager?.let {
            it.setMultiScreen(1f)
            it.setItemRatio(2.0)
            it.setAutoMeasureHeight(true)
            it.setInfiniteLoop(true)
            it.setAutoScroll(3000)
            it.initIndicator()
        }

        ultra_viewpager?.indicator?.apply {
            setOrientation(UltraViewPager.Orientation.HORIZONTAL)
            setFocusColor(Color.WHITE)
            setNormalColor(R.color.banner_gray_point)
            // The indicator radius is 5 dp converted to pixels for this screen, for example 15 px
            // at a density of 3; toInt drops any fraction.
            setRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5F, resources.displayMetrics).toInt())
            setGravity(Gravity.BOTTOM or Gravity.RIGHT)
            setMargin(0, 0, 30, 30)
            build()
        }
    }

    /**
     * Same setup as setBanner, but for the live-match carousel fed by bannerLiveBeans, with its
     * indicator centred at the bottom.
     */
    private fun setBannerMatch() {
        val myAdapter = BannerLiveAdapter()
        myAdapter.setData(bannerLiveBeans)
        ultra_viewpager2?.setAdapter(myAdapter)
        ultra_viewpager2?.let {
            it.setMultiScreen(1f)
            it.setItemRatio(2.0)
            it.setAutoMeasureHeight(true)
            it.setInfiniteLoop(true)
            it.setAutoScroll(3000)
            it.initIndicator()
        }

        ultra_viewpager2?.indicator?.apply {
            setOrientation(UltraViewPager.Orientation.HORIZONTAL)
            setFocusColor(Color.WHITE)
            setNormalColor(R.color.banner_gray_point)
            setRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5F, resources.displayMetrics).toInt())
            setGravity(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL)
            setMargin(0, 0, 30, 30)
            build()
        }
    }

    /**
     * Performs all one-time view setup and ends by starting the first load through autoRefresh.
     */
    override fun onFragmentFirstVisible() {
        // Inflated against the list's parent without being attached, so they get layout params for
        // that parent type and only enter the layout when the adapter shows one of them as its
        // empty view.
        empty_view = this.layoutInflater.inflate(
            R.layout.empty_view,
            requireView().findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup,
            false
        )
        error_view = this.layoutInflater.inflate(
            R.layout.error_view,
            requireView().findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup,
            false
        )

        // The adapter starts with the banners list as its data; later pages reach it through
        // addData.
        adapter = VideoFragmentAdapter(requireActivity(), banners)
        linelayoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.apply {
            layoutManager = linelayoutManager
            itemAnimator = DefaultItemAnimator()
            adapter = this@PublicVideoFragment.adapter
        }
        // A pull-to-refresh resets paging before loading, so the reply callback sees currentPage
        // equal to 1 and clears the old rows.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setOnRefreshListener {
            currentPage = 1
            getData(1)
        }
        // Load-more asks for currentPage, which already points at the next page because each
        // successful reply increments it.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setOnLoadMoreListener {
            getData(currentPage)
        }


        // With auto load-more turned off, the next page loads only on an explicit pull-up, not
        // merely because the list reaches its end.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableAutoLoadMore(false)
        // autoRefresh fires the refresh listener above, so the first page is requested through
        // getData(1).
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
        requireView().findViewById<RecyclerView>(R.id.recyclerView)
            .addOnChildAttachStateChangeListener(object : RecyclerView.OnChildAttachStateChangeListener {
                // Only the row whose player is the current one causes a release; detaching any
                // other row does nothing.
                override fun onChildViewDetachedFromWindow(view: View) {
                    val jzvd = view.findViewById<Jzvd>(R.id.videoplayer)
                    //正在播放的视频被移出列表时释放
                    if (jzvd != null && jzvd == Jzvd.CURRENT_JZVD) {
                        Jzvd.releaseAllVideos()
                    }
                }

                override fun onChildViewAttachedToWindow(view: View) {
                }
            })

        requireView().findViewById<RecyclerView>(R.id.recyclerView).addOnScrollListener(object :
            RecyclerView.OnScrollListener() {
            // Autoplay is checked once scrolling stops, using the visible range from the layout
            // manager created earlier in this method.
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    //rv已经静止，检查是否要播放视频
                    JzvdScrollHelper.autoPlayVisibleVideo(
                        recyclerView,
                        R.id.videoplayer,
                        linelayoutManager!!.findFirstVisibleItemPosition(),
                        linelayoutManager!!.findLastVisibleItemPosition()
                    )
                }
            }

            // While the list moves, the playing video is checked against a 0.2 visibility
            // threshold; callbacks with dy equal to 0 return before that check.
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                if (dy == 0)//无效滚动，忽略
                    return
                JzvdScrollHelper.checkPlayingVideo(
                    recyclerView,
                    R.id.videoplayer,
                    linelayoutManager!!.findFirstVisibleItemPosition(),
                    linelayoutManager!!.findLastVisibleItemPosition(),
                    0.2f
                )
            }
        })

        // Both placeholder views retry by firing a full refresh, which starts again from page 1.
        empty_view?.setOnClickListener {
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
        }
        error_view?.setOnClickListener {
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
        }
    }

    /**
     * Maps item view types 0, 1 and 2 to an article row, a video row and a special-topic row; each
     * NewsBean supplies the type that selects its layout.
     */
    inner class VideoFragmentAdapter(context: Activity, data: MutableList<NewsBean>) :
        BaseMultiItemQuickAdapter<NewsBean, BaseViewHolder>(data) {

        init {
            addItemType(0, R.layout.item_recycleview_type0)
            addItemType(1, R.layout.item_video_recycleview_type)
            addItemType(2, R.layout.item_recycleview_type2)

        }

        /**
         * Binds one row by its view type; views are looked up on every bind, and click listeners
         * are set again each time so that a recycled row acts on its current item.
         */
        override fun convert(helper: BaseViewHolder, item: NewsBean?) {

            when (helper.itemViewType) {
                0 -> {
                    helper.itemView.findViewById<TextView>(R.id.news_title0).text = item?.title
                    // The comment count is appended only when it is positive: 12 comments give the
                    // formatted time, a bullet, then the count and its suffix, while 0 gives the
                    // time alone.
                    helper.itemView.findViewById<TextView>(R.id.news_publish_time0).text =
                        if (item!!.commentAmount > 0) "${DateUtils.formatTime(item.publishTime)}  •  ${item.commentAmount}评" else {
                            "${DateUtils.formatTime(item.publishTime)}"
                        }
                    helper.itemView.setOnClickListener(OpenNewsDetailListener(helper, item))
                    // Uses the first cover image when the cover list has entries; the elvis
                    // default of 0 covers a null cover and null content.
                    if (item?.coverImg?.content?.let { it.size } ?: 0 > 0) {
                        val url: String = "${item?.coverImg?.content!![0].url}"
                        ImageLoader.with(helper.itemView.findViewById<ImageView>(R.id.news_image0)).load(url).centerCrop()
                            .placeholder(R.mipmap.default_icon).error(R.mipmap.default_icon)
                            .into(helper.itemView.findViewById<ImageView>(R.id.news_image0))
                    } else {
                        // When there is no cover, an empty address is loaded with the default icon
                        // as both placeholder and error image.
                        ImageLoader.with(helper.itemView.findViewById<ImageView>(R.id.news_image0)).load("").centerCrop()
                            .placeholder(R.mipmap.default_icon).error(R.mipmap.default_icon)
                            .into(helper.itemView.findViewById<ImageView>(R.id.news_image0))
                    }
                }

                1 -> {
                    // 获取屏幕宽度
                    val screenWidth: Int = ScreenUtils.getScreenWidth()
                    // toInt() * 2 is applied before the subtraction, so this is the screen width
                    // minus twice the 10 dp margin: on a 1080 px screen at density 3 it gives 1080
                    // - 60 = 1020.
                    val height = screenWidth - TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        10F,
                        helper.convertView.context.resources.displayMetrics
                    ).toInt() * 2
                    // The value named height serves as the width, and the row height is 9/16 of it
                    // by integer division: 1020 * 9 / 16 = 573.
                    helper.itemView.findViewById<LinearLayoutCompat>(R.id.root_layout).layoutParams =
                        LinearLayoutCompat.LayoutParams(height, height * 9 / 16)
                    helper.itemView.findViewById<TextView>(R.id.news_title1).text = item?.title
                    helper.itemView.findViewById<TextView>(R.id.pub_time).text = DateUtils.formatTime(item?.publishTime)
                    helper.itemView.findViewById<TextView>(R.id.like_count).text = "${item?.likeAmount}"
                    // The icon shows the item's like flag, which the like click handler also reads
                    // to choose between addLike and cancelLike.
                    helper.itemView.findViewById<ImageView>(R.id.like_good)
                        .setImageResource(if (item?.like!!) R.mipmap.liked_small else R.mipmap.like_small)

                    helper.itemView.findViewById<TextView>(R.id.comment_count_text).text = "${item?.commentAmount}"
                    // The poster comes from the first cover image. Without one it falls back to
                    // the first video address, and when there is no cover object at all the video
                    // address is used only if vdoUrl exists.
                    if (item?.coverImg != null) {
                        if (item.coverImg?.content?.let { it.size } ?: 0 > 0) {
                            val url: String = "${item.coverImg?.content!![0].url}"
                            ImageLoader.with(helper.itemView.findViewById<JzvdStd>(R.id.videoplayer).posterImageView).load(url)
                                .error(R.mipmap.default_big_icon)
                                .into(helper.itemView.findViewById<JzvdStd>(R.id.videoplayer).posterImageView)
                        } else {
                            ImageLoader.with(helper.itemView.findViewById<JzvdStd>(R.id.videoplayer).posterImageView)
                                .load(item?.vdoUrl?.content?.firstOrNull()?.url ?: "")
                                .error(R.mipmap.default_big_icon)
                                .into(helper.itemView.findViewById<JzvdStd>(R.id.videoplayer).posterImageView)
                        }

                    } else if (item?.vdoUrl != null) {
                        ImageLoader.with(helper.itemView.findViewById<JzvdStd>(R.id.videoplayer).posterImageView)
                            .load(item.vdoUrl?.content?.firstOrNull()?.url)
                            .into(helper.itemView.findViewById<JzvdStd>(R.id.videoplayer).posterImageView)
                    }
                    // The player is set up only when a video address exists; positionInList stores
                    // the adapter position so scroll code can tell where the playing video sits.
                    if (item?.vdoUrl?.content?.let { it.size } ?: 0 > 0) {
                        val url = item?.vdoUrl?.content!![0].url
                        helper.itemView.findViewById<JzvdStd>(R.id.videoplayer)
                            .setUp(url, "", 0)
                        // The same view is requested here as JzvdStdJack, so the layout's player
                        // must be of that type for setDuration to run.
                        helper.itemView.findViewById<JzvdStdJack>(R.id.videoplayer).setDuration(item?.vdoUrl!!.content[0].duration)
                        helper.itemView.findViewById<JzvdStd>(R.id.videoplayer).positionInList = helper.adapterPosition
                    }
                    helper.itemView.findViewById<ImageView>(R.id.share_news).setOnClickListener {
                        showShareDialog(item!!)
                    }
                    // Logged-in users toggle the like according to the item's current flag;
                    // everyone else is sent to the login screen instead.
                    helper.itemView.findViewById<ImageView>(R.id.like_good).setOnClickListener {
                        if (SportsApplication.isLoggedIn()) {
                            if (item?.like!!) {
                                cancelLike(
                                    item!!,
                                    helper.itemView.findViewById<ImageView>(R.id.like_good),
                                    helper.itemView.findViewById<TextView>(R.id.like_count)
                                )
                            } else {
                                addLike(
                                    item!!,
                                    helper.itemView.findViewById<ImageView>(R.id.like_good),
                                    helper.itemView.findViewById<TextView>(R.id.like_count)
                                )
                            }
                        } else {
                            val intent = Intent()
                            intent.setClass(
                                requireContext(), LoginActivity::class.java
                            )
                            startActivity(intent)
                        }
                    }
                    // This refers by its full name to the package-level OpenVideoDetailListener,
                    // not to the inner class of the same name declared below.
                    helper.itemView.setOnClickListener(com.tellerel.flnews.fragment.OpenVideoDetailListener(helper, item))
                }

                2 -> {
                    // The title is prefixed with a run of spaces before its text.
                    helper.itemView.findViewById<TextView>(R.id.news_title2).text = "           ${item?.title}"
                    helper.itemView.findViewById<TextView>(R.id.news_publish_time2).text =
                        if (item!!.commentAmount > 0) "${DateUtils.formatTime(item.publishTime)}  •  ${item.commentAmount}评" else {
                            "${DateUtils.formatTime(item.publishTime)}"
                        }

                    if (item?.coverImg?.content?.let { it.size } ?: 0 > 0) {
                        val url: String = "${item?.coverImg?.content!![0].url}"
                        ImageLoader.with(helper.itemView.findViewById<ImageView>(R.id.news_image2)).load(url).centerCrop()
                            .placeholder(R.mipmap.default_icon).error(R.mipmap.default_icon)
                            .into(helper.itemView.findViewById<ImageView>(R.id.news_image2))
                    } else {
                        ImageLoader.with(helper.itemView.findViewById<ImageView>(R.id.news_image2)).load("").centerCrop()
                            .placeholder(R.mipmap.default_icon).error(R.mipmap.default_icon)
                            .into(helper.itemView.findViewById<ImageView>(R.id.news_image2))
                    }
                    // Special-topic rows open through OpenSpecialListener, which prefers the
                    // item's web address.
                    helper.itemView.setOnClickListener(OpenSpecialListener(helper, item))
                }
            }

        }


    }

    /**
     * Passes activity results on to the share library, so that share flows returning through an
     * activity result reach it.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        UMShareAPI.get(requireActivity()).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Builds a bottom sheet with four share targets and a cancel button. Each target checks that
     * its app package is installed, closes the sheet and passes a number from 1 to 4 to
     * sharePlatform; if the package is missing it shows a toast and leaves the sheet open.
     */
    fun showShareDialog(newsBean: NewsBean) {
        val mBottomSheetDialog: BottomSheetDialog = BottomSheetDialog(requireActivity())
        var sheetView = LayoutInflater.from(requireActivity()).inflate(R.layout.share_bottom_sheet, null)
        var shareCircle = sheetView.findViewById<LinearLayoutCompat>(R.id.share_wxcircle)
        var shareWx = sheetView.findViewById<LinearLayoutCompat>(R.id.share_wx)
        var shareSina = sheetView.findViewById<LinearLayoutCompat>(R.id.share_sina)
        var shareQQ = sheetView.findViewById<LinearLayoutCompat>(R.id.share_qq)
        var cancel = sheetView.findViewById<TextView>(R.id.share_cancel)
        // The first two targets check the same package and differ only in the number they pass to
        // sharePlatform.
        shareWx.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val checker = PackageChecker.getInstance()
                val isInstalled = checker.isPackageInstalled(requireActivity(), "com.tencent.mm")
                if (isInstalled) {
                    mBottomSheetDialog.dismiss()
                    sharePlatform(setWeb(newsBean), 1)
                } else {
                    ToastUtils.showShort("无当前应用")
                }
            }

        })
        shareCircle.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val checker = PackageChecker.getInstance()
                val isInstalled = checker.isPackageInstalled(requireActivity(), "com.tencent.mm")
                if (isInstalled) {
                    mBottomSheetDialog.dismiss()
                    sharePlatform(setWeb(newsBean), 2)
                } else {
                    ToastUtils.showShort("无当前应用")
                }
            }

        })
        shareSina.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val checker = PackageChecker.getInstance()
                val isInstalled = checker.isPackageInstalled(requireActivity(), "com.facebook.katana")
                if (isInstalled) {
                    mBottomSheetDialog.dismiss()
                    sharePlatform(setWeb(newsBean), 3)
                } else {
                    ToastUtils.showShort("无当前应用")
                }
            }

        })
        shareQQ.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val checker = PackageChecker.getInstance()
                val isInstalled = checker.isPackageInstalled(requireActivity(), "com.tencent.mobileqq")
                if (isInstalled) {
                    mBottomSheetDialog.dismiss()
                    sharePlatform(setWeb(newsBean), 4)
                } else {
                    ToastUtils.showShort("无当前应用")
                }
            }

        })
        cancel.setOnClickListener(View.OnClickListener {
            mBottomSheetDialog.dismiss()
        })
        mBottomSheetDialog.setContentView(sheetView)
        // The sheet container is found by the material library's id and made transparent, so the
        // inflated layout supplies the visible background.
        val dialogView: FrameLayout? = mBottomSheetDialog.window
            ?.findViewById(R.id.design_bottom_sheet)
        dialogView?.setBackgroundResource(R.color.transparent)
        mBottomSheetDialog.show()
    }

    /**
     * Builds the share card from the item: a link carrying the news id, a thumbnail, a title and a
     * description.
     */
    fun setWeb(newsBean: NewsBean): UMWeb {
        val web = UMWeb("https://news.newsportal.example/videoDetail?id=" + newsBean.id)
        // Thumbnail order is the first cover image, then the first background image, then the
        // launcher icon; an empty address at either of the first two steps also falls back to the
        // launcher icon.
        if (newsBean.coverImg?.content?.isNotEmpty() == true) {
            val url = newsBean.coverImg?.content?.get(0)?.url
            thumb = if (!url.isNullOrEmpty()) UMImage(requireActivity(), url) else UMImage(
                requireActivity(),
                R.mipmap.launcher
            )
        } else if (newsBean.backImg !== null) {
            val content = newsBean.backImg?.content?.firstOrNull()?.url
            thumb = if (!content.isNullOrEmpty()) UMImage(requireActivity(), content) else UMImage(
                requireActivity(),
                R.mipmap.launcher
            )
        } else {
            thumb = UMImage(requireActivity(), R.mipmap.launcher)
        }
        // The thumbnail is kept in the thumb field as well as set on the card.
        web.setThumb(thumb) // 缩略图
        val summary = newsBean.summary
        // A summary of 50 or more characters is cut to its first 50, so an 80-character summary
        // gives 50 and a 30-character one is kept whole; a null or empty summary is replaced by
        // the title.
        if (summary !== null && summary.length > 0) {
            if (summary.length >= 50) {
                web.setDescription(summary.substring(0, 50));
            } else {
                web.setDescription(summary);
            }
        } else {
            web.setDescription(newsBean.title)
        }
        web.setTitle(newsBean.title)
        return web
    }

    /**
     * Pauses the current Jzvd video together with the fragment.
     */
    override fun onPause() {
        super.onPause()
        Jzvd.goOnPlayOnPause()
    }

    /**
     * Resumes that video when the fragment returns.
     */
    override fun onResume() {
        super.onResume()
        Jzvd.goOnPlayOnResume()
    }

    /**
     * Posts the page request and handles the reply; the page size of 10 here is the same number
     * the callback uses to detect the last page.
     */
    fun getSelectNewsPageData(columnId: String, page: Int) {
        // Logged-in users send their id, parsed from the "user" JSON saved in SPUtils; everyone
        // else sends an empty id.
        val json = if (SportsApplication.isLoggedIn()) {
            val userInfo =
                SPUtils.instance.get(requireActivity(), "user", "").toString()
            val user = Gson().fromJson(
                userInfo,
                UserBean::class.java
            )
            val requestPageList =
                RequestPageList(
                    columnId,
                    10,
                    page,
                    user.id
                )
            Gson().toJson(requestPageList)
        } else {
            val requestPageList =
                RequestPageList(
                    columnId,
                    10,
                    page,
                    ""
                )
            Gson().toJson(requestPageList)
        }
        HttpManager.postJsonAsync(
            "https://api.newsportal.example/sport-api/news/selectNewsPage",
            json,
            object : ResultCallback<BaseData>() {
                // When some page has already arrived, an error leaves the rows in place and only
                // ends the pending animation as failed; when nothing has arrived, the error view
                // is shown instead.
                override fun onError(request: Request, exception: Exception) {
                    logE(exception)
                    if (banners.isNotEmpty()) {
                        // A currentPage above 1 means the failed request was a load-more.
                        if (currentPage > 1) {
                            this@PublicVideoFragment.view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMore(false)
                        } else {
                            this@PublicVideoFragment.view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh(false)
                            // After a failed refresh, the load-more state is also finished as
                            // failed after a 2000 ms delay, with more data still allowed.
                            this@PublicVideoFragment.view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                                ?.finishLoadMore(2000, false, false)
                        }
                    } else {
                        adapter?.setEmptyView(error_view)
                        this@PublicVideoFragment.view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh(false)
                    }
                    ToastUtils.showShort("网络不给力")
                }

                // Replies with code 200 carry the page as a JSON string in data, which is parsed
                // into ResponseColumnDataBean.
                override fun onResponse(baseData: BaseData) {
                    if (baseData.getCode() == 200) {
                        val resultStr: String = baseData.getData() as String
                        val newsBeanResponse = Gson().fromJson(
                            resultStr,
                            ResponseColumnDataBean::class.java
                        )
                        banners = newsBeanResponse.data
                        // Page 1 replaces all rows, or shows the empty view when it has none; any
                        // later page is appended.
                        if (currentPage == 1) {
                            adapter?.data?.clear()
                            if (banners.size > 0) {
                                adapter?.addData(banners)
                            } else {
                                adapter?.setEmptyView(empty_view)
                            }
                            this@PublicVideoFragment.view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
                        } else {
                            adapter?.addData(banners)
                        }
                        // Fewer than 10 rows marks the last page: 7 rows, for example, end loading
                        // after 200 ms and set no more data, so pull-up stops requesting, while 10
                        // rows end normally and allow another page.
                        if (banners.size < 10) {
                            //如果不满一页就禁止上拉加载功能
                            this@PublicVideoFragment.view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                                ?.finishLoadMore(200, true, true)
                        } else {
                            this@PublicVideoFragment.view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMore()
                        }
                        // Incremented after every successful reply, empty or not, so the next
                        // load-more asks for the following page.
                        this@PublicVideoFragment.currentPage++


                    } else {
                        // A non-200 code shows the error view, ends both animations and shows the
                        // code as a toast.
                        adapter?.setEmptyView(error_view)
                        this@PublicVideoFragment.view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
                        this@PublicVideoFragment.view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMore()
                        ToastUtils.showShort(baseData.getCode().toString())
                    }
                }
            })
    }

    /**
     * Loads the live-match carousel with the same request shape as the list, then moves on to the
     * list by calling getData with currentPage.
     */
    fun selectBannerMatch(columnId: String, page: Int) {
        val json = if (SportsApplication.isLoggedIn()) {
            val userInfo = SPUtils.instance.get(requireContext(), "user", "").toString()
            val user = Gson().fromJson(
                userInfo,
                UserBean::class.java
            )
            val liveBean =
                RequestPageList(
                    columnId,
                    10,
                    page,
                    user.id
                )
            Gson().toJson(liveBean)
        } else {
            val liveBean =
                RequestPageList(
                    columnId,
                    10,
                    page,
                    ""
                )
            Gson().toJson(liveBean)
        }

        HttpManager.postJsonAsync(
            "https://api.newsportal.example/sport-api/live/selectLivePage",
            json,
            object : ResultCallback<BaseData>() {
                // Errors are only logged, so the list load that would follow a success is not
                // started from here.
                override fun onError(request: Request, exception: Exception) {
                    logE(exception)
                }

                override fun onResponse(baseData: BaseData) {
                    if (baseData.getCode() == 200) {
                        val resultStr: String = baseData.getData() as String
                        val liveBeanResponse = Gson().fromJson(
                            resultStr,
                            ResponseColumnLiveDataBean::class.java
                        )
                        bannerLiveBeans = liveBeanResponse.data

                        // An empty live list hides both the carousel and its container inside
                        // bannerView.
                        if (bannerLiveBeans.size > 0) {
                            setBannerMatch()
                        } else {
                            bannerView?.findViewById<FrameLayout>(R.id.ultra_viewpager2_layout)?.visibility = View.GONE
                            ultra_viewpager2?.visibility = View.GONE
                        }
                        getData(this@PublicVideoFragment.currentPage)
                    } else {
                        // A non-200 code ends the refresh and shows the code, without loading the
                        // list.
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                        ToastUtils.showShort(baseData.getCode().toString())

                    }
                }
            })
    }

    /**
     * Opens an article. Items with specialModel 1 and a non-empty web address go through
     * ServeUtils; all others open WebNewsDetailActivity5, with the whole item as JSON and several
     * of its fields as extras.
     */
    inner class OpenNewsDetailListener(
        private val helper: BaseViewHolder,
        private val item: NewsBean?
    ) : View.OnClickListener {
        override fun onClick(v: View?) {

            if (item?.specialModel == 1 && !item?.webviewUrl.isNullOrEmpty()) {
                ServeUtils.startServeActivity(
                    requireContext(),
                    item?.title,
                    item?.webviewUrl!!
                )
            } else {
                val intent1 = Intent(requireContext(), WebNewsDetailActivity5::class.java)
                intent1.putExtra("title", item?.title)
                intent1.putExtra("thumb", item?.coverImg)
                intent1.putExtra("time", item?.likeTime)
                intent1.putExtra("news", Gson().toJson(item))
                intent1.putExtra("author", Gson().toJson(item?.author))
                intent1.putExtra("id", item?.id)
                // adapterPosition is read at click time, so it gives the row's position at that
                // moment, not when the listener was created.
                intent1.putExtra("position", helper.adapterPosition)
                startActivity(intent1)
            }
        }

    }

    /**
     * Works like OpenNewsDetailListener, except that any non-empty web address is enough to use
     * ServeUtils, with no specialModel check.
     */
    inner class OpenSpecialListener(
        private val helper: BaseViewHolder,
        private val item: NewsBean?
    ) : View.OnClickListener {
        override fun onClick(v: View?) {

            if (!item?.webviewUrl.isNullOrEmpty()) {
                ServeUtils.startServeActivity(
                    requireContext(),
                    item?.title,
                    item?.webviewUrl!!
                )
            } else {
                val intent1 = Intent(requireContext(), WebNewsDetailActivity5::class.java)
                intent1.putExtra("title", item?.title)
                intent1.putExtra("thumb", item?.coverImg)
                intent1.putExtra("time", item?.likeTime)
                intent1.putExtra("news", Gson().toJson(item))
                intent1.putExtra("author", Gson().toJson(item?.author))
                intent1.putExtra("id", item?.id)
                intent1.putExtra("position", helper.adapterPosition)
                startActivity(intent1)
            }
        }

    }

    /**
     * Pauses the current video before opening VideoDetailActivity with the item as JSON.
     */
    inner class OpenVideoDetailListener(
        private val helper: BaseViewHolder,
        private val item: NewsBean?
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            Jzvd.goOnPlayOnPause()

            val intent2 = Intent(requireContext(), VideoDetailActivity::class.java)
            intent2.putExtra("title", item?.title)
            intent2.putExtra("thumb", item?.coverImg)
            intent2.putExtra("time", item?.likeTime)
            intent2.putExtra("videoDetail", Gson().toJson(item))
            intent2.putExtra("author", Gson().toJson(item?.author))
            intent2.putExtra("id", item?.id)
            intent2.putExtra("position", helper.adapterPosition)
            startActivity(intent2)
        }
    }

    /**
     * Releases all videos when the playing one sits at or beyond an edge of the visible range and
     * less than percent of it shows. With first 3, last 8 and percent 0.2, a video at position 3
     * showing 15 percent is released, while one at position 5 is never tested.
     */
    fun onScrollReleaseAllVideos(
        firstVisiblePosition: Int,
        lastVisiblePosition: Int,
        percent: Float
    ) {
        // Only a player with a non-negative recorded list position is checked.
        if (Jzvd.CURRENT_JZVD.positionInList >= 0) {
            if (Jzvd.CURRENT_JZVD.positionInList <= firstVisiblePosition || Jzvd.CURRENT_JZVD.positionInList >= lastVisiblePosition - 1) {
                //正在播放的视频已移出列表可视范围
                if (getViewVisiblePercent(Jzvd.CURRENT_JZVD) < percent) {
                    Jzvd.releaseAllVideos()
                }
            }
        }
    }

    /**
     * Returns the visible fraction of a view's height from getLocalVisibleRect: a 400 px view with
     * 100 px on screen gives 0.25, and a null or fully hidden view gives 0.
     */
    private fun getViewVisiblePercent(targetView: View?): Float {
        if (targetView == null) {
            return 0f
        }
        val height = targetView.height.toFloat()
        val rect = Rect()
        val isVisible = targetView.getLocalVisibleRect(rect)//rect参数是保留下来的可见部分
        return if (isVisible) {
            //这里rect.bottom-rect.top可以理解为可见部分高度，如果不可见值则为0（因为isVisible是false）
            (rect.bottom - rect.top) / height
        } else {
            0f
        }
    }

    /**
     * Starts the first fully visible player among the attached children by clicking its start
     * button, and stops after that one; an empty adapter returns at once.
     */
    fun onScrollPlayVideo(recyclerView: RecyclerView, firstVisiblePosition: Int, lastVisiblePosition: Int) {
        val dataSize = adapter?.data?.size!!
        if (dataSize <= 0)
            return
        // The loop index is a child index within the RecyclerView, running from 0 to the width of
        // the visible range, not an adapter position.
        for (i: Int in 0..(lastVisiblePosition - firstVisiblePosition)) {
            val itemView: View = recyclerView.getChildAt(i)
            val jzvdStd = itemView.findViewById<View>(R.id.videoplayer)
            if (jzvdStd is Jzvd) {
                val percentage = getViewVisiblePercent(jzvdStd)
                // Only a visibility of exactly 1 starts playback, so a partly clipped player is
                // skipped.
                if (percentage == 1f) {
                    //如果该条目完全可见，则播放视频
                    jzvdStd.startButton.performClick()
                    return
                }
            }
        }
    }

    /**
     * Loads the article carousel for page 1 with no user id, then moves on: to selectBannerMatch
     * when the column name equals the literal compared below, otherwise straight to getData.
     */
    fun selectBanner(columnId: String) {
        val data = RequestPageList(
            columnId,
            10, 1, ""
        )
        val json = Gson().toJson(data)
        HttpManager.postJsonAsync("https://api.newsportal.example/sport-api//news/selectBanner", json, object : ResultCallback<BaseData>() {
            override fun onError(request: Request, exception: Exception) {
                logE(exception)
            }

            override fun onResponse(baseData: BaseData) {
                if (baseData.getCode() == 200) {
                    val resultStr: String = baseData.getData() as String
                    val bannerBeanResponse = Gson().fromJson(resultStr, ResponseColumnDataBean::class.java)
                    items = bannerBeanResponse.data

                    // An empty carousel list skips setBanner, but the chain still continues to the
                    // next load.
                    if (items.size > 0) {
                        setBanner()
                    }
                    if (name == "推荐") {
                        selectBannerMatch(columnId, 1)
                    } else {
                        getData(currentPage)
                    }
                } else {
                    // A non-200 code ends the refresh and shows the code without loading anything
                    // further.
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                    ToastUtils.showShort(baseData.getCode().toString())

                }
            }
        })
    }

    /**
     * Sends a like for the item after a network check; LikeSuccessCallback receives the icon and
     * count views to update from the reply.
     */
    private fun addLike(item: NewsBean, likeImage: ImageView, likeCount: TextView) {
        // Without a network, a toast is shown and no request is sent.
        if (!NetworkUtils.isNetworkAvailable(this.activity)) {
            ToastUtils.showShort("网络不给力")
            return
        }
        val json = if (SportsApplication.isLoggedIn()) {
            val userInfo =
                SPUtils.instance.get(this.activity!!, "user", "").toString()
            val user = Gson().fromJson(
                userInfo,
                UserBean::class.java
            )
            // The request carries 1, the item id and the user id, which is empty when logged out.
            val data = RequestLike(
                1,
                item?.id!!,
                user.id
            )
            Gson().toJson(data)
        } else {
            val data = RequestLike(
                1,
                item?.id!!,
                ""
            )
            Gson().toJson(data)
        }
        HttpManager.postJsonAsync("https://api.newsportal.example/sport-api/news/addNewsLike", json, LikeSuccessCallback(likeImage, item, likeCount))
    }

    /**
     * Builds the same request body as addLike but sends it to the cancel address, with
     * UnlikeSuccessCallback handling the reply.
     */
    private fun cancelLike(item: NewsBean, likeImage: ImageView, likeCount: TextView) {
        if (!NetworkUtils.isNetworkAvailable(this.activity)) {
            ToastUtils.showShort("网络不给力")
            return
        }
        val json = if (SportsApplication.isLoggedIn()) {
            val userInfo =
                SPUtils.instance.get(this.activity!!, "user", "").toString()
            val user = Gson().fromJson(
                userInfo,
                UserBean::class.java
            )
            val data = RequestLike(
                1,
                item?.id!!,
                user.id
            )
            Gson().toJson(data)
        } else {
            val data = RequestLike(
                1,
                item?.id!!,
                ""
            )
            Gson().toJson(data)
        }

        HttpManager.postJsonAsync("https://api.newsportal.example/sport-api/news/cancelLike", json, UnlikeSuccessCallback(likeImage, item, likeCount))

    }

    /**
     * Maps the numbers from showShareDialog to share platforms: 1 and 2 are two targets within the
     * same app, and 3 and 4 are two others. Any other number shares nothing, and every share
     * reports to shareListener.
     */
    private fun sharePlatform(shareUrl: UMWeb, position: Int) {
        when (position) {
            1 -> {
                ShareAction(requireActivity()).withMedia(shareUrl).setPlatform(SHARE_MEDIA.WEIXIN).setCallback(
                    shareListener
                ).share()
            }

            2 -> {
                ShareAction(requireActivity()).withMedia(shareUrl).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).setCallback(
                    shareListener
                ).share()
            }

            3 -> {
                ShareAction(requireActivity()).withMedia(shareUrl).setPlatform(SHARE_MEDIA.FACEBOOK).setCallback(
                    shareListener
                ).share()
            }

            4 -> {
                ShareAction(requireActivity()).withMedia(shareUrl).setPlatform(SHARE_MEDIA.QQ).setCallback(
                    shareListener
                ).share()
            }
        }
    }
}
