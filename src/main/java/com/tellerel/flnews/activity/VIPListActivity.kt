/*
 * Shows the VIP plans fetched from the server in a single-choice list, lets the user pick Alipay
 * or WeChat as the payment method, and can place an order and hand the returned payment data to
 * the matching SDK. onCreate sets the layout and calls initView, which wires the views and starts
 * loadVipList. Tapping a row stores it in vipOrderInfo, which submitOrder needs before it runs.
 * submitOrder posts the plan and method, and its response string goes to payAlipay or payWechat
 * according to payType. A successful Alipay payment fires and clears the static profileInfoRefresh
 * listener, sends two broadcasts and finishes the screen.
 */
package com.tellerel.flnews.activity

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.LinearLayoutCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser

import com.alipay.sdk.app.PayTask
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tellerel.flnews.R
import com.tellerel.flnews.SportsApplication
import com.tellerel.flnews.base.BaseAppActivity
import com.tellerel.flnews.fragment.callback.OnCompleteListener
import com.tellerel.flnews.jpush.sendLiveCancleVipBroadCast
import com.tellerel.flnews.jpush.sendVIPPayFragmentBroadCast
import com.tellerel.flnews.model.BaseData
import com.tellerel.flnews.model.PhoneBaseReq
import com.tellerel.flnews.model.UserBean
import com.tellerel.flnews.model.VipBean
import com.tellerel.flnews.model.VipListBean
import com.tellerel.flnews.model.VipOrderInfo
import com.tellerel.flnews.model.VipRequest
import com.tellerel.flnews.model.WeChatPayEntity
import com.tellerel.flnews.net.HttpManager
import com.tellerel.flnews.net.ResultCallback
import com.tellerel.flnews.utils.ClickThrottle
import com.tellerel.flnews.utils.NetworkUtils
import com.tellerel.flnews.utils.SPUtils
import com.tellerel.flnews.utils.logE
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import okhttp3.Request

