/*
 * Collects the details of a new ball-game meet and posts them as JSON to a server endpoint. The
 * details are a name, start time, end time, sign-up deadline, map location, per-person cost,
 * headcount and description. Name, location and cost come from separate activities: this screen
 * starts each one and registers a static callback that writes the result back into its views and
 * fields. The three time pickers are built once in onCreate and are only shown on tap. Their
 * confirm callbacks store a request-format string plus display text, and a successful reply
 * notifies the companion listener and closes the screen.
 */
package com.tellerel.flnews.activity

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.google.gson.Gson

import com.amap.api.services.core.PoiItem
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.view.TimePickerView
import com.blankj.utilcode.util.ToastUtils
import com.tellerel.flnews.R
import com.tellerel.flnews.SportsApplication
import com.tellerel.flnews.activity.listener.PoiItemListener
import com.tellerel.flnews.activity.listener.RefreshListener
import com.tellerel.flnews.activity.listener.UrlListener
import com.tellerel.flnews.base.BaseAppActivity
import com.tellerel.flnews.model.BaseData
import com.tellerel.flnews.model.RequestGameBallMeetingListBean
import com.tellerel.flnews.model.ResponsePublishBean
import com.tellerel.flnews.model.UserBean
import com.tellerel.flnews.net.HttpManager
import com.tellerel.flnews.net.ResultCallback
import com.tellerel.flnews.utils.ClickThrottle
import com.tellerel.flnews.utils.DateUtils
import com.tellerel.flnews.utils.NetworkUtils
import com.tellerel.flnews.utils.SPUtils
import com.tellerel.flnews.utils.logE
import com.google.android.material.textfield.TextInputEditText

import java.text.SimpleDateFormat
import java.util.Date

import okhttp3.Request

class PublishGameBallActivity : BaseAppActivity(), View.OnClickListener {
    /**
     * Headcount for the meet. It starts at 2, the minus and plus buttons change it, and submission
     * rejects any value below 2.
     */
    private var sum = 2
    private var timeType = 0
    /**
     * Per-person cost sent with the request. It stays 0.0 until the cost screen returns a
     * non-empty value, and it is sent unchanged.
     */
    private var cost = 0.00

    /**
     * Location chosen on the address screen. Its coordinates, region names, title and city name
     * all feed the request built in publishGameBallMeet.
     */
    private var poiItemBean: PoiItem? = null

    private var startTimePicker: TimePickerView? = null
    private var endTimePicker: TimePickerView? = null
    private var registerEndTimePicker: TimePickerView? = null

    /**
     * Request-format strings written only by the picker confirm callbacks. They stay empty until a
     * time is chosen, and submission requires both to be non-empty.
     */
    private var startTime: String = ""
    private var endTime: String = ""

