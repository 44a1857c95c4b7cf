/*
 * Feeds a ViewPager with one banner view per live, showing its title and cover image. The inflated
 * view doubles as the page key, and pages have no click handler.
 */
package com.tellerel.flnews.fragment.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import com.tellerel.flnews.R
import com.tellerel.flnews.model.LiveBean
import com.tellerel.flnews.utils.ImageLoader

/**
 * The match (live) carousel of a news page: one page per live with its cover and title.
 */
class BannerLiveAdapter : PagerAdapter() {
    private var items: MutableList<LiveBean> = mutableListOf()

    /**
     * Holds the caller's list without copying it, then asks the pager to redraw.
     */
    fun setData(data: MutableList<LiveBean>) {
        items = data
        notifyDataSetChanged()
    }

    override fun getCount(): Int = items.size

    override fun isViewFromObject(view: View, `object`: Any): Boolean = view === `object`

    /**
     * The cover is a plain string URL on LiveBean, so it is loaded directly with no media-holder
     * lookup.
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val bean = items[position]
        val view = LayoutInflater.from(container.context).inflate(R.layout.item_banner, container, false)
        view.findViewById<TextView>(R.id.banner_title).text = bean.title
        val image = view.findViewById<ImageView>(R.id.banner_image)
        ImageLoader.with(image).load(bean.coverImg)
            .placeholder(R.mipmap.default_big_icon).error(R.mipmap.default_big_icon).into(image)
        container.addView(view)
        return view
    }

    /**
     * Removes the view that instantiateItem added and returned.
     */
    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }
}
