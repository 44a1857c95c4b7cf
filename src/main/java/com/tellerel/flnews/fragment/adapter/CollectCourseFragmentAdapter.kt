/*
 * Shows the user's collected courses as swipeable list rows and lets each row be opened or removed
 * from the collection. The base adapter calls convert for every bound row, which fills in the
 * texts, picks the price labels by price type, loads the banner and sets the click listeners. The
 * delete button in the swipe menu is the only caller of cancelCollect, which posts a cancel
 * request and, on success, removes that course from the adapter's shared data list and refreshes
 * the whole list.
 */
package com.tellerel.flnews.fragment.adapter

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tellerel.flnews.R
import com.tellerel.flnews.activity.CourseDetailActivity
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

/**
 * Every row is a CourseBean, and its item type picks the layout through the types registered in
 * init.
 */
class CollectCourseFragmentAdapter(context: Activity, data: MutableList<CourseBean>) : BaseMultiItemQuickAdapter<CourseBean, BaseViewHolder>(data) {

    init {
        // Types 0 to 3 all map to the same layout, so rows of any of these types have the view ids
        // that convert looks up.
        addItemType(0, R.layout.collect_course_recyclerview_item)
        addItemType(1, R.layout.collect_course_recyclerview_item)
        addItemType(2, R.layout.collect_course_recyclerview_item)
        addItemType(3, R.layout.collect_course_recyclerview_item)
    }

    override fun convert(helper: BaseViewHolder, item: CourseBean?) {
        helper.itemView.findViewById<TextView>(R.id.news_title0).text = item?.title
        helper.itemView.findViewById<TextView>(R.id.normal_price).text = "¥ ${item?.price}"
        helper.itemView.findViewById<TextView>(R.id.vip_price).text = "¥ ${item?.priceVip}"
        helper.itemView.findViewById<TextView>(R.id.lecturer).text = "讲师：${item?.clLecturerDto?.name}"
        helper.itemView.findViewById<TextView>(R.id.view_count).text = "${item?.viewTimes}"

        // A null price type, or any value other than 1, 2 or 3, matches no branch. The row then
        // keeps the default price texts and whatever visibility its recycled view last had.
        val integer = item?.pricType?.value
        when (integer){
            1->{
                //1:普通价格 2 免费 3：VIP价格
                helper.itemView.findViewById<TextView>(R.id.normal_price).text = "¥${item?.price}"
                helper.itemView.findViewById<TextView>(R.id.vip_price).text = "VIP免费"
                helper.itemView.findViewById<TextView>(R.id.vip_price).visibility = View.VISIBLE
                helper.itemView.findViewById<ImageView>(R.id.vip_tag).visibility = View.VISIBLE
            }
            2->{
                //1:普通价格 2 免费 3：VIP价格
                helper.itemView.findViewById<TextView>(R.id.normal_price).text = "免费"
                // Type 2 hides vip_price, and only this branch does. Types 1 and 3 show it again
                // when a recycled row that was type 2 is rebound.
                helper.itemView.findViewById<TextView>(R.id.vip_price).visibility = View.GONE
                helper.itemView.findViewById<ImageView>(R.id.vip_tag).visibility = View.GONE
            }
            3->{
                //1:普通价格 2 免费 3：VIP价格
                helper.itemView.findViewById<TextView>(R.id.normal_price).text = "¥${item?.price}"
                helper.itemView.findViewById<TextView>(R.id.vip_price).text = "VIP¥${item?.priceVip}"
                helper.itemView.findViewById<TextView>(R.id.vip_price).visibility = View.VISIBLE
                helper.itemView.findViewById<ImageView>(R.id.vip_tag).visibility = View.VISIBLE
            }
        }

        // Falls back to 0 when bannerImg or its content list is null, so the null-asserted access
        // below only runs when the list has at least one entry.
        var urlsize = item?.bannerImg?.content?.size ?: 0
        if (urlsize>0){
            // Only the first banner image is used, with an image-processing query appended, for
            // example "a.jpg" becomes "a.jpg?x-oss-process=image/resize,h_640,w_360".
            var urlL640=item?.bannerImg?.content!!.get(0).url+"?x-oss-process=image/resize,h_640,w_360"
            ImageLoader.with(helper.itemView.findViewById<ImageView>(R.id.news_image0)).load(urlL640).centerCrop().placeholder(R.mipmap.default_icon).error(R.mipmap.default_icon).into(helper.itemView.findViewById<ImageView>(R.id.news_image0))
        }else{
            ImageLoader.with(helper.itemView.findViewById<ImageView>(R.id.news_image0)).load("").centerCrop().placeholder(R.mipmap.default_icon).error(R.mipmap.default_icon).into(helper.itemView.findViewById<ImageView>(R.id.news_image0))
        }



        // Listeners are replaced on every bind and capture the item currently bound, so a recycled
        // view never acts on an earlier course. The item!! inside throws if the bound item was
        // null.
        helper.itemView.findViewById<Button>(R.id.btnDelete).setOnClickListener {
            val bean = item!!
            // The swipe layout is passed along so the open menu can be closed once the removal
            // succeeds.
            val layout = helper.itemView.findViewById<SwipeMenuLayout>(R.id.swipeMenuLayout)
            cancelCollect(helper,bean,layout)
        }



        // The inner layout and the whole row view both open the detail screen with the same
        // extras: the course id, its title and the course serialized with toJson.
        helper.itemView.findViewById<ConstraintLayout>(R.id.layout).setOnClickListener {
            val context = helper.itemView.context
            val intent = Intent().apply {
                setClass(helper.itemView.context, CourseDetailActivity::class.java)
                putExtra("id", item?.id)
                putExtra("title", item?.title)
                putExtra("courseBean", item?.toJson())
            }
            context.startActivity(intent)
        }
        helper.itemView.setOnClickListener {
            val context = helper.itemView.context
            val intent = Intent().apply {
                setClass(helper.itemView.context, CourseDetailActivity::class.java)
                putExtra("id", item?.id)
                putExtra("title", item?.title)
                putExtra("courseBean", item?.toJson())
            }
            context.startActivity(intent)
        }
    }