    /**
     * Sign-up deadline in the same request format. It is written by the third picker and must be
     * non-empty to submit.
     */
    private var lastTime: String = ""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.publish_game_ball_layout)
        // The pickers are built before any click listener is attached, so the picker fields are
        // already set by the time a tap tries to show them.
        initStartTimePicker()
        initEndTimePicker()
        initRegisterEndTimePicker()

        findViewById<Button>(R.id.submit).setOnClickListener {
            // A tap that ClickThrottle rejects does nothing, so rapid repeated taps do not start
            // more than one submission.
            if (ClickThrottle.isClickAllowed()) {
                publishGameBallMeet()
            }
        }
        findViewById<ImageView>(R.id.nav_back).setOnClickListener {
            finish()
        }

        findViewById<RelativeLayout>(R.id.game_name_layout).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.game_start_time_layout).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.game_end_time_layout).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.game_address_layout).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.game_cost_layout).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.game_register_end_time_layout).setOnClickListener(this)
        findViewById<Button>(R.id.minus).setOnClickListener(this)
        findViewById<Button>(R.id.plus).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // When v is null, vId is null and no branch matches, so the click is ignored.
        val vId = v?.id
        when {
            vId == R.id.game_name_layout -> {
                if (ClickThrottle.isClickAllowed()) {
                    val intent = Intent()
                    intent.setClass(this, GameNameActivity::class.java)
                    intent.putExtra("type", 1)
                    intent.putExtra("title", "活动名称")
                    intent.putExtra("hint", "请输入活动名称")
                    startActivity(intent)
                    // This registration replaces whatever listener GameNameActivity currently
                    // holds. An empty result clears the name label, and submission then rejects
                    // the form.
                    GameNameActivity.setNameRefresh(object : UrlListener {
                        override fun onUrl(url: String) {
                            findViewById<TextView>(R.id.game_name).text =
                                if (url.isEmpty()) "" else url
                        }
                    })
                }
            }

            vId == R.id.game_start_time_layout -> {
                if (ClickThrottle.isClickAllowed()) {
                    startTimePicker?.show()
                }
            }

            vId == R.id.game_end_time_layout -> {
                if (ClickThrottle.isClickAllowed()) {
                    endTimePicker?.show()
                }
            }

            v?.id == R.id.game_register_end_time_layout -> {
                if (ClickThrottle.isClickAllowed()) {
                    registerEndTimePicker?.show()
                }
            }

            v?.id == R.id.game_address_layout -> {
                if (ClickThrottle.isClickAllowed()) {
                    val intent = Intent()
                    intent.setClass(this, GameAddressPOIActivity::class.java)
                    startActivity(intent)
                    // Each pick replaces poiItemBean and shows the place title. That title text is
                    // the address value that submission checks for emptiness.
                    GameAddressPOIActivity.setAddressRefresh(object :
                        PoiItemListener {
                        override fun onPoiItem(poiItem: PoiItem) {
                            poiItemBean = poiItem
                            findViewById<TextView>(R.id.game_address).text = poiItem.title
                            logE(" address:" + poiItemBean?.provinceName + poiItemBean?.cityName + poiItemBean?.adName + poiItemBean?.snippet)
                            logE("add: " + poiItemBean?.title)
                        }
                    })
                }
            }

            v?.id == R.id.game_cost_layout -> {
                if (ClickThrottle.isClickAllowed()) {
                    val intent = Intent()
                    intent.setClass(this, ChangeCostActivity::class.java)
                    startActivity(intent)
                    // A non-empty value is parsed into cost, so "25" gives 25.0 and shows "25元/人".
                    // An empty value clears the label but leaves cost at its previous value.
                    ChangeCostActivity.updateGameInfoRefresh(object : UrlListener {
                        override fun onUrl(url: String) {
                            if (url.isNotEmpty()) {
                                cost = url.toDouble()
                                logE("*******")
                                logE(cost)
                            }
                            findViewById<TextView>(R.id.game_cost).text =
                                if (url.isEmpty()) "" else url + "元/人"
                        }
                    })

                }
            }
            v?.id == R.id.minus -> {
                // The count never goes below 0. Starting from 2, three taps give 1, 0, 0. Plus has
                // no upper limit.
                if (sum == 0) {
                    return
                }
                sum -= 1
                findViewById<TextView>(R.id.count).text = sum.toString()
            }
            v?.id == R.id.plus -> {
                sum += 1
                findViewById<TextView>(R.id.count).text = sum.toString()
            }
        }
    }

    /**
     * Builds a dialog picker with year, month, day, hour and minute columns and seconds hidden.
     * Confirming stores the request string in startTime and shows DateUtils' display text.
     */
    private fun initStartTimePicker() {
        //时间选择器
        startTimePicker = TimePickerBuilder(this@PublishGameBallActivity) { date, _ ->
            startTime = formatPickedDate(date)
            findViewById<TextView>(R.id.game_start_time).text = DateUtils.getDateToString(date)
        }.setTimeSelectChangeListener { Log.i("pvTime", "onTimeSelectChanged") }
            .setType(booleanArrayOf(true, true, true, true, true, false)) /*年月日时分秒 的显示与否，不设置则默认全部显示*/
            .isDialog(true)
            .setCancelColor(resources.getColor(R.color.color_999999))
            .addOnCancelClickListener { Log.i("pvTime", "onCancelClickListener") }
            .setTitleText("活动开始时间")
            .build()


        // Runs only when the picker was built as a dialog. It makes the container full width at
        // the bottom and sets a slide animation and a light dim.
        val mDialog = startTimePicker?.dialog
        if (mDialog != null) {
            val params = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM
            )
            params.leftMargin = 0
            params.rightMargin = 0
            startTimePicker?.dialogContainerLayout?.layoutParams = params
            val dialogWindow = mDialog.window
            if (dialogWindow != null) {
                dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim) //修改动画样式
                dialogWindow.setGravity(Gravity.BOTTOM) //改成Bottom,底部显示
                dialogWindow.setDimAmount(0.1f)
            }
        }
    }

    /**
     * Same setup as the start picker, except that confirming writes endTime and the end-time
     * label.
     */
    private fun initEndTimePicker() {
        //时间选择器
        endTimePicker = TimePickerBuilder(this@PublishGameBallActivity) { date, _ ->
            endTime = formatPickedDate(date)
            findViewById<TextView>(R.id.game_end_time).text = DateUtils.getDateToString(date)
        }.setTimeSelectChangeListener { Log.i("pvTime", "onTimeSelectChanged") }
            .setType(booleanArrayOf(true, true, true, true, true, false)) /*年月日时分秒 的显示与否，不设置则默认全部显示*/
            .isDialog(true)
            .setCancelColor(resources.getColor(R.color.color_999999))
            .addOnCancelClickListener { Log.i("pvTime", "onCancelClickListener") }
            .setTitleText("活动结束时间")
            .build()


        val mDialog = endTimePicker?.dialog
        if (mDialog != null) {
            val params = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM
            )
            params.leftMargin = 0
            params.rightMargin = 0
            endTimePicker?.dialogContainerLayout?.layoutParams = params
            val dialogWindow = mDialog.window
            if (dialogWindow != null) {
                dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim) //修改动画样式
                dialogWindow.setGravity(Gravity.BOTTOM) //改成Bottom,底部显示
                dialogWindow.setDimAmount(0.1f)
            }
        }
    }

    /**
     * Same setup again, except that confirming writes lastTime and the sign-up deadline label.
     */
    private fun initRegisterEndTimePicker() {
        //时间选择器
        registerEndTimePicker = TimePickerBuilder(this@PublishGameBallActivity) { date, _ ->
            lastTime = formatPickedDate(date)
            findViewById<TextView>(R.id.game_register_end_time).text =
                DateUtils.getDateToString(date)
        }.setTimeSelectChangeListener { Log.i("pvTime", "onTimeSelectChanged") }
            .setType(booleanArrayOf(true, true, true, true, true, false)) /*年月日时分秒 的显示与否，不设置则默认全部显示*/
            .isDialog(true)
            .setCancelColor(resources.getColor(R.color.color_999999))
            .addOnCancelClickListener { Log.i("pvTime", "onCancelClickListener") }
            .setTitleText("报名截止时间")
            .build()


        val mDialog = registerEndTimePicker?.dialog
        if (mDialog != null) {
            val params = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM
            )
            params.leftMargin = 0
            params.rightMargin = 0
            registerEndTimePicker?.dialogContainerLayout?.layoutParams = params
            val dialogWindow = mDialog.window
            if (dialogWindow != null) {
                dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim) //修改动画样式
                dialogWindow.setGravity(Gravity.BOTTOM) //改成Bottom,底部显示
                dialogWindow.setDimAmount(0.1f)
            }
        }
    }

    /**
     * Creates a new formatter on each call, using the default locale and time zone. HH is 24-hour,
     * so a 2:30 PM pick formats its time part as 14:30.
     */
    private fun formatPickedDate(date: Date): String {
        Log.d("getTime()", "choice date millis: " + date.time)
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        return format.format(date)
    }

    /**
     * Checks the form, builds the request object from the fields and views, and posts it. The
     * reply decides between a toast with the error and closing the screen.
     */
    private fun publishGameBallMeet() {
        // When offline this only shows a toast, and the steps below still run.
        if (!NetworkUtils.isNetworkAvailable(this)) ToastUtils.showShort("网络不给力")
        // When isLoggedIn() is false, userId is empty. Otherwise the stored "user" JSON
        // is parsed on every submit, and the same id fills both user fields of the request.
        val userId = if (SportsApplication.isLoggedIn()) Gson().fromJson(
            SPUtils.get(this, "user", "").toString(),
            UserBean::class.java
        ).id else ""
        val content = findViewById<TextInputEditText>(R.id.game_description).text.toString()
        val name = findViewById<TextView>(R.id.game_name).text.toString()
        val address = findViewById<TextView>(R.id.game_address).text.toString()
        // All six text values must be non-empty. Cost is not checked, and the headcount is checked
        // separately below.
        if (content.isEmpty() || startTime.isEmpty() || endTime.isEmpty() || lastTime.isEmpty() || address.isEmpty() || name.isEmpty()) {
            ToastUtils.showShort("请填充活动所有选项")
            return
        }
        val count = sum
        // A headcount of 0 or 1 is rejected, so at least 2 people are required.
        if (count <= 1) {
            ToastUtils.showShort("活动人数至少2人")
            return
        }
        val beginDate = startTime
        val endDate = endTime
        // The !! dereferences assume a location was picked. The longitude goes into the field
        // named distance and the latitude into locLat.
        val distance = poiItemBean!!.latLonPoint.longitude.toString()
        val locLat = poiItemBean!!.latLonPoint.latitude.toString()
        val deadLine = lastTime
        // The parts are joined with safe calls and string concatenation, so any null part appears
        // as the text "null" in the combined address.
        val comAddress =
            poiItemBean?.provinceName + poiItemBean?.cityName + poiItemBean?.adName + poiItemBean?.snippet
        val locAddress = poiItemBean!!.title
        // content has already been checked as non-empty, so description is always content.
        val description = if (content.isEmpty()) "" else content
        val deptId = poiItemBean!!.cityName
        // The constructor arguments are positional, so their order must match
        // RequestGameBallMeetingListBean. userId fills two slots, and the city name goes in as
        // deptId.
        val gameBall = RequestGameBallMeetingListBean(
            beginDate,
            endDate,
            count,
            distance,
            locLat,
            deadLine,
            comAddress,
            locAddress,
            description,
            userId,
            userId,
            deptId,
            name,
            cost
        )
        val modelJson = Gson().toJson(gameBall)

        // The request is sent asynchronously. onError covers transport failures, and onResponse
        // receives the parsed BaseData envelope.
        HttpManager.postJsonAsync(
            "https://api.sportsapp.example/sport-api/act/addActProjectByApp",
            modelJson,
            object : ResultCallback<BaseData>() {
                override fun onError(request: Request, e: Exception) {
                    logE(e)
                    ToastUtils.showShort("发布失败")
                }

                override fun onResponse(response: BaseData) {
                    logE(response.data)
                    // Success needs both code 200 and the ok flag from the inner JSON. The data
                    // field is cast to String and parsed a second time into ResponsePublishBean.
                    if (response.code == 200) {

                        val data = response.data as String
                        val responsePublishBean =
                            Gson().fromJson(data, ResponsePublishBean::class.java)
                        if (responsePublishBean.ok) {
                            logE(responsePublishBean)
                            ToastUtils.showShort("发布成功")
                            // Notifies whichever screen registered through setRefreshListener
                            // before this screen finishes.
                            if (publishGameRefresh != null) {
                                publishGameRefresh!!.onRefresh()
                            }
                            finish()
                        } else {
                            // When ok is false, the server's msg is shown, and it shows as "null"
                            // if msg is absent.
                            ToastUtils.showShort(responsePublishBean.msg.toString())
                        }

                    } else {
                        ToastUtils.showShort("发布失败")
                    }

                }
            })
    }

    companion object {
        /**
         * A single static slot: each call to setRefreshListener overwrites the previous listener,
         * and it stays set after this activity finishes.
         */
        var publishGameRefresh: RefreshListener? = null

        fun setRefreshListener(publishGameRefresh: RefreshListener) {
            this.publishGameRefresh = publishGameRefresh
        }
    }
}
