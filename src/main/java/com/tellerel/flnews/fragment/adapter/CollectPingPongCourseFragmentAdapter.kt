/*
 * Binds saved ping-pong courses into swipeable RecyclerView rows, each showing a title, a guest
 * name and a rounded banner image. Tapping a row opens its detail screen. The swipe delete button
 * sends a cancel-collect request for the logged-in user. The row leaves the list only when the
 * server reports success.
 */
package com.tellerel.flnews.fragment.adapter

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tellerel.flnews.R
import com.tellerel.flnews.activity.PingPongDetailActivity
import com.tellerel.flnews.model.BaseData
import com.tellerel.flnews.model.CourseBean
import com.tellerel.flnews.model.RequestCourseCollect
import com.tellerel.flnews.model.ResponseDataBean
import com.tellerel.flnews.model.UserBean
import com.tellerel.flnews.net.HttpManager
import com.tellerel.flnews.net.ResultCallback
import com.tellerel.flnews.utils.ImageLoader
import com.tellerel.flnews.utils.SPUtils
import com.tellerel.flnews.utils.logE
import com.google.gson.Gson
import com.mcxtzhang.swipemenulib.SwipeMenuLayout
import okhttp3.Request

class CollectPingPongCourseFragmentAdapter(
        context: Activity,
        data: MutableList<CourseBean>
) : BaseMultiItemQuickAdapter<CourseBean, BaseViewHolder>(data) {
    /**
     * All four item types map to the same layout, so every row looks alike whatever item type a
     * CourseBean reports.
     */
    init {
        addItemType(0, R.layout.collect_pingpong_course_recyclerview_item)
        addItemType(1, R.layout.collect_pingpong_course_recyclerview_item)
        addItemType(2, R.layout.collect_pingpong_course_recyclerview_item)
        addItemType(3, R.layout.collect_pingpong_course_recyclerview_item)
    }

    override fun convert(helper: BaseViewHolder, item: CourseBean?) {
        // Corner radius 10 is passed to Glide's RoundedCorners and applied on top of centerCrop in
        // both image branches.
        val requestOptions = RequestOptions.bitmapTransform(RoundedCorners(10))

        val news_title0 = helper.itemView.findViewById<TextView>(R.id.news_title0)
        news_title0.text = item?.title

        val news_sortName = helper.itemView.findViewById<TextView>(R.id.lecturer)
        news_sortName.text = "本期嘉宾：" + item?.clLecturerDto?.name

        // The elvis binds tighter than the comparison, so a null bannerImg or content gives 0 > 0,
        // which is false and takes the else branch.
        if (item?.bannerImg?.content?.size ?: 0 > 0) {
            // The first banner image is requested resized by the image service
            val imgUrl = item?.bannerImg?.content!![0].url + "?x-oss-process=image/resize,h_640,w_360"
            ImageLoader.with(helper.itemView.findViewById<ImageView>(R.id.news_image0))
                    .load(imgUrl)
                    .centerCrop()
                    .placeholder(R.mipmap.default_icon)
                    .error(R.mipmap.default_icon)
                    .apply(requestOptions)
                    .into(helper.itemView.findViewById<ImageView>(R.id.news_image0))
        } else {
            ImageLoader.with(helper.itemView.findViewById<ImageView>(R.id.news_image0))
                    .load("")
                    .centerCrop()
                    .placeholder(R.mipmap.default_icon)
                    .error(R.mipmap.default_icon)
                    .apply(requestOptions)
                    .into(helper.itemView.findViewById<ImageView>(R.id.news_image0))
        }

        val btnDelete = helper.itemView.findViewById<Button>(R.id.btnDelete)
        // Listeners are set again on every bind and replace the ones from a recycled view, so each
        // click acts on the item captured at this bind.
        btnDelete.setOnClickListener {
            val swipeMenuLayout = helper.itemView.findViewById<SwipeMenuLayout>(R.id.swipeMenuLayout)
            cancelCollect(helper, item!!, swipeMenuLayout)
        }

        val layout = helper.itemView.findViewById<LinearLayoutCompat>(R.id.layout)
        // One listener serves both the inner layout and the whole row (see below), so a tap on
        // either opens the same detail screen.
        val onClickListener = object : View.OnClickListener {
            override fun onClick(view: View?) {
                val context = helper.itemView.getContext()
                val intent = Intent()
                intent.setClass(helper.itemView.context, PingPongDetailActivity::class.java)
                intent.putExtra("id", item?.id)
                intent.putExtra("title", item?.title)
                // The whole item is also passed as a JSON string, next to its id and title.
                intent.putExtra("courseBean", item?.toJson())
                context.startActivity(intent)
            }
        }
        layout.setOnClickListener(onClickListener)

        helper.itemView.setOnClickListener(onClickListener)
    }

    /**
     * Reads the stored user, posts the course id with the user id, and changes the list only
     * inside onResponse, after the request finishes.
     */
    private fun cancelCollect(helper: BaseViewHolder, item: CourseBean, swipeMenuLayout: SwipeMenuLayout) {
        val context = helper.itemView.context
        // The logged-in user is kept in SPUtils as a JSON string under the "user" key.
        val userJson = SPUtils.get(context, "user", "").toString()
        val user = Gson().fromJson<UserBean>(userJson, UserBean::class.java)
        val requestCourseCollect = RequestCourseCollect(item.id!!, user.id)
        val json = Gson().toJson(requestCourseCollect)
        HttpManager.postJsonAsync("https://api.sportnews.example/sport-api/pp/cancelCollect", json, object : ResultCallback<BaseData>() {
            override fun onError(request: Request, exception: Exception) {
                // Network failures are only logged, so the row stays and the swipe menu stays
                // open.
                exception.logE()
            }

            override fun onResponse(response: BaseData) {
                response.data.logE()
                // Success is checked at two levels: the outer code must be 200, and the inner data
                // string must parse to a ResponseDataBean with ok set.
                if (response.code == 200) {
                    val data: ResponseDataBean = Gson().fromJson(response.data as String, ResponseDataBean::class.java)
                    if (data.ok) {
                        // The row is located by the cancelled item itself when the response
                        // arrives, so a list that shifted in between still loses the right row.
                        val index = this@CollectPingPongCourseFragmentAdapter.data.indexOfFirst { it === item }
                        if (index >= 0) this@CollectPingPongCourseFragmentAdapter.data.removeAt(index)
                        // A full refresh follows the removal rather than a positional notify, so
                        // all visible rows rebind.
                        notifyDataSetChanged()
                        // Closes the swiped-open menu so the delete button is not left showing on
                        // a row view that gets reused.
                        swipeMenuLayout.quickClose()
                    } else {
                        // A rejected cancel shows the server's message and leaves the row in
                        // place.
                        ToastUtils.showShort(data.msg.toString())
                    }
                } else {
                    ToastUtils.showShort(response.code.toString())
                }
            }
        })
    }
}
