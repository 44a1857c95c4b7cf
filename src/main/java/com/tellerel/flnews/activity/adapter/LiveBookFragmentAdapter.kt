/*
 * Binds live-stream rows, each showing a title, a formatted start time, a VIP tag, a status icon
 * and a 16:9 cover, and lets a tap on the status icon toggle a reservation on the server. convert
 * sets up each row and gives the status icon a click listener. When ClickThrottle allows the tap
 * and the stream's status is 0, the listener calls addLiveReserve or delLiveReserve, based on the
 * item's isReserve flag. Both methods post the same request body asynchronously. The matching
 * callback then updates the shared LiveBean and that row's icon on success, or shows a toast on
 * failure.
 */
package com.tellerel.flnews.activity.adapter

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tellerel.flnews.R
import com.tellerel.flnews.SportsApplication
import com.tellerel.flnews.activity.LoginActivity
import com.tellerel.flnews.model.BaseData
import com.tellerel.flnews.model.LiveBean
import com.tellerel.flnews.model.RequestAddReserve
import com.tellerel.flnews.model.ResponseDataBean
import com.tellerel.flnews.model.UserBean
import com.tellerel.flnews.net.HttpManager
import com.tellerel.flnews.net.ResultCallback
import com.tellerel.flnews.utils.ClickThrottle
import com.tellerel.flnews.utils.DateUtils
import com.tellerel.flnews.utils.ImageLoader
import com.tellerel.flnews.utils.SPUtils
import com.tellerel.flnews.utils.W16H9ImageView
import com.tellerel.flnews.utils.logE
import com.google.gson.Gson
import okhttp3.Request

