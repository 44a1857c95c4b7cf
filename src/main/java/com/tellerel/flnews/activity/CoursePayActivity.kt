/*
 * Shows the title, chapter choice and amount owed for a course purchase. On pay it posts an order
 * with the course, chapters, buy-all flag and user id, and passes the returned order string to
 * Alipay's PayTask on a worker thread. A user who is not logged in goes to LoginActivity instead
 * of ordering. The payment result comes back on the UI thread, where only status "9000" sends the
 * course broadcasts and closes the screen.
 */
package com.tellerel.flnews.activity

import android.content.Intent
import android.os.Bundle
import com.alipay.sdk.app.PayTask
import com.blankj.utilcode.util.ToastUtils
import com.google.gson.Gson
import com.tellerel.flnews.R
import com.tellerel.flnews.SportsApplication
import com.tellerel.flnews.base.BaseAppActivity
import com.tellerel.flnews.jpush.sendCourseCancleBuyBroadCast
import com.tellerel.flnews.jpush.sendCourseVideoListBroadCast
import com.tellerel.flnews.model.BaseData
import com.tellerel.flnews.model.RequestCourseOrder
import com.tellerel.flnews.model.UserBean
import com.tellerel.flnews.model.VipBean
import com.tellerel.flnews.net.ApiPaths
import com.tellerel.flnews.net.HttpManager
import com.tellerel.flnews.net.ResultCallback
import com.tellerel.flnews.net.UrlConstants
import com.tellerel.flnews.utils.ClickThrottle
import com.tellerel.flnews.utils.NetworkUtils
import com.tellerel.flnews.utils.SPUtils
import com.tellerel.flnews.utils.logE
import kotlinx.android.synthetic.main.course_pay_layout.*
import okhttp3.Request

/**
 * Checkout of course chapters (extras curriculumId, title, chapterIds, buyAll, priceSum, vipSum):
 * orders them with cl/orderCurriculum and pays the order through Alipay. Only a paid order
 * refreshes the course screens.
 */
class CoursePayActivity : BaseAppActivity() {
    /**
     * Missing extras become an empty id and an empty chapter list, and the order is still sent
     * with those.
     */
    private val curriculumId by lazy { intent.getStringExtra("curriculumId") ?: "" }
    private val chapterIds by lazy { intent.getStringArrayListExtra("chapterIds") ?: arrayListOf<String>() }
    private val buyAll by lazy { intent.getBooleanExtra("buyAll", false) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.course_pay_layout)
        nav_back.setOnClickListener { finish() }
        pay_title.text = intent.getStringExtra("title")
        // Three chapter ids without buyAll show "已选 3 节"; with buyAll the count is not shown.
        pay_chapters.text = if (buyAll) "全部章节" else "已选 ${chapterIds.size} 节"
        // A VIP pays the VIP sum; everyone else the full price.
        val vip = user()?.isVip == 1
        // A missing extra gives 0.0; the shown amount is display only and is not part of the order
        // request.
        val amount = intent.getDoubleExtra(if (vip) "vipSum" else "priceSum", 0.0)
        pay_price.text = "应付：¥ $amount"
        pay_money.setOnClickListener {
            if (ClickThrottle.isClickAllowed()) order()
        }
    }

    /**
     * Returns null when logged out; otherwise the user is rebuilt from the JSON under "user" on
     * each call, so it reflects the latest login.
     */
    private fun user(): UserBean? {
        if (!SportsApplication.isLoggedIn()) return null
        return Gson().fromJson(SPUtils.get(this, "user", "").toString(), UserBean::class.java)
    }

    private fun order() {
        val user = user()
        if (user == null) {
            startActivity(Intent(this, LoginActivity::class.java))
            return
        }
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.showShort(R.string.no_net)
            return
        }
        val json = Gson().toJson(RequestCourseOrder(curriculumId, chapterIds, buyAll, user.id))
        HttpManager.postJsonAsync(UrlConstants.API_BASE_URL + ApiPaths.CL_ORDER_CURRICULUM, json, object : ResultCallback<BaseData>() {
            override fun onError(request: Request, exception: Exception) {
                logE(exception)
                ToastUtils.showShort("网络不给力")
            }

            override fun onResponse(response: BaseData) {
                if (response.code != 200) {
                    ToastUtils.showShort(response.code.toString())
                    return
                }
                // data is the order string for the payment app.
                val order = Gson().fromJson(response.data as String, VipBean::class.java)
                // A reply marked ok but with null data is treated as a failure and shows its msg.
                if (order.ok && order.data != null) pay(order.data) else ToastUtils.showShort(order.msg.toString())
            }
        })
    }

    private fun pay(orderInfo: String) {
        // PayTask.payV2 waits for the payment app to return, so it runs on a new thread, and the
        // toasts and finish go back through runOnUiThread.
        Thread {
            val status = PayTask(this).payV2(orderInfo, true)["resultStatus"]
            logE("课程支付结果 $status")
            runOnUiThread {
                // Any other status, including a missing one, counts as failure and leaves the
                // screen open for another try.
                when (status) {
                    "9000" -> {
                        ToastUtils.showShort("支付成功")
                        sendCourseCancleBuyBroadCast()
                        sendCourseVideoListBroadCast()
                        finish()
                    }
                    "6001" -> ToastUtils.showShort("取消支付")
                    else -> ToastUtils.showShort("支付失败")
                }
            }
        }.start()
    }
}