class VIPListActivity : BaseAppActivity(){
    companion object {
        /**
         * Static, so it outlives any one screen; each consumer (the Alipay success branch or
         * PayResultCallback) calls onComplete and then sets it to null, so a later consumer finds
         * nothing to call.
         */
        var profileInfoRefresh:OnCompleteListener? = null
         fun updateProfileInfoRefresh(profileInfoRefresh: OnCompleteListener){
             this.profileInfoRefresh = profileInfoRefresh
         }
    }
    private var orderInfo:String? = null
    /**
     * Stays 0 until a method row is tapped; 1 means Alipay and 2 means WeChat, matching the
     * branches in submitOrder.
     */
    private var payType = 0
    var items:List<VipOrderInfo> =  ArrayList()
    /**
     * Stays null until a row is tapped, and submitOrder dereferences it with !!.
     */
    var vipOrderInfo: VipOrderInfo? = null
    /**
     * Holds only the plan tapped last; it is cleared and refilled on each row click.
     */
    var selected: MutableList<VipOrderInfo> =  ArrayList()
    private var adapter: VIPOrderList? = null
    fun submitOrder(){
        // Parses the stored user JSON; its id is read only when the user is logged in.
        val userInfo = Gson().fromJson(
            SPUtils.instance.get(this@VIPListActivity, "user", "").toString(),
            UserBean::class.java
        )
        // Both branches map payType 1 to "1" and any other value to "2", so the default 0 also
        // sends "2"; the only difference is the user id, which is empty when logged out.
        val vipRequest: VipRequest = if(SportsApplication.isLoggedIn()){
            var type = "1"
            if(payType != 1){
                type = "2"
            }
            VipRequest(type,userInfo.id,vipOrderInfo!!.id)
        }else{
            var type = "1"
            if(payType != 1){
                type = "2"
            }
            VipRequest(type,"",vipOrderInfo!!.id)
        }
        val httpRequest = Gson().toJson(vipRequest)
        HttpManager.postJsonAsync("https://api.sportsapp.example/sport-api/user/orderVip ",
            httpRequest, object : ResultCallback<BaseData>(){
                override fun onError(request: Request, exception: Exception) {
                    logE(exception)
                }
                override fun onResponse(response: BaseData) {
                    logE(response)
                    // data arrives as a JSON string and is parsed a second time into VipBean;
                    // payBean.data then holds the payment-order string that is passed to the SDK.
                    if(response.code == 200){
                        val payBean: VipBean = Gson().fromJson(
                            response.data as String,
                            VipBean::class.java
                        )
                        if(payBean.ok){
                            payBean.data?.let {
                                logE(it)
                            }
                            orderInfo = payBean.data!!
                            // With payType 0 neither branch runs, so the order is created but no
                            // payment starts.
                            when(payType){
                                1 -> { //alipay
                                    payAlipay(orderInfo!!)
                                }
                                2 -> { //wechat pay
                                    payWechat(orderInfo!!)
                                }
                            }
                        } else {
                            ToastUtils.showShort(payBean.msg)
                        }
                    } else {
                        ToastUtils.showShort(response.code.toString())
                    }
                }
            })
    }
    fun loadVipList() {
        // Without a network the request is skipped and the loading spinner is swapped for the
        // retry text.
        if(NetworkUtils.isNetworkAvailable(this)) {
            val userBean = PhoneBaseReq()
            val userBeanStr = Gson().toJson(userBean)
            HttpManager.postJsonAsync("https://api.sportsapp.example/sport-api/user/queryVipList",
                userBeanStr, object : ResultCallback<BaseData>() {
                    override fun onError(request: Request, exception: Exception) {
                        logE(exception)
                        findViewById<ProgressBar>(R.id.loading_progress).visibility = View.GONE
                        findViewById<TextView>(R.id.loading_refresh).visibility = View.VISIBLE
                        ToastUtils.showShort(R.string.no_net)
                    }

                    override fun onResponse(response: BaseData) {
                        // Any other code changes no views.
                        if (response.code == 200) {
                            findViewById<FrameLayout>(R.id.loading_layout).visibility = View.GONE
                            findViewById<Button>(R.id.pay_money).visibility = View.VISIBLE

                            logE(response)
                            val vipList: VipListBean = Gson().fromJson(
                                response.data as String,
                                VipListBean::class.java
                            )
                            // addData appends these plans after any rows from an earlier load; it
                            // does not replace them.
                            items = vipList.data!!
                            adapter?.addData(items)
                        }
                    }

                })
        }else{
            findViewById<ProgressBar>(R.id.loading_progress).visibility = View.GONE
            findViewById<TextView>(R.id.loading_refresh).visibility = View.VISIBLE
            ToastUtils.showShort(R.string.no_net)
        }
    }
    fun initView(){
        findViewById<ImageView>(R.id.nav_back).setOnClickListener {
            this@VIPListActivity.finish()
        }
        // The adapter starts on the empty items list; rows arrive later through addData in
        // loadVipList.
        adapter = VIPOrderList(this@VIPListActivity,items)
        findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(this@VIPListActivity)
            itemAnimator = DefaultItemAnimator()
            // Inside apply, a bare adapter would be the RecyclerView's own property, so the
            // activity field is reached through the qualified this.
            adapter = this@VIPListActivity.adapter
        }
        findViewById<RelativeLayout>(R.id.wechat_pay_layout).setOnClickListener {
            // Only payType and the two check icons change; nothing is sent until an order is
            // placed.
            payType = 2
            findViewById<ImageView>(R.id.ali_select).setImageResource(R.mipmap.noselected_light)
            findViewById<ImageView>(R.id.wechat_select).setImageResource(R.mipmap.selected)
        }
        findViewById<RelativeLayout>(R.id.alipay_layout).setOnClickListener {
            payType = 1
            findViewById<ImageView>(R.id.ali_select).setImageResource(R.mipmap.selected)
            findViewById<ImageView>(R.id.wechat_select).setImageResource(R.mipmap.noselected_light)
        }
        // This button only shows a notice; submitOrder is not called from here.
        findViewById<Button>(R.id.pay_money).setOnClickListener{
            ToastUtils.showShort("暂未开放")
        }
        findViewById<TextView>(R.id.loading_refresh).setOnClickListener {
            // ClickThrottle gates repeated taps so that a burst of taps does not start several
            // loads.
            if(ClickThrottle.isClickAllowed()) {
                loadVipList()
            }
        }
        loadVipList()
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.user_pay_vip_layout)
        initView()
    }
    /**
     * Binds each VipOrderInfo to one row layout under view type 0, colors the row by the item's
     * selected flag, and on a row tap updates the activity's selection state.
     */
    inner class VIPOrderList(context: Context, data: List<VipOrderInfo>) : BaseMultiItemQuickAdapter<VipOrderInfo,
            BaseViewHolder>(data) {
        init {
            addItemType(0, R.layout.item_recycleview_vip)
        }
        override fun convert(helper: BaseViewHolder, item: VipOrderInfo?) {
            helper.itemView.apply {
                findViewById<TextView>(R.id.vip_title).text = item?.title
                findViewById<TextView>(R.id.price).text = item?.price.toString()
                // Every bound item and its selected flag must be non-null; a null here throws.
                if (item?.selected!!) {
                    findViewById<LinearLayoutCompat>(R.id.item_layout).setBackgroundResource(R.drawable.vip_item_bg2)
                    findViewById<TextView>(R.id.vip_title).setTextColor(this@VIPListActivity.resources.getColor(R.color.white))
                    findViewById<TextView>(R.id.price).setTextColor(this@VIPListActivity.resources.getColor(R.color.white))
                    findViewById<TextView>(R.id.money_cell).setTextColor(this@VIPListActivity.resources.getColor(R.color.white))
                } else {
                    findViewById<LinearLayoutCompat>(R.id.item_layout).setBackgroundResource(R.drawable.vip_item_bg)
                    findViewById<TextView>(R.id.vip_title).setTextColor(this@VIPListActivity.resources.getColor(R.color.grey))
                    findViewById<TextView>(R.id.price).setTextColor(this@VIPListActivity.resources.getColor(R.color.vip_item_money_color))
                    findViewById<TextView>(R.id.money_cell).setTextColor(this@VIPListActivity.resources.getColor(R.color.vip_item_money_color))
                }
                // The listener is rebuilt on every bind and captures this row's item.
                findViewById<LinearLayoutCompat>(R.id.item_layout).setOnClickListener {
                    selected.clear()
                    vipOrderInfo = item
                    selected.add(vipOrderInfo!!)
                    item.selected = true
                    // Must run after item.selected = true; it clears the flag on every other row
                    // and rebinds all rows so their colors match.
                    resetSelectionExcept(item.id)
                    // The label shows the chosen price; for example, a price of 30 gives "确认支付
                    // ¥30".
                    this@VIPListActivity.findViewById<Button>(R.id.pay_money).text = "确认支付 ¥" + item.price
                }
            }
        }
    }

    /**
     * Compares by id, so rows that share the chosen id keep their flag; notifyDataSetChanged
     * rebinds the whole list, not only the changed rows.
     */
    private fun resetSelectionExcept(selected:String){
        adapter?.data?.filter {
            it.id != selected
        }?.forEach {
            it.selected = false
        }
        adapter?.notifyDataSetChanged()
    }

    private fun payWechat(json:String){
        // No app id is passed here; registerApp below supplies the appid from the order data.
        val api: IWXAPI = WXAPIFactory.createWXAPI(this, null)
        // 解析json
        val jsonParser = JsonParser()
        val jsonObject: JsonObject? = jsonParser.parse(
            json
        )?.asJsonObject
        // The "package" value is read from the raw JSON tree instead of from WeChatPayEntity; a
        // payload that is not an object, or one with no such key, throws here.
        val packageValue = jsonObject!!["package"].asString
        logE(packageValue)
        val payBean = Gson().fromJson(json, WeChatPayEntity::class.java)
        logE(payBean)
        // 将该app注册到微信
        api.registerApp(payBean.appid)
        // The app is registered with the order's appid before the request is built and sent.
        val request = PayReq()
        request.appId = payBean.appid
        request.partnerId = payBean.partnerid
        request.prepayId = payBean.prepayid
        request.packageValue = packageValue
        request.nonceStr = payBean.noncestr
        request.timeStamp = payBean.timestamp
        request.sign = payBean.sign
        // sendReq returns whether the request was handed to WeChat; the result is only logged, and
        // nothing here waits for the payment outcome.
        logE(api.sendReq(request))
    }

    private fun payAlipay(json: String){
        // payV2 blocks until the Alipay UI returns, so it runs on a new thread; the true argument
        // asks the SDK to show its loading UI.
        val payRunnable = Runnable {
            val alipay = PayTask(this@VIPListActivity)
            val result = alipay.payV2(json, true)
                logE(result)
                val resultStatus = result["resultStatus"]
                resultStatus?.let {
                    logE(it)
                }
                // Only resultStatus 9000 counts as success; 6001 is treated as a cancel, and 4000
                // or any other value as a failure.
                if (result["resultStatus"].equals("4000")) {
                    logE("支付宝支付失败")
                    ToastUtils.showShort("支付失败")
                }else if (result["resultStatus"].equals("9000")) {
                    logE("支付宝支付成功")
                    ToastUtils.showShort("支付成功")
                    // Fires the listener registered through updateProfileInfoRefresh, then clears
                    // it the same way PayResultCallback does.
                    profileInfoRefresh?.let {
                        it.onComplete()
                        profileInfoRefresh = null
                    }
                    sendVIPPayFragmentBroadCast()
                    sendLiveCancleVipBroadCast()
                    finish()
                }else if (result["resultStatus"].equals("6001")) {
                    logE("支付宝支付取消")
                    ToastUtils.showShort("取消支付")
                }else {
                    logE("支付宝支付其他失败")
                    ToastUtils.showShort("支付失败")
                }
        }
        Thread(payRunnable).start()
    }
}
