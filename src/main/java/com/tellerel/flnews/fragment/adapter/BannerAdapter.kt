/*
 * Feeds a ViewPager with one inflated banner view per course banner, using the item view itself as
 * the page key. Each tap opens the course detail with the banner id, title and first image url,
 * flagged as a banner.
 */
package com.tellerel.flnews.fragment.adapter

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import com.tellerel.flnews.R
import com.tellerel.flnews.activity.PingPongDetailActivity
import com.tellerel.flnews.model.CourseBeanBanner
import com.tellerel.flnews.utils.ClickThrottle
import com.tellerel.flnews.utils.ImageLoader

/**
 * The banner carousel of the ping-pong course page: one page per banner, tapping opens the course
 * detail with the banner image as its header.
 */
class BannerAdapter : PagerAdapter() {
    private var items: MutableList<CourseBeanBanner> = mutableListOf()

    /**
     * Keeps the caller's list itself rather than a copy, so changes the caller makes later appear
     * only after another notify.
     */
    fun setData(data: MutableList<CourseBeanBanner>) {
        items = data
        notifyDataSetChanged()
    }

    override fun getCount(): Int = items.size

    /**
     * Works because instantiateItem returns the inflated view as the page object.
     */
    override fun isViewFromObject(view: View, `object`: Any): Boolean = view === `object`

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val bean = items[position]
        // Takes the first entry of the banner's media content; this is null when bannerImg, its
        // content or the list is empty. The same url is used for the image and for the intent
        // extra.
        val url = bean.bannerImg?.content?.firstOrNull()?.url
        val view = LayoutInflater.from(container.context).inflate(R.layout.item_banner, container, false)
        view.findViewById<TextView>(R.id.banner_title).text = bean.title
        val image = view.findViewById<ImageView>(R.id.banner_image)
        ImageLoader.with(image).load(url)
            .placeholder(R.mipmap.default_big_icon).error(R.mipmap.default_big_icon).into(image)
        // Rapid taps are filtered by ClickThrottle. The "isBanner" extra marks the launch as
        // coming from this carousel.
        view.setOnClickListener {
            if (ClickThrottle.isClickAllowed()) {
                val intent = Intent(it.context, PingPongDetailActivity::class.java)
                intent.putExtra("id", bean.id)
                intent.putExtra("title", bean.title)
                intent.putExtra("imgUrl", url)
                intent.putExtra("isBanner", true)
                it.context.startActivity(intent)
            }
        }
        container.addView(view)
        return view
    }

    /**
     * Removes the exact view returned by instantiateItem.
     */
    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }
}
