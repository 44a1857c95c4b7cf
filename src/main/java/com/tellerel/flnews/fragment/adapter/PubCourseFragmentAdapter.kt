/*
 * Binds course list rows for a BaseMultiItemQuickAdapter, using each CourseBean's item type to
 * pick one of three display modes: paid (3), free (2) and VIP-free (1). convert fills the title,
 * prices, lecturer and view count and loads the banner image for every bound row. It also installs
 * a click listener that opens CourseDetailActivity with the course passed as extras.
 */
package com.tellerel.flnews.fragment.adapter

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tellerel.flnews.R
import com.tellerel.flnews.activity.CourseDetailActivity
import com.tellerel.flnews.model.CourseBean
import com.tellerel.flnews.utils.ClickThrottle
import com.tellerel.flnews.utils.ImageLoader

/**
 * Each CourseBean's item type (the MultiItemEntity contract of BaseMultiItemQuickAdapter) selects
 * the view type that convert switches on.
 */
class PubCourseFragmentAdapter(context: Activity, data: MutableList<CourseBean>)
    : BaseMultiItemQuickAdapter<CourseBean, BaseViewHolder>(data) {
    /**
     * Every used type must be registered here before rows are bound; all three share one layout,
     * so the difference is only in what convert writes into it.
     */
    init {
        //必写
        addItemType(1, R.layout.course_recyclerview_item)
        addItemType(2, R.layout.course_recyclerview_item)
        addItemType(3, R.layout.course_recyclerview_item)
    }
    /**
     * Runs for each bind of a recycled holder. Because item is nullable, string concatenation with
     * a null field yields text such as "¥ null".
     */
    override fun convert(helper: BaseViewHolder, item: CourseBean?) {

        // An item type other than 1, 2 or 3 matches no branch, so its row is left unbound.
        when (helper.itemViewType) {
            3 -> {
                //付费课程：显示原价和VIP价
                helper.itemView.findViewById<TextView>(R.id.news_title0).text = item?.title
                helper.itemView.findViewById<TextView>(R.id.normal_price).text = "¥ "+item?.price
                helper.itemView.findViewById<TextView>(R.id.vip_price).text = "¥ "+item?.priceVip
                helper.itemView.findViewById<TextView>(R.id.lecturer).text = "讲师："+item?.clLecturerDto?.name
                helper.itemView.findViewById<TextView>(R.id.view_count).text = item?.viewTimes.toString()
                // These two assignments replace the price texts set just above. For price 99 and
                // priceVip 59, the row shows "¥99" and "VIP¥59".
                helper.itemView.findViewById<TextView>(R.id.normal_price).text = "¥"+item?.price
                helper.itemView.findViewById<TextView>(R.id.vip_price).text = "VIP¥"+item?.priceVip
                helper.itemView.findViewById<ImageView>(R.id.vip_tag).visibility = View.VISIBLE
                // Counts banner entries, falling back to 0 when the item, banner or content list
                // is null, so the branch below can use the first entry.
                var bannerSize = item?.bannerImg?.content?.size?:0
                if (bannerSize > 0) {
                    // The !! cannot fail here, since bannerSize > 0 implies content is non-null.
                    // Only entry 0 is used, with a resize query of h 640 by w 360 appended to its
                    // URL.
                    var url = item?.bannerImg?.content!!.get(0).url + "?x-oss-process=image/resize,h_640,w_360"
                    ImageLoader.with(helper.itemView.findViewById<ImageView>(R.id.news_image0)).load(url).centerCrop().placeholder(R.mipmap.default_icon).error(R.mipmap.default_icon).into(helper.itemView.findViewById<ImageView>(R.id.news_image0))
                } else {
                    // Without a banner entry, a load is still issued for the same view, with
                    // default_icon as both placeholder and error image.
                    ImageLoader.with(helper.itemView.findViewById<ImageView>(R.id.news_image0)).load("").centerCrop().placeholder(R.mipmap.default_icon).error(R.mipmap.default_icon).into(helper.itemView.findViewById<ImageView>(R.id.news_image0))
                }
                //设置点击事件
                helper.itemView.setOnClickListener(object : View.OnClickListener{
                    override fun onClick(view: View) {
                        // The detail screen starts only when ClickThrottle.isClickAllowed()
                        // returns true, so taps it rejects do nothing.
                        if (ClickThrottle.isClickAllowed()) {
                            // The extra keys "id", "title" and "courseBean" (the bean as JSON via
                            // toJson) are what the detail screen receives. Renaming a key here
                            // must be matched there.
                            helper.itemView.context.startActivity(Intent().apply {
                                setClass(helper.itemView.context, CourseDetailActivity::class.java)
                                putExtra("id",item?.id)
                                putExtra("title",item?.title)
                                putExtra("courseBean",item?.toJson())
                            })
                        }
                    }

                })
            }
            2 -> {
                //免费课程：隐藏VIP价和观看人数
                helper.itemView.findViewById<TextView>(R.id.news_title0).text = item?.title
                helper.itemView.findViewById<TextView>(R.id.normal_price).text = "¥ "+item?.price
                helper.itemView.findViewById<TextView>(R.id.vip_price).text = "¥ "+item?.priceVip
                helper.itemView.findViewById<TextView>(R.id.lecturer).text = "讲师："+item?.clLecturerDto?.name
                // Free rows replace the price with the "免费" label set here, overriding the price
                // text written above.
                helper.itemView.findViewById<TextView>(R.id.normal_price).text = "免费"
                helper.itemView.findViewById<TextView>(R.id.vip_price).visibility = View.GONE
                helper.itemView.findViewById<ImageView>(R.id.vip_tag).visibility = View.GONE
                // INVISIBLE keeps the icon's and count's space in the layout, while vip_price and
                // vip_tag use GONE and collapse.
                helper.itemView.findViewById<ImageView>(R.id.renshu_iv).visibility = View.INVISIBLE
                helper.itemView.findViewById<TextView>(R.id.view_count).visibility = View.INVISIBLE
                var bannerSize = item?.bannerImg?.content?.size?:0
                if (bannerSize > 0) {
                    var url = item?.bannerImg?.content!!.get(0).url + "?x-oss-process=image/resize,h_640,w_360"
                    ImageLoader.with(helper.itemView.findViewById<ImageView>(R.id.news_image0)).load(url).centerCrop().placeholder(R.mipmap.default_icon).error(R.mipmap.default_icon).into(helper.itemView.findViewById<ImageView>(R.id.news_image0))
                } else {
                    ImageLoader.with(helper.itemView.findViewById<ImageView>(R.id.news_image0)).load("").centerCrop().placeholder(R.mipmap.default_icon).error(R.mipmap.default_icon).into(helper.itemView.findViewById<ImageView>(R.id.news_image0))
                }
                //设置点击事件
                helper.itemView.setOnClickListener(object : View.OnClickListener{
                    override fun onClick(view: View) {
                        if (ClickThrottle.isClickAllowed()) {
                            helper.itemView.context.startActivity(Intent().apply {
                                setClass(helper.itemView.context, CourseDetailActivity::class.java)
                                putExtra("id",item?.id)
                                putExtra("title",item?.title)
                                putExtra("courseBean",item?.toJson())
                            })
                        }
                    }

                })
            }
            1 -> {
                //VIP免费课程
                helper.itemView.findViewById<TextView>(R.id.news_title0).text = item?.title
                helper.itemView.findViewById<TextView>(R.id.normal_price).text = "¥ "+item?.price
                helper.itemView.findViewById<TextView>(R.id.vip_price).text = "¥ "+item?.priceVip
                helper.itemView.findViewById<TextView>(R.id.lecturer).text = "讲师："+item?.clLecturerDto?.name
                // The view count is written as viewTimes.toString(). A null item or field gives
                // "null".
                helper.itemView.findViewById<TextView>(R.id.view_count).text = item?.viewTimes.toString()
                helper.itemView.findViewById<TextView>(R.id.normal_price).text = "¥"+item?.price
                // The VIP price slot shows the "VIP免费" label instead of priceVip, replacing the
                // value set at the top of this branch.
                helper.itemView.findViewById<TextView>(R.id.vip_price).text = "VIP免费"
                helper.itemView.findViewById<ImageView>(R.id.vip_tag).visibility = View.VISIBLE
                var bannerSize = item?.bannerImg?.content?.size?:0
                if (bannerSize > 0) {
                    var url = item?.bannerImg?.content!!.get(0).url + "?x-oss-process=image/resize,h_640,w_360"
                    ImageLoader.with(helper.itemView.findViewById<ImageView>(R.id.news_image0)).load(url).centerCrop().placeholder(R.mipmap.default_icon).error(R.mipmap.default_icon).into(helper.itemView.findViewById<ImageView>(R.id.news_image0))
                } else {
                    ImageLoader.with(helper.itemView.findViewById<ImageView>(R.id.news_image0)).load("").centerCrop().placeholder(R.mipmap.default_icon).error(R.mipmap.default_icon).into(helper.itemView.findViewById<ImageView>(R.id.news_image0))
                }
                //设置点击事件
                helper.itemView.setOnClickListener(object : View.OnClickListener{
                    override fun onClick(view: View) {
                        // The click handling matches the other two branches: gated by
                        // ClickThrottle, it passes the same three extras.
                        if (ClickThrottle.isClickAllowed()) {
                            helper.itemView.context.startActivity(Intent().apply {
                                setClass(helper.itemView.context, CourseDetailActivity::class.java)
                                putExtra("id",item?.id)
                                putExtra("title",item?.title)
                                putExtra("courseBean",item?.toJson())
                            })
                        }
                    }

                })
            }
        }
    }
}
