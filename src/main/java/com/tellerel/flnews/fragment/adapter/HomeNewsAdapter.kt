/*
 * Binds each row of the home news list according to its item type, 0 to 3, registered in init: a
 * text news item in a small or large layout, an inline video, a topic item with a highlighted
 * label, or a native ad row. For each type, convert fills the views of the recycled holder, loads
 * the needed images through ImageLoader and attaches a click listener that holds the holder and
 * bean. Each listener opens a detail screen only when ClickThrottle allows the click, passing the
 * bean as JSON. Ad rows request a new native ad on every bind. When that ad arrives,
 * populateUnifiedNativeAdView fills a freshly inflated ad view and destroys the ad that frame held
 * before.
 */
package com.tellerel.flnews.fragment.adapter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.BackgroundColorSpan
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import cn.jzvd.JzvdStd
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tellerel.flnews.R
import com.tellerel.flnews.activity.SpecialActivity
import com.tellerel.flnews.activity.VideoDetailActivity
import com.tellerel.flnews.activity.WebNewsDetailActivity5
import com.tellerel.flnews.model.NewsBean
import com.tellerel.flnews.utils.ClickThrottle
import com.tellerel.flnews.utils.DateUtils
import com.tellerel.flnews.utils.ImageLoader
import com.tellerel.flnews.utils.ScreenUtils
import com.tellerel.flnews.utils.W16H9ImageView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.VideoController
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView

/**
 * 主页面新闻列表
 */