    /**
     * Builds the request from the course id and the id of the user stored as JSON under the "user"
     * key. The item.id!! throws before any request is sent if the course has no id.
     */
    private fun cancelCollect(helper: BaseViewHolder, item: CourseBean,swipeMenuLayout:SwipeMenuLayout) {
        val context = helper.itemView.context
        val user: UserBean = Gson().fromJson(SPUtils.instance.get(context,"user","").toString(), UserBean::class.java)
        val json = Gson().toJson(RequestCourseCollect(item.id!!, user.id))
        HttpManager.postJsonAsync("https://api.example/sport-api//cl/cancelCollect", json, object : ResultCallback<BaseData>() {
            // A failed request is only logged, so the row stays in the list and its swipe menu
            // stays open.
            override fun onError(request: Request, exception: Exception) {
                exception.logE()
            }
            override fun onResponse(response: BaseData) {
                response.data.logE()
                // Both the HTTP-level code and the nested ResponseDataBean.ok must pass before the
                // row is removed. Otherwise the server message or the code is shown through ToastUtils.showShort.
                if (response.code == 200){
                    val data = response.data
                    // The response data is cast to String and parsed again as JSON, so a
                    // non-string data value makes this cast throw.
                    val r = Gson().fromJson(data as String, ResponseDataBean::class.java)
                    if (r.ok){
                        // The row is removed by its item, so scrolling or other deletions before
                        // the response arrives do not change which course is removed.
                        this@CollectCourseFragmentAdapter.data.remove(item)
                        // The whole list is refreshed instead of a single position, so the
                        // positions of the remaining rows do not need to be known.
                        this@CollectCourseFragmentAdapter.notifyDataSetChanged()
                        swipeMenuLayout.quickClose()
                    }else{
                        ToastUtils.showShort(r.msg)
                    }
                }else{
                    // A non-200 code is shown as a bare number, for example a code of 500 shows
                    // the text "500".
                    ToastUtils.showShort(response.code.toString())
                }

            }
        })
    }


}
