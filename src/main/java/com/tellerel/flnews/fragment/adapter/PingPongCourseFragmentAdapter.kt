/*
 * Shows each CourseBean as a course card with its title, lecturer name and avatar, a rounded
 * banner image and an episode count, and opens PingPongDetailActivity when the card is tapped.
 * Item types 1, 2 and 3 all inflate the same layout. convert calls getChapterPages on each bind.
 * getChapterPages tags the count TextView with the course id and posts a queryChapterPages
 * request. The reply updates the count only if that tag still matches. Taps start the detail
 * screen only when ClickThrottle.isClickAllowed() returns true.
 */
package com.tellerel.flnews.fragment.adapter

import android.app.Activity
import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tellerel.flnews.R
import com.tellerel.flnews.activity.PingPongDetailActivity
import com.tellerel.flnews.model.BaseData
import com.tellerel.flnews.model.CourseBean
import com.tellerel.flnews.model.RequestCourseDetail
import com.tellerel.flnews.model.ResponseCourseVideoListBean
import com.tellerel.flnews.net.HttpManager
import com.tellerel.flnews.net.ResultCallback
import com.tellerel.flnews.utils.CircleImageView
import com.tellerel.flnews.utils.ClickThrottle
import com.tellerel.flnews.utils.ImageLoader
import com.tellerel.flnews.utils.logE
import com.google.gson.Gson
import okhttp3.Request

class PingPongCourseFragmentAdapter : BaseMultiItemQuickAdapter<CourseBean, BaseViewHolder> {

    constructor(context: Activity, data: MutableList<CourseBean>) : super(data) {
        // All three registered types map to one layout, so rows look the same whatever their type.
        addItemType(1, R.layout.pingpong_course_recyclerview_item)
        addItemType(2, R.layout.pingpong_course_recyclerview_item)
        addItemType(3, R.layout.pingpong_course_recyclerview_item)
    }

    override fun convert(helper: BaseViewHolder, item: CourseBean?) {
        helper.itemView.findViewById<TextView>(R.id.news_title0).text = item?.title
        // A missing lecturer or name shows as the text "null" because of toString on a null value.
        helper.itemView.findViewById<TextView>(R.id.lecturer).text = item?.clLecturerDto?.name.toString()
        val viewCount = helper.itemView.findViewById<TextView>(R.id.view_count)
        // A chapter request is sent on every bind, so scrolling a row back into view fires it
        // again; the reply writes into the passed TextView only while it is still tagged with the
        // same course.
        getChapterPages(helper, item, viewCount)
        // The avatar uses the first URL in the lecturer's headImg content list.
        ImageLoader.with(helper.itemView.findViewById<CircleImageView>(R.id.me_image))
                .load(item?.clLecturerDto?.headImg?.content?.get(0)?.url)
                .centerCrop()
                .placeholder(R.mipmap.default_icon)
                .error(R.mipmap.default_icon)
                .into(helper.itemView.findViewById<CircleImageView>(R.id.me_image))
        // The corner radius of 10 is applied only to the banner, through apply(options).
        val options = RequestOptions.bitmapTransform(RoundedCorners(10))
        val urls = item?.bannerImg?.content
        // Lists that are empty or missing fall through to the branches below, which load an empty
        // URL with the same default_icon placeholder and error settings.
        if (null != urls) {
            if (urls.size > 0) {
                ImageLoader.with(helper.itemView.findViewById<ImageView>(R.id.news_image0))
                        .load("${urls[0].url}?x-oss-process=image/resize,h_640,w_360")
                        .centerCrop()
                        .placeholder(R.mipmap.default_icon)
                        .error(R.mipmap.default_icon)
                        .apply(options)
                        .into(helper.itemView.findViewById<ImageView>(R.id.news_image0))
            } else {
                ImageLoader.with(helper.itemView.findViewById<ImageView>(R.id.news_image0))
                        .load("")
                        .centerCrop()
                        .placeholder(R.mipmap.default_icon)
                        .error(R.mipmap.default_icon)
                        .apply(options)
                        .into(helper.itemView.findViewById<ImageView>(R.id.news_image0))
            }
        } else {
            ImageLoader.with(helper.itemView.findViewById<ImageView>(R.id.news_image0))
                    .load("")
                    .centerCrop()
                    .placeholder(R.mipmap.default_icon)
                    .error(R.mipmap.default_icon)
                    .apply(options)
                    .into(helper.itemView.findViewById<ImageView>(R.id.news_image0))
        }
        // The click uses the item captured at bind time, so a recycled row opens the course it was
        // last bound to.
        helper.itemView.setOnClickListener {
            if (ClickThrottle.isClickAllowed()) {
                val context = helper.itemView.context
                context.startActivity(
                        Intent().apply {
                            setClass(helper.itemView.context, PingPongDetailActivity::class.java)
                            putExtra("id", item?.id)
                            putExtra("title", item?.title)
                            // The whole bean is passed as JSON alongside its id and title, so the
                            // detail screen gets the full course data.
                            putExtra("courseBean", item?.toJson())
                        }
                )
            }
        }
    }

    private fun getChapterPages(helper: BaseViewHolder, item: CourseBean?, view_count: TextView) {
        val url = "https://api.sportsnews.example/sport-api/pp/queryChapterPages"
        // If id is null, requestData is null and Gson serializes it as the JSON literal null.
        val requestData = item!!.id?.let { RequestCourseDetail(it, "") }
        val s = Gson().toJson(requestData)
        // The tag is written before the request is sent. A later bind of this view overwrites it,
        // which makes the reply to this call stale.
        view_count.tag = item.id
        HttpManager.postJsonAsync(url, s, object : ResultCallback<BaseData>() {
            override fun onError(request: Request, exception: Exception) {
                exception.logE()
            }

            override fun onResponse(response: BaseData) {
                response.data.logE()
                // The check uses equals, so a boxed id with the same value still counts as a
                // match.
                if (view_count.tag != item.id) return
                if (response.code == 200) {
                    val data = Gson().fromJson(response.data as String, ResponseCourseVideoListBean::class.java)
                    // With zero chapters the text is left unchanged.
                    if (data.data.size > 0) {
                        // For example, 12 chapters gives "共12集", a total of 12 episodes.
                        view_count.text = "共" + data.data.size + "集"
                    }
                    if (data.ok) {
                    } else {
                    }
                }
            }
        })
    }
}
