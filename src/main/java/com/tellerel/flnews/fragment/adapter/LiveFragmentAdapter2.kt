/*
 * Binds rows of a live-stream list and lets a logged-in user toggle a reservation on streams whose
 * status value is 0. convert fills in the title, formatted start time, VIP tag, cover and a status
 * icon, then puts a click handler on that icon. The handler calls addLiveReserve or delLiveReserve
 * depending on the item's isReserve flag, or opens LoginActivity when no user is logged in. Each
 * request is posted asynchronously with a callback that holds the same LiveBean and ImageView. On
 * a successful reply the callback flips isReserve and swaps the icon, and later binds read that
 * flag back from the bean.
 */
package com.tellerel.flnews.fragment.adapter

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ImageView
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
import com.tellerel.flnews.model.TypeBean
import com.tellerel.flnews.model.UserBean
import com.tellerel.flnews.net.HttpManager
import com.tellerel.flnews.net.ResultCallback
import com.tellerel.flnews.utils.DateUtils
import com.tellerel.flnews.utils.ImageLoader
import com.tellerel.flnews.utils.SPUtils
import com.tellerel.flnews.utils.logE
import com.google.gson.Gson
import kotlinx.android.synthetic.main.live_item.view.*
import okhttp3.Request

class LiveFragmentAdapter2(context: Activity, data: List<LiveBean>) : BaseMultiItemQuickAdapter<LiveBean, BaseViewHolder>(data) {

    companion object {

        /**
         * 添加预约
         */
        class AddReserveCallback(private var bean: LiveBean?, private var view: ImageView) : ResultCallback<BaseData>() {
            /**
             * Network failures are only logged, so the bean and icon keep their earlier state and
             * the user can tap again.
             */
            override fun onError(request: Request, exception: Exception) {
                exception.logE()
            }

            override fun onResponse(response: BaseData) {
                response.data.logE()
                // A non-200 code or an ok of false shows a short toast and leaves the bean and
                // icon unchanged.
                if (response.code == 200) {
                    // The data field must hold a JSON string here, because the String cast throws
                    // on any other type.
                    val responseDataBean = Gson().fromJson<ResponseDataBean>(response.data as String, ResponseDataBean::class.java)
                    if (responseDataBean.ok) {
                        // Setting the flag makes the next bind of this row draw the reserved icon
                        // and sends the next tap to delLiveReserve.
                        bean?.isReserve = true
                        // Status stays 0 after reserving, so later binds of this item keep the
                        // reserved icon and later taps can still delete the reservation.
                        bean?.liveStatus?.value = 0
                        // The icon is swapped directly, so the change shows without rebinding the
                        // row.
                        view.setImageResource(R.mipmap.yiyuyue)
                    } else ToastUtils.showShort("${responseDataBean.msg}")
                } else ToastUtils.showShort("${response.code}")
            }
        }

        /**
         * 删除预约
         */
        class DelReserveCallback(private var bean: LiveBean?, private var view: ImageView) : ResultCallback<BaseData>() {
            /**
             * Failures are handled as in AddReserveCallback: they are logged and nothing else
             * changes.
             */
            override fun onError(request: Request, exception: Exception) {
                exception.logE()
            }

            override fun onResponse(response: BaseData) {
                response.data.logE()
                if (response.code == 200) {
                    val responseDataBean = Gson().fromJson<ResponseDataBean>(response.data as String, ResponseDataBean::class.java)
                    if (responseDataBean.ok) {
                        // Clearing the flag sends the next tap on this row back to addLiveReserve.
                        bean?.isReserve = false
                        view.setImageResource(R.mipmap.yuyue)
                    } else ToastUtils.showShort("${responseDataBean.msg}")
                } else ToastUtils.showShort("${response.code}")
            }
        }

    }

    init {
        // Registers live_item as the layout for item type 0, which is the only type this adapter
        // registers.
        addItemType(0, R.layout.live_item)
    }

