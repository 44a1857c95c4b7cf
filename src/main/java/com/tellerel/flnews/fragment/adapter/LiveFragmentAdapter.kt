/*
 * Binds each live-event row of a list: title, formatted start time, VIP badge, cover image and a
 * status icon chosen by liveStatus. For upcoming events (status 0), tapping the status icon
 * toggles a reservation. A logged-out user is sent to LoginActivity. Otherwise a JSON body with
 * the event id and the stored user id is posted to the add or delete endpoint, chosen by the
 * item's isReserve. On a 200 code with an ok payload, the callbacks flip isReserve on the same
 * LiveBean and swap the icon directly, so a later rebind of the row shows the same state. Taps
 * pass through ClickThrottle and a network check before any request.
 */
package com.tellerel.flnews.fragment.adapter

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
import com.tellerel.flnews.fragment.LiveSportsFragment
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
import com.tellerel.flnews.utils.NetworkUtils
import com.tellerel.flnews.utils.SPUtils
import com.tellerel.flnews.utils.W16H9ImageView
import com.tellerel.flnews.utils.logE
import com.google.gson.Gson
import okhttp3.Request

/**
 * The data list is handed to the base adapter, which owns it and passes each LiveBean to convert.
 */
class LiveFragmentAdapter(var context: LiveSportsFragment, data: MutableList<LiveBean>) :
    BaseMultiItemQuickAdapter<LiveBean, BaseViewHolder>(data) {

    init {
        // live_item is the only layout registered, under item type 0.
        addItemType(0, R.layout.live_item)
    }

    override fun convert(helper: BaseViewHolder, item: LiveBean?) {
        helper?.itemView?.findViewById<TextView>(R.id.title)?.text = item?.title
        // An empty startTime sets an empty string rather than skipping the assignment, so a
        // recycled row does not keep the time of the row it showed before.
        helper?.itemView?.findViewById<TextView>(R.id.live_time)?.text =
            if (item?.startTime!!.isNotEmpty()) {
                DateUtils.formatStartTime(item?.startTime)
            } else {
                ""
            }
        // Only vip == 1 shows the badge; any other value, including null, hides it.
        helper?.itemView?.findViewById<ImageView>(R.id.vip_tag)?.visibility =
            if (item?.vip == 1) View.VISIBLE else View.GONE

        // Statuses 0 to 3 each set an icon; any other value sets none here.
        when (item?.liveStatus?.value) {
            0 -> {
                // For status 0 the yiyuyue icon appears only when the user is logged in and
                // isReserve is true. Logged out, null or false all give the yuyue icon.
                if (SportsApplication.isLoggedIn()) {
                    if (item?.isReserve != null) {
                        val isReserve = item?.isReserve!!
                        if (isReserve) {
                            helper?.itemView?.findViewById<ImageView>(R.id.live_state)
                                ?.setImageResource(R.mipmap.yiyuyue)
                        } else {
                            helper?.itemView?.findViewById<ImageView>(R.id.live_state)
                                ?.setImageResource(R.mipmap.yuyue)
                        }
                    } else {
                        helper?.itemView?.findViewById<ImageView>(R.id.live_state)
                            ?.setImageResource(R.mipmap.yuyue)
                    }
                } else {
                    helper?.itemView?.findViewById<ImageView>(R.id.live_state)
                        ?.setImageResource(R.mipmap.yuyue)
                }
            }
            1 -> {
                helper?.itemView?.findViewById<ImageView>(R.id.live_state)
                    ?.setImageResource(R.mipmap.zhibozhong)
            }
            2 -> {
                helper?.itemView?.findViewById<ImageView>(R.id.live_state)
                    ?.setImageResource(R.mipmap.live_finish)
            }

            3 -> {
                helper?.itemView?.findViewById<ImageView>(R.id.live_state)
                    ?.setImageResource(R.mipmap.huifang)
                // Replay rows hide the VIP badge even when vip is 1, overriding the visibility set
                // above.
                helper?.itemView?.findViewById<ImageView>(R.id.vip_tag)?.visibility = View.GONE
            }
        }
        // A new listener is set on every bind, replacing the previous one on this recycled view,
        // so the captured item and helper always belong to the current row.
        helper?.itemView?.findViewById<ImageView>(R.id.live_state)
            ?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Taps that the throttle rejects do nothing at all.
                    if (ClickThrottle.isClickAllowed()) {
                        when (item?.liveStatus?.value) {
                            0 -> {
                                if (SportsApplication.isLoggedIn()) {
                                    // The toggle mirrors the icon choice in convert: true deletes
                                    // the reservation, while false or null adds one.
                                    if (item?.isReserve != null) {
                                        val isReserve = item?.isReserve!!
                                        val live_state = helper?.itemView?.findViewById<ImageView>(R.id.live_state)
                                        if (isReserve) {
                                            delLiveReserve(helper, live_state, item)
                                        } else {
                                            addLiveReserve(helper, live_state, item)
                                        }
                                    } else {
                                        val live_state = helper?.itemView?.findViewById<ImageView>(
                                            R.id.live_state
                                        )
                                        addLiveReserve(helper, live_state, item)

                                    }

                                } else {
                                    // A logged-out tap opens LoginActivity through the base
                                    // adapter's context; no request is sent.
                                    mContext.startActivity(Intent().apply {
                                        setClass(mContext, LoginActivity::class.java)
                                    })
                                }

                            }
                            // For statuses other than 0 no request is made here; the tap only
                            // calls addOnClickListener for live_state on the holder.
                            1 -> {
                                helper?.addOnClickListener(R.id.live_state)
                            }
                            2 -> {
                                helper?.addOnClickListener(R.id.live_state)
                            }

                            3 -> {
                                helper?.addOnClickListener(R.id.live_state)
                            }
                            else -> {
                                helper?.addOnClickListener(R.id.live_state)
                            }
                        }
                    }
                }
            })
        // placeholder and error both use default_big_icon, so a null or failing coverImg still
        // shows that image.
        ImageLoader
            .with(helper?.itemView?.findViewById<W16H9ImageView>(R.id.cover))
            .load(item?.coverImg)
            .centerCrop()
            .placeholder(R.mipmap.default_big_icon)
            .error(R.mipmap.default_big_icon)
            .into(helper?.itemView?.findViewById<W16H9ImageView>(R.id.cover)!!)
    }

    /**
     * Posts an add-reservation request. The callback keeps both the LiveBean and the icon view, so
     * it can update them when the response arrives.
     */
    private fun addLiveReserve(helper: BaseViewHolder?, live_state: ImageView?, item: LiveBean?) {
        // Without a network the user gets a toast and the method returns; no request is sent and
        // the icon is left unchanged.
        if (!NetworkUtils.isNetworkAvailable(helper?.itemView?.context!!)) {
            ToastUtils.showShort("网络不给力")
            return
        }
        var isLogin = SportsApplication.isLoggedIn()
        val addReserve = if (isLogin) {
            // The user is stored as JSON under the "user" preference key and parsed into UserBean
            // to get its id.
            val userStr =
                SPUtils.get(helper?.itemView?.context!!, "user", "").toString()
            val userBean = Gson().fromJson(userStr, UserBean::class.java)
            // A null item id throws here, before anything is sent.
            RequestAddReserve(item?.id ?: throw NullPointerException(), userBean.id)
        } else {
            RequestAddReserve(item?.id ?: throw NullPointerException(), "")
        }
        val toJson = Gson().toJson(addReserve)
        // The post is asynchronous; the result reaches AddReserveCallback.
        HttpManager.postJsonAsync(
            "https://api.sports.example/sport-api/live/addLiveReserve",
            toJson,
            AddReserveCallback(item, live_state!!)
        )
    }

    /**
     * Same steps as addLiveReserve except for the endpoint and the callback. The body uses the
     * same RequestAddReserve shape of event id plus user id.
     */
    private fun delLiveReserve(helper: BaseViewHolder?, live_state: ImageView?, item: LiveBean?) {
        if (!NetworkUtils.isNetworkAvailable(helper?.itemView?.context!!)) {
            ToastUtils.showShort("网络不给力")
            return
        }
        var isLogin = SportsApplication.isLoggedIn()
        val addReserve = if (isLogin) {
            val userStr =
                SPUtils.get(helper?.itemView?.context!!, "user", "").toString()
            val userBean = Gson().fromJson(userStr, UserBean::class.java)
            RequestAddReserve(item?.id ?: throw NullPointerException(), userBean.id)
        } else {
            RequestAddReserve(item?.id ?: throw NullPointerException(), "")
        }
        val toJson = Gson().toJson(addReserve)
        HttpManager.postJsonAsync(
            "https://api.sports.example/sport-api/live/delLiveReserve",
            toJson,
            DelReserveCallback(item, live_state!!)
        )
    }

    /**
     * onError logs the exception and shows a failure toast; neither the bean nor the icon changes.
     */
    class AddReserveCallback(private val bean: LiveBean?, private val view: ImageView) : ResultCallback<BaseData>() {
        override fun onError(request: Request, exception: Exception) {
            logE(exception)
            ToastUtils.showShort("预约失败")
        }

        override fun onResponse(response: BaseData) {
            logE(response.data)
            // The check has two levels. The outer code must be 200, then the data string is parsed
            // into ResponseDataBean and its ok flag decides. Otherwise the server msg or the
            // numeric code is toasted.
            if (response.code == 200) {
                // data is cast to String, so a response whose data is not a string throws a
                // ClassCastException here.
                val data = Gson().fromJson(
                    response.data as String,
                    ResponseDataBean::class.java
                )
                if (data.ok) {
                    // The bean is updated in place and the icon is swapped directly, without
                    // notifying the adapter. If the row is rebound later, convert reads the
                    // updated isReserve from this same bean.
                    bean?.setReserve(true)
                    view.setImageResource(R.mipmap.yiyuyue)
                } else {
                    ToastUtils.showShort("${data.msg}")
                }
            } else {
                ToastUtils.showShort("${response.code}")
            }
        }

    }

    /**
     * Mirrors AddReserveCallback for cancelling a reservation, except that onError only logs, with
     * no toast, and the icon stays on the reserved image.
     */
    class DelReserveCallback(private val bean: LiveBean?, private val view: ImageView) :
        ResultCallback<BaseData>() {
        override fun onError(request: Request, exception: Exception) {
            logE(exception)
        }

        override fun onResponse(response: BaseData) {
            logE(response.data)
            if (response.code == 200) {
                val data = Gson().fromJson(
                    response.data as String,
                    ResponseDataBean::class.java
                )
                if (data.ok) {
                    // Clearing the flag makes the next tap on this row take the add path again.
                    bean?.setReserve(false)
                    view?.setImageResource(R.mipmap.yuyue)
                } else {
                    ToastUtils.showShort("${data.msg}")
                }
            } else {
                // A non-200 response shows only the numeric code.
                ToastUtils.showShort("${response.code}")
            }
        }

    }
}
