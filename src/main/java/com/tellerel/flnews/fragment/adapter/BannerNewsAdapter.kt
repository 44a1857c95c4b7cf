/*
 * Feeds a ViewPager with one banner view per news item, showing its title and first cover image. A
 * tap opens the web news detail, passing both the id and the whole item as JSON.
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
import com.tellerel.flnews.activity.WebNewsDetailActivity5
import com.tellerel.flnews.model.NewsBean
import com.tellerel.flnews.utils.ClickThrottle
import com.tellerel.flnews.utils.ImageLoader

/**
 * The news carousel at the top of a news page: one page per banner news, tapping opens its detail.
 */
class BannerNewsAdapter : PagerAdapter() {
    private var items: MutableList<NewsBean> = mutableListOf()

    /**
     * Holds the caller's list itself, so later edits by the caller show only after another notify.
     */
    fun setData(data: MutableList<NewsBean>) {
        items = data
        notifyDataSetChanged()
    }

    override fun getCount(): Int = items.size

    override fun isViewFromObject(view: View, `object`: Any): Boolean = view === `object`

    /**
     * The cover url is the first entry of coverImg's content, or null when any level is missing;
     * the default big icon covers loading and errors.
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val bean = items[position]
        val view = LayoutInflater.from(container.context).inflate(R.layout.item_banner, container, false)
        view.findViewById<TextView>(R.id.banner_title).text = bean.title
        val image = view.findViewById<ImageView>(R.id.banner_image)
        ImageLoader.with(image).load(bean.coverImg?.content?.firstOrNull()?.url)
            .placeholder(R.mipmap.default_big_icon).error(R.mipmap.default_big_icon).into(image)
        // Rapid taps are filtered by ClickThrottle. The "news" extra is the bean serialized by
        // JsonBean.toJson, so the detail screen gets the full item as well as the id.
        view.setOnClickListener {
            if (ClickThrottle.isClickAllowed()) {
                val intent = Intent(it.context, WebNewsDetailActivity5::class.java)
                intent.putExtra("id", bean.id)
                intent.putExtra("news", bean.toJson())
                it.context.startActivity(intent)
            }
        }
        container.addView(view)
        return view
    }

    /**
     * Removes the view that instantiateItem returned as the page key.
     */
    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }
}