class HomeNewsAdapter(context: Activity, data: MutableList<NewsBean>) :
    BaseMultiItemQuickAdapter<NewsBean, BaseViewHolder>(data) {
    /**
     * Activity given to the constructor and set in init; loadGoogleAd uses it for the ad loader
     * and layout inflater, and populateUnifiedNativeAdView reads its display metrics.
     */
    private val context: Activity
    /**
     * Runs for every bind, including rebinds of recycled holders, so each branch must set every
     * view it owns or it would keep the previous row's state.
     */
    override fun convert(helper: BaseViewHolder, bean: NewsBean?) {
        // One rounded-corner transform shared by the thumbnail loads of types 0 and 2; the video
        // poster loads do not apply it.
        val options =
            RequestOptions.bitmapTransform(RoundedCorners(10))
        when (helper.itemViewType) {
            // Only appStyle 0 gets the small layout; a null bean or any other style falls to the
            // large layout.
            0 -> if (bean != null && bean.getAppStyle() == 0) {
                // Both layouts live in the same item view. Both are switched on every bind because
                // a recycled holder may have been showing the other style.
                helper.itemView.findViewById<LinearLayoutCompat>(R.id.news_small).visibility =
                    View.VISIBLE
                helper.itemView.findViewById<TextView>(R.id.small_line).visibility =
                    View.VISIBLE
                helper.itemView.findViewById<LinearLayoutCompat>(R.id.news_large).visibility =
                    View.GONE
                helper.itemView.findViewById<TextView>(R.id.news_title0).text =
                    bean.getTitle()
                // With comments the line reads formatted time, a dot separator, then the count
                // followed by the comment suffix; with 0 comments it is the formatted time alone.
                helper.itemView.findViewById<TextView>(R.id.news_publish_time0).text =
                    if (bean.getCommentAmount() > 0) DateUtils.formatPublishTime(bean.getPublishTime()) + "  •  " + bean.getCommentAmount() + "评" else DateUtils.formatPublishTime(
                        bean.getPublishTime()
                    ).toString()
                helper.itemView.setOnClickListener(
                    NewsDetailClickListener(
                        helper,
                        bean
                    )
                )
                // The cover is used only when it has at least one image, and only the first image
                // is shown.
                if (bean?.getCoverImg()
                        ?.getContent() != null && bean?.getCoverImg()
                        ?.getContent()?.size!!.toInt() > 0
                ) {
                    // A resize query is appended to the first image URL so a smaller thumbnail is
                    // fetched.
                    val imageUrl =
                        bean.getCoverImg()?.getContent()!![0].getUrl() + "?x-oss-process=image/resize,h_640,w_360"
                    ImageLoader.with(helper.itemView.findViewById<ImageView>(R.id.news_image0))
                        .load(imageUrl).centerCrop()
                        .placeholder(R.mipmap.default_icon).error(R.mipmap.default_icon)
                        .apply(options)
                        .into(helper.itemView.findViewById<ImageView>(R.id.news_image0))
                } else {
                    // Loading an empty URL makes the view fall back to default_icon rather than
                    // keep the image of the row it showed before.
                    ImageLoader.with(helper.itemView.findViewById<ImageView>(R.id.news_image0))
                        .load("").centerCrop()
                        .placeholder(R.mipmap.default_icon).error(R.mipmap.default_icon)
                        .apply(options)
                        .into(helper.itemView.findViewById<ImageView>(R.id.news_image0))
                }
            } else {
                // Mirror of the small branch: the small block and its divider are hidden and the
                // large block is shown.
                helper.itemView.findViewById<LinearLayoutCompat>(R.id.news_small).visibility =
                    View.GONE
                helper.itemView.findViewById<TextView>(R.id.small_line).visibility =
                    View.GONE
                helper.itemView.findViewById<LinearLayoutCompat>(R.id.news_large).visibility =
                    View.VISIBLE
                helper.itemView.findViewById<TextView>(R.id.news_title1).text =
                    bean?.getTitle()
                // Same time and comment-count text as the small layout, written to the large
                // layout's own view.
                helper.itemView.findViewById<TextView>(R.id.news_publish_time1).text =
                    if (bean?.getCommentAmount()!! > 0) DateUtils.formatPublishTime(bean.getPublishTime()) + "  •  " + bean.getCommentAmount() + "评" else DateUtils.formatPublishTime(
                        bean.getPublishTime()
                    ).toString()
                // The large layout gets its own listener, which opens the same detail screen with
                // the same extras.
                helper.itemView.setOnClickListener(
                    NewsDetailBigClickListener(
                        helper,
                        bean
                    )
                )
                // Same cover check as the small layout, but the large image is loaded from the
                // bare URL without the resize query.
                if (bean?.getCoverImg()
                        ?.getContent() != null && bean?.getCoverImg()
                        ?.getContent()?.size!!.toInt() > 0
                ) {
                    ImageLoader.with(helper.itemView.findViewById<W16H9ImageView>(R.id.news_big_cove))
                        .load(bean.getCoverImg()?.getContent()!![0].getUrl().toString()).centerCrop().placeholder(
                            R.mipmap.default_icon
                        ).error(R.mipmap.default_icon).apply(options)
                        .into(helper.itemView.findViewById<W16H9ImageView>(R.id.news_big_cove))
                } else {
                    ImageLoader.with(helper.itemView.findViewById<W16H9ImageView>(R.id.news_big_cove))
                        .load("").centerCrop().placeholder(
                            R.mipmap.default_icon
                        ).error(R.mipmap.default_icon).apply(options)
                        .into(helper.itemView.findViewById<W16H9ImageView>(R.id.news_big_cove))
                }
            }
            1 -> {
                // The video row is sized in code so the player keeps a 16:9 box inside a 10dp
                // margin on each side.
                val screenWidth: Int = ScreenUtils.getScreenWidth()
                // The dp value becomes pixels before it is doubled. For a 1080px screen at density
                // 3: 10dp is 30px, twice that is 60, and the width is 1020.
                val width =
                    screenWidth - TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        10f,
                        helper.convertView.getContext().getResources()
                            .getDisplayMetrics()
                    ).toInt() * 2
                val root_layout: LinearLayoutCompat =
                    helper.itemView.findViewById(R.id.root_layout)
                // Height uses integer division: 1020 * 9 / 16 = 9180 / 16 = 573.
                root_layout.setLayoutParams(LinearLayoutCompat.LayoutParams(width, width * 9 / 16))
                helper.itemView.findViewById<TextView>(R.id.news_title1).text =
                    bean?.getTitle()
                // Poster choice: the first cover image with default_big_icon on error, else the
                // first video URL. With no cover object, the first video URL is used only if one
                // exists and no error image is set; with neither, the poster is left untouched.
                if (bean?.getCoverImg() != null) {
                    if (bean?.getCoverImg()!!
                            .getContent() != null && bean?.getCoverImg()!!
                            .getContent()!!.size!!.toInt() > 0
                    ) {
                        //取第一张图片作为视频封面
                        val coverImage =
                            bean?.getCoverImg()!!.getContent()!![0].getUrl().toString()
                        ImageLoader.with((helper.itemView.findViewById(R.id.videoplayer) as JzvdStd).posterImageView).load(
                            coverImage
                        ).error(R.mipmap.default_big_icon).into(
                            (helper.itemView.findViewById(R.id.videoplayer) as JzvdStd).posterImageView
                        )
                    } else {
                        //取视频中首帧做封面
                        ImageLoader.with((helper.itemView.findViewById(R.id.videoplayer) as JzvdStd).posterImageView)
                            .load(bean?.getVdoUrl()?.getContent()?.firstOrNull()?.getUrl())
                            .error(R.mipmap.default_big_icon).into(
                                (helper.itemView.findViewById(R.id.videoplayer) as JzvdStd).posterImageView
                            )
                    }
                } else if ((bean?.getVdoUrl()?.getContent()?.size ?: 0) > 0) {
                    //取视频中首帧做封面
                    ImageLoader.with((helper.itemView.findViewById(R.id.videoplayer) as JzvdStd).posterImageView)
                        .load(bean?.getVdoUrl()!!.getContent()!![0].getUrl()).into(
                            (helper.itemView.findViewById(R.id.videoplayer) as JzvdStd).posterImageView
                        )
                }
                // The player is set up only when a video URL exists, so a row without one keeps
                // whatever the recycled player held.
                if (bean?.getVdoUrl() != null && bean?.getVdoUrl()!!
                        .getContent() != null && bean?.getVdoUrl()!!.getContent()!!.size!!.toInt() > 0
                ) {
                    (helper.itemView.findViewById(R.id.videoplayer) as JzvdStd).setUp(
                        bean.getVdoUrl()!!.getContent()!![0].getUrl(),
                        "",
                        0
                    )
                    ((helper.itemView.findViewById(R.id.videoplayer) as JzvdStd)).setDuration(
                        bean!!.getVdoUrl()!!.getContent()!![0].getDuration()
                    )
                    ((helper.itemView.findViewById(R.id.videoplayer) as JzvdStd)).positionInList =
                        helper.adapterPosition
                }
                // Registered on the whole row; VideoClickListener reads the player's position at
                // click time.
                helper.itemView.setOnClickListener(
                    VideoClickListener(
                        helper,
                        bean
                    )
                )
            }
            2 -> {
                // The label prefix is two spaces, two characters and three spaces, 7 characters in
                // all, so the title starts at index 7.
                val spannableString = SpannableString(
                    "  专题   " + bean?.getTitle()
                )
                val colorSpan =
                    ForegroundColorSpan(Color.parseColor("#f40000"))
                val colorSpan1 =
                    BackgroundColorSpan(Color.parseColor("#ffe9e9"))
                // Colours cover indices 0 to 5, the leading spaces, the label and two of the
                // trailing spaces, leaving the last space before the title unstyled.
                spannableString.setSpan(colorSpan, 0, 6, Spanned.SPAN_MARK_MARK)
                spannableString.setSpan(
                    colorSpan1,
                    0,
                    6,
                    Spanned.SPAN_MARK_MARK
                )
                // The 15dp size covers only indices 0 to 3, the leading spaces and the label, so
                // the padding after it keeps the view's own size.
                spannableString.setSpan(
                    AbsoluteSizeSpan(15, true),
                    0,
                    4,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                helper.itemView.findViewById<TextView>(R.id.news_title2).text =
                    spannableString
                // Same time and comment-count format as type 0, written to this layout's time
                // view.
                helper.itemView.findViewById<TextView>(R.id.news_publish_time2).text =
                    if (bean?.getCommentAmount()!! > 0) DateUtils.formatPublishTime(bean.getPublishTime()) + "  •  " + bean.getCommentAmount() + "评" else DateUtils.formatPublishTime(
                        bean.getPublishTime()
                    )
                // With no cover image an empty load resets news_image2 to the placeholder.
                if (bean?.getCoverImg()
                        ?.getContent() != null && bean?.getCoverImg()
                        ?.getContent()?.size!!.toInt() > 0
                ) {
                    // Same resized first-image URL as the small news layout.
                    val imageUrl =
                        bean.getCoverImg()?.getContent()!![0].getUrl() + "?x-oss-process=image/resize,h_640,w_360"
                    ImageLoader.with(helper.itemView.findViewById<ImageView>(R.id.news_image2))
                        .load(imageUrl).centerCrop()
                        .placeholder(R.mipmap.default_icon).error(R.mipmap.default_icon).apply(options)
                        .into(
                            helper.itemView.findViewById<ImageView>(R.id.news_image2)
                        )
                } else {
                    ImageLoader.with(helper.itemView.findViewById<ImageView>(R.id.news_image2))
                        .load("").centerCrop()
                        .placeholder(R.mipmap.default_icon).error(R.mipmap.default_icon).apply(options)
                        .into(
                            helper.itemView.findViewById<ImageView>(R.id.news_image2)
                        )
                }
                // Opens the topic screen instead of the article detail.
                helper.itemView.setOnClickListener(SpecialClickListener(helper, bean))
            }
            3 -> {
                // A new ad request goes out on each bind, including each rebind of the same
                // position after scrolling.
                loadGoogleAd(context, helper)
            }
            else -> {}
        }
    }

    /**
     * Builds a loader for unified native ads and fires one request; the result arrives later
     * through the callback, which fills the ad_frame of the holder passed here.
     */
    private fun loadGoogleAd(context: Activity, helper: BaseViewHolder) {
        val builder = AdLoader.Builder(
            context, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"
        )
        builder.forUnifiedNativeAd(object : UnifiedNativeAd.OnUnifiedNativeAdLoadedListener {
            override fun onUnifiedNativeAdLoaded(unifiedNativeAd: UnifiedNativeAd) {
                // Inflated with no parent because it is added to adFrame by hand after it is
                // filled.
                val unifiedNativeAdView: UnifiedNativeAdView =
                    context.getLayoutInflater()
                        .inflate(R.layout.item_recycleview_ad_unified, null) as UnifiedNativeAdView
                val adFrame = helper.itemView.findViewById<FrameLayout>(R.id.ad_frame)
                populateUnifiedNativeAdView(unifiedNativeAd, unifiedNativeAdView, adFrame)
                // Clears the view left by an earlier ad on this frame so the frame shows only one
                // ad view.
                adFrame.removeAllViews()
                adFrame.addView(unifiedNativeAdView)
            }
        })
            .withAdListener(object : AdListener() {
                // A failed request does nothing, so the frame keeps whatever it showed before.
                override fun onAdFailedToLoad(errorCode: Int) {
                }
            })
            .build()
            .loadAd(AdRequest.Builder().build())
    }

    private inner class NewsDetailClickListener internal constructor(
        private val helper: BaseViewHolder,
        private val newsBean: NewsBean?
    ) : View.OnClickListener {
        /**
         * Both news listeners send the bean's id and its JSON form under the keys id and news.
         */
        override fun onClick(v: View?) {
            if (ClickThrottle.isClickAllowed()) {
                val mContext: Context = helper.convertView.getContext()
                val intent = Intent()
                intent.setClass(
                    helper.convertView.getContext(),
                    WebNewsDetailActivity5::class.java
                )
                intent.putExtra("id", newsBean?.getId())
                intent.putExtra("news", newsBean?.toJson())
                mContext.startActivity(intent)
            }
        }

    }

    /**
     * Built for the large layout; its click behaves exactly like NewsDetailClickListener.
     */
    private inner class NewsDetailBigClickListener internal constructor(
        private val helper: BaseViewHolder,
        private val newsBean: NewsBean?
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            if (ClickThrottle.isClickAllowed()) {
                val mContext: Context = helper.convertView.getContext()
                val intent = Intent()
                intent.setClass(
                    helper.convertView.getContext(),
                    WebNewsDetailActivity5::class.java
                )
                intent.putExtra("id", newsBean?.getId())
                intent.putExtra("news", newsBean?.toJson())
                mContext.startActivity(intent)
            }
        }

    }

    private inner class VideoClickListener internal constructor(
        private val helper: BaseViewHolder,
        private val newsBean: NewsBean?
    ) : View.OnClickListener {
        /**
         * Besides the bean JSON and id, it passes the inline player's current position as seekTime
         * so the detail screen can start from that point.
         */
        override fun onClick(v: View?) {
            if (ClickThrottle.isClickAllowed()) {
                val mContext: Context = helper.convertView.getContext()
                val intent = Intent()
                intent.setClass(helper.convertView.getContext(), VideoDetailActivity::class.java)
                intent.putExtra("videoDetail", newsBean?.toJson())
                intent.putExtra(
                    "seekTime",
                    (helper.itemView.findViewById(R.id.videoplayer) as JzvdStd?)!!.currentPositionWhenPlaying
                )
                intent.putExtra("id", newsBean?.getId())
                mContext.startActivity(intent)
            }
        }
    }

    private inner class SpecialClickListener internal constructor(
        private val helper: BaseViewHolder,
        private val newsBean: NewsBean?
    ) : View.OnClickListener {
        /**
         * Sends only the bean JSON under the key special; unlike the news listeners it passes no
         * id.
         */
        override fun onClick(v: View?) {
            if (ClickThrottle.isClickAllowed()) {
                val mContext: Context = helper.convertView.getContext()
                val intent = Intent()
                intent.setClass(helper.convertView.getContext(), SpecialActivity::class.java)
                intent.putExtra("special", newsBean?.toJson())
                mContext.startActivity(intent)
            }
        }
    }

    /**
     * Must run before adView is added to the frame. It registers each asset view, fills or hides
     * it according to the ad's data, and only then binds the ad to the view.
     */
    private fun populateUnifiedNativeAdView(
        nativeAd: UnifiedNativeAd,
        adView: UnifiedNativeAdView,
        adFrame: FrameLayout
    ) {
        // Each ad row keeps its own ad on its frame: the ad this row showed before is destroyed,
        // and ads shown by other rows stay alive.
        val oldAd: UnifiedNativeAd? = adFrame.tag as UnifiedNativeAd?
        if (oldAd != null) { //销毁之前保存的广告
            // adFrame.tag is the only reference to the previous ad; once it is overwritten below
            // that ad could no longer be destroyed.
            oldAd.destroy()
        }
        // Recorded after the old ad is destroyed, so the frame never points at a destroyed ad.
        adFrame.tag = nativeAd

        // Set the media view.
        adView.setMediaView(adView.findViewById(R.id.ad_media))

        // Set other ad assets.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline))
        // Registering each view tells the SDK which view shows which asset; the lookups below read
        // these views back through the getters.
        adView.setBodyView(adView.findViewById(R.id.ad_body))
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action))
        adView.setIconView(adView.findViewById(R.id.ad_app_icon))
        adView.setPriceView(adView.findViewById(R.id.ad_price))
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars))
        adView.setStoreView(adView.findViewById(R.id.ad_store))
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser))

        (adView.getHeadlineView() as TextView?)!!.setText(nativeAd.getHeadline())
        // Media width is the screen width less 12dp per side. At density 3, 12dp is 36px, so a
        // 1080px screen gives 1008 and a height of 9 * 1008 / 16 = 567.
        val screenWidth: Int = ScreenUtils.getScreenWidth()
        val width =
            screenWidth - TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                12f,
                context.getResources().getDisplayMetrics()
            ).toInt() * 2
        adView.getMediaView().setLayoutParams(
            LinearLayout.LayoutParams(
                width,
                9 * width / 16
            )
        )
        adView.getMediaView().setMediaContent(nativeAd.getMediaContent())

        // Each optional asset is checked for null before it is shown.
        if (nativeAd.getBody() == null) {
            // Missing text assets use INVISIBLE, so their space stays reserved and the layout does
            // not shift between ads.
            adView.getBodyView().setVisibility(View.INVISIBLE)
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE)
            (adView.getBodyView() as TextView?)!!.setText(nativeAd.getBody())
        }
        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE)
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE)
            (adView.getCallToActionView() as Button?)!!.setText(nativeAd.getCallToAction())
        }
        // The icon alone uses GONE, so a missing icon collapses its space; when present, the
        // drawable is set before the view is shown.
        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE)
        } else {
            (adView.getIconView() as ImageView?)!!.setImageDrawable(nativeAd.getIcon().getDrawable())
            adView.getIconView().setVisibility(View.VISIBLE)
        }
        if (nativeAd.getPrice() == null) {
            adView.getPriceView().setVisibility(View.INVISIBLE)
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE)
            (adView.getPriceView() as TextView?)!!.setText(nativeAd.getPrice())
        }
        if (nativeAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.INVISIBLE)
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE)
            (adView.getStoreView() as TextView?)!!.setText(nativeAd.getStore())
        }
        // The rating arrives as a Double and is converted to Float for the RatingBar.
        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE)
        } else {
            (adView.getStarRatingView() as RatingBar?)!!.setRating(
                nativeAd.getStarRating()!!.toFloat()
            )
            adView.getStarRatingView().setVisibility(View.VISIBLE)
        }
        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.INVISIBLE)
        } else {
            (adView.getAdvertiserView() as TextView?)!!.setText(
                nativeAd.getAdvertiser()
            )
            adView.getAdvertiserView().setVisibility(View.VISIBLE)
        }

        // Called after every asset view is registered and filled, so the ad is bound to a complete
        // view.
        adView.setNativeAd(nativeAd)

        // The controller is read for every ad, but callbacks are registered only for ads with
        // video content.
        val vc: VideoController = nativeAd.getVideoController()

        // Video callbacks are only registered for ads that carry video.
        if (vc.hasVideoContent()) {
            vc.setVideoLifecycleCallbacks(object : VideoController.VideoLifecycleCallbacks() {
                override fun onVideoEnd() {
                    super.onVideoEnd()
                }
            })
        }
    }

    /**
     * The type numbers registered here are the ones convert switches on; any other item type
     * reaches the empty else branch and binds nothing.
     */
    init {
        this.context = context
        addItemType(0, R.layout.item_recycleview_type00)
        addItemType(1, R.layout.item_recycleview_type_video)
        addItemType(2, R.layout.item_recycleview_type2)
        addItemType(3, R.layout.item_adver_layout)
    }
}

/** Shows the video's length in the idle player; the served JzvdStd has no setDuration. */
private fun JzvdStd.setDuration(duration: String?) { totalTimeTextView.text = duration }