class LiveBookFragmentAdapter(context: Activity, data: MutableList<LiveBean>) :
        BaseMultiItemQuickAdapter<LiveBean, BaseViewHolder>(data) {
    var context: Activity


    init {
        this.context = context
        // Only view type 0 is registered, mapped to live_item, so every row is inflated from that
        // layout.
        addItemType(0, R.layout.live_item)
    }

    override fun convert(helper: BaseViewHolder, item: LiveBean?) {
        helper.itemView.findViewById<TextView>(R.id.title).text = item?.title

        // A non-empty startTime goes through DateUtils.formatTime, and an empty one leaves the
        // label blank.
        helper.itemView.findViewById<TextView>(R.id.live_time).text = if (item?.startTime!!.isNotEmpty()) DateUtils.formatTime(item?.startTime) else ""
        if (item.vip == 1) {
            helper.itemView.findViewById<ImageView>(R.id.vip_tag).visibility = View.VISIBLE
        } else {
            helper.itemView.findViewById<ImageView>(R.id.vip_tag).visibility = View.GONE
        }
        // Status 0 shows yiyuyue, 1 shows zhibozhong, and both 2 and 3 show huifang; any other or
        // null value sets no image, so a recycled view keeps its previous icon.
        when (item?.liveStatus?.value) {
            0 -> {
                if (item?.isReserve!!) {
                    helper.itemView.findViewById<ImageView>(R.id.live_state).setImageResource(R.mipmap.yiyuyue)
                } else {
                    helper.itemView.findViewById<ImageView>(R.id.live_state).setImageResource(R.mipmap.yiyuyue)
                }
                item.isReserve = true
            }
            1 -> {
                helper.itemView.findViewById<ImageView>(R.id.live_state).setImageResource(R.mipmap.zhibozhong)
            }
            2 -> {
                helper.itemView.findViewById<ImageView>(R.id.live_state).setImageResource(R.mipmap.huifang)
            }
            3 -> {
                helper.itemView.findViewById<ImageView>(R.id.live_state).setImageResource(R.mipmap.huifang)
            }
        }

        // A new listener is set on each bind and replaces the previous one, so the closure always
        // refers to the item now bound to this row.
        helper.itemView.findViewById<ImageView>(R.id.live_state).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (ClickThrottle.isClickAllowed()) {
                    if (item?.liveStatus?.value == 0) {
                        // When isLoggedIn() is false, the tap opens LoginActivity instead
                        // of sending a request.
                        if (SportsApplication.isLoggedIn()) {
                            // A null or false isReserve leads to adding a reservation; only an
                            // explicit true leads to deleting one.
                            if (item?.isReserve != null && item?.isReserve!!) {
                                delLiveReserve(helper, helper.itemView.findViewById<ImageView>(R.id.live_state), item)
                            } else {
                                addLiveReserve(helper, helper.itemView.findViewById<ImageView>(R.id.live_state), item)
                            }
                        } else {
                            val intent = Intent()
                            intent.setClass(mContext, LoginActivity::class.java)
                            mContext.startActivity(intent)
                        }

                    }
                }
            }
        })

        ImageLoader.with(helper.itemView.findViewById<W16H9ImageView>(R.id.cover))
                .load(item?.coverImg)
                .centerCrop()
                .placeholder(R.mipmap.default_big_icon)
                .error(R.mipmap.default_big_icon)
                .into(helper.itemView.findViewById<W16H9ImageView>(R.id.cover))
    }

    /**
     * 添加直播预约
     */
    private fun addLiveReserve(helper: BaseViewHolder, stateIv: ImageView, item: LiveBean) {
        // The body carries the live id and the id of the user parsed from the "user" JSON in
        // SPUtils; when not logged in, the user id is an empty string, and a null live id throws
        // at the !! before anything is sent.
        val reserve = when (SportsApplication.isLoggedIn()) {
            true -> {
                val user = SPUtils.instance.get(helper.itemView.context, "user", "").toString()
                val ub = Gson().fromJson(user, UserBean::class.java)
                RequestAddReserve(item?.id!!, ub.id)
            }
            false -> {
                RequestAddReserve(item?.id!!, "")
            }
        }
        var json = Gson().toJson(reserve)
        // The item and icon are handed to the callback so the server's answer can be applied to
        // the same row.
        HttpManager.postJsonAsync("https://api.sportsnews.example/sport-api/live/addLiveReserve", json, AddReserveCallback(item, stateIv))
    }

    /**
     * 删除直播预约
     */
    private fun delLiveReserve(helper: BaseViewHolder, stateIv: ImageView, item: LiveBean) {
        val reserve = when (SportsApplication.isLoggedIn()) {
            true -> {
                val user = SPUtils.instance.get(helper.itemView.context, "user", "").toString()
                val ub = Gson().fromJson(user, UserBean::class.java)
                // Deletion builds the same RequestAddReserve body as adding; only the endpoint and
                // the callback differ.
                RequestAddReserve(item?.id!!, ub.id)
            }
            false -> {
                RequestAddReserve(item?.id!!, "")
            }
        }
        var json = Gson().toJson(reserve)
        HttpManager.postJsonAsync("https://api.sportsnews.example/sport-api/live/delLiveReserve", json, DelReserveCallback(item, stateIv))
    }

    /**
     * Applies the add result to the bean and icon it was created with; errors are only logged, so
     * the UI stays unchanged.
     */
    class AddReserveCallback(private val bean: LiveBean, private val view: ImageView) : ResultCallback<BaseData>() {
        override fun onError(request: Request, exception: Exception) {
            logE(exception)
        }

        override fun onResponse(response: BaseData) {
            logE(response.data)
            // Two levels of success: the HTTP-level code must be 200 and the embedded JSON must
            // have ok set; each failure is shown via ToastUtils.showShort.
            if (response.code == 200) {
                // response.data must be a String holding JSON, or the cast throws before ok is
                // checked.
                val res = Gson().fromJson(response.data as String, ResponseDataBean::class.java)
                if (res.ok) {
                    bean.isReserve = true
                    // Status is set back to 0 so later taps still take the reservation path; a
                    // null liveStatus skips this step.
                    bean.liveStatus?.value = 0
                    view.setImageResource(R.mipmap.yiyuyue)
                } else {
                    ToastUtils.showShort(res.msg.toString())
                }
            } else {
                // A non-200 code is shown as its bare number.
                ToastUtils.showShort(response.code.toString())
            }
        }

    }

    /**
     * Mirrors AddReserveCallback but clears the reservation: on success, isReserve becomes false,
     * so the next tap adds again.
     */
    class DelReserveCallback(private val bean: LiveBean, private val view: ImageView) : ResultCallback<BaseData>() {
        override fun onError(request: Request, exception: Exception) {
            logE(exception)
        }

        override fun onResponse(response: BaseData) {
            logE(response.data)
            if (response.code == 200) {
                val res = Gson().fromJson(response.data as String, ResponseDataBean::class.java)
                if (res.ok) {
                    bean.isReserve = false
                    // yuyue is the unreserved icon, unlike the yiyuyue icon used after adding.
                    view.setImageResource(R.mipmap.yuyue)
                } else {
                    ToastUtils.showShort(res.msg.toString())
                }
            } else {
                ToastUtils.showShort(response.code.toString())
            }
        }
    }
}