    override fun convert(helper: BaseViewHolder, item: LiveBean?) {
        helper.itemView.title.text = item?.title
        // An empty start time leaves the label blank, but a null item or start time throws at the
        // !! before the check runs.
        helper.itemView.live_time.text = if (item?.startTime!!.isNotEmpty()) "${DateUtils.formatTime(item?.startTime)}" else ""
        // This is set before the status switch so that status 3 below can override it.
        helper.itemView.vip_tag.visibility = if (item?.vip == 1) View.VISIBLE else View.GONE
        val typeBean: TypeBean? = item?.liveStatus
        // 0: not started, 1: live, 2 and 3: replay
        when (typeBean?.value) {
            0 -> {
                if (SportsApplication.isLoggedIn()) {
                    if (item?.isReserve != null) {
                        // A null isReserve is drawn the same as false, and logged-out users always
                        // see the unreserved icon whatever the flag holds.
                        helper.itemView.live_state.setImageResource(if (item?.isReserve!!) R.mipmap.yiyuyue else R.mipmap.yuyue)
                    } else {
                        helper.itemView.live_state.setImageResource(R.mipmap.yuyue)
                    }
                } else {
                    helper.itemView.live_state.setImageResource(R.mipmap.yuyue)
                }
            }
            1 -> {
                helper.itemView.live_state.setImageResource(R.mipmap.zhibozhong)
            }
            2 -> {
                helper.itemView.live_state.setImageResource(R.mipmap.huifang)
            }
            3 -> {
                helper.itemView.live_state.setImageResource(R.mipmap.huifang)
                // This overrides the VIP visibility set above, so status 3 rows never show the tag
                // even when vip is 1.
                helper.itemView.vip_tag.visibility = View.GONE
            }
        }
        // The listener is replaced on every bind, so a recycled holder acts on the item it shows
        // now, and the status is checked again at tap time.
        helper.itemView.live_state.setOnClickListener {
            if (item?.liveStatus?.value == 0) {
                if (SportsApplication.isLoggedIn()) {
                    // For example, isReserve true leads to a delete, while false or null leads to
                    // an add.
                    if (item?.isReserve != null) {
                        if (item?.isReserve!!) {
                            delLiveReserve(helper, helper.itemView.live_state, item)
                        } else {
                            addLiveReserve(helper, helper.itemView.live_state, item)
                        }
                    } else addLiveReserve(helper, helper.itemView.live_state, item)
                } else {
                    // A logged-out tap opens the login screen and sends no request.
                    mContext.startActivity(Intent().setClass(mContext, LoginActivity::class.java))
                }
            }
        }
        ImageLoader.with(helper.itemView.cover).load(item?.coverImg).centerCrop().placeholder(R.mipmap.default_big_icon).error(R.mipmap.default_big_icon).into(helper.itemView.cover)
    }

    private fun addLiveReserve(helper: BaseViewHolder, view: ImageView, bean: LiveBean?) {
        val requestAddReserve: RequestAddReserve = if (SportsApplication.isLoggedIn()) {
            // The logged-in user is stored as JSON under the "user" key, and its id goes into the
            // request with the stream id. A null bean or id throws at the !!.
            val user = Gson().fromJson<UserBean>("${SPUtils.instance.get(helper.itemView.context, "user", "")}", UserBean::class.java)
            RequestAddReserve(bean?.id!!, user.id)
        } else {
            RequestAddReserve(bean?.id!!, "")
        }
        // The callback gets the same bean and view so it can update both when the reply arrives.
        HttpManager.postJsonAsync("https://api.newsapp.example/sport-api/live/addLiveReserve", Gson().toJson(requestAddReserve), AddReserveCallback(bean, view))
    }

    private fun delLiveReserve(helper: BaseViewHolder, view: ImageView, bean: LiveBean?) {
        val requestAddReserve: RequestAddReserve = if (SportsApplication.isLoggedIn()) {
            val user = Gson().fromJson<UserBean>("${SPUtils.instance.get(helper.itemView.context, "user", "")}", UserBean::class.java)
            RequestAddReserve(bean?.id!!, user.id)
        } else {
            RequestAddReserve(bean?.id!!, "")
        }
        // This sends the same request shape as adding, but to the delete endpoint, with
        // DelReserveCallback.
        HttpManager.postJsonAsync("https://api.newsapp.example/sport-api/live/delLiveReserve", Gson().toJson(requestAddReserve), DelReserveCallback(bean, view))
    }
}
