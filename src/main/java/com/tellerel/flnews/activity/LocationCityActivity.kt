/*
 * Shows a city picker seeded with four hot cities while a one-shot, high-accuracy AMap location
 * request runs in the background. A picked city name, or the stored located city on re-locate,
 * goes to a static callback that must be set through the companion before launch, and the activity
 * then finishes. When a location fix arrives, the resolved city is pushed into the picker as the
 * located city and stored in shared preferences. If that city differs from the stored one and the
 * user is logged in and online, it is also posted to the server. The location client is released
 * in onDestroy.
 */
package com.tellerel.flnews.activity

import android.os.Bundle
import android.util.Log
import com.google.gson.Gson
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.tellerel.flnews.R
import com.tellerel.flnews.SportsApplication
import com.tellerel.flnews.base.BaseAppActivity
import com.tellerel.flnews.citypicker.CityPicker
import com.tellerel.flnews.citypicker.adapter.OnPickListener
import com.tellerel.flnews.citypicker.model.City
import com.tellerel.flnews.citypicker.model.HotCity
import com.tellerel.flnews.citypicker.model.LocatedCity
import com.tellerel.flnews.fragment.callback.OnStringResultListener
import com.tellerel.flnews.model.BaseData
import com.tellerel.flnews.model.RequestAddArea
import com.tellerel.flnews.model.ResponseAddAreaBean
import com.tellerel.flnews.model.UserBean
import com.tellerel.flnews.net.HttpManager
import com.tellerel.flnews.net.ResultCallback
import com.tellerel.flnews.utils.NetworkUtils
import com.tellerel.flnews.utils.RegionUtils
import com.tellerel.flnews.utils.SPUtils
import com.tellerel.flnews.utils.logE
import okhttp3.Request

class LocationCityActivity : BaseAppActivity(), AMapLocationListener {

    companion object {
        /**
         * Held statically across activity instances until replaced; if it was never set, picks and
         * re-locates just finish without reporting anything.
         */
        private var callback: OnStringResultListener? = null

        fun setCallback(callbackLocation: OnStringResultListener) {
            callback = callbackLocation
        }
    }

    private var hotCities: MutableList<HotCity>? = mutableListOf()
    var mLocationClient: AMapLocationClient? = null
    var mLocationOption: AMapLocationClientOption? = null

    /**
     * Builds a RequestAddArea from the normalized stored located city and the logged-in user's id,
     * then posts it as JSON asynchronously. It silently returns when the user is not logged in or
     * there is no network. It is called only right after locationCityName was overwritten, so it
     * sends the new city.
     */
    private fun addAtcMsgArea() {
        if (!SportsApplication.isLoggedIn())
            return

        if (!NetworkUtils.isNetworkAvailable(this))
            return

        val data = SPUtils.instance.get(this, "user", "") as String
        val user = Gson().fromJson(data, UserBean::class.java)
        val locationCityName = SPUtils.instance.get(this, "locationCityName", "") as String
        val addAreaRequest = RequestAddArea(
            RegionUtils.instance.normalizeCity(locationCityName),
            user.id
        )
        val json = Gson().toJson(addAreaRequest)

        HttpManager.postJsonAsync("https://api.newsapp.example/sport-api/act/addAtcMsgArea", json, AddAreaCallback())
    }

    /**
     * Only logs the outcome: a non-200 code is ignored, and on 200 the data field is cast to a
     * String and parsed as ResponseAddAreaBean.
     */
    class AddAreaCallback() : ResultCallback<BaseData>() {
        override fun onError(request: Request, exception: Exception) {
            logE(exception)
        }

        override fun onResponse(response: BaseData) {
            if (response.code == 200) {
                val data = response.data as String
                val addAreaResponse = Gson().fromJson(data, ResponseAddAreaBean::class.java)
                if (!addAreaResponse.ok) {
                    logE("更新用户地址失败")
                } else {
                    logE("用户地址更新成功")
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.location_city_layout)

        // Each entry passes the city name, its province and a code; these are the picker's fixed
        // hot-city shortcuts.
        hotCities?.add(HotCity("北京", "北京", "101010100"))
        hotCities?.add(HotCity("上海", "上海", "101020100"))
        hotCities?.add(HotCity("广州", "广东", "101280101"))
        hotCities?.add(HotCity("深圳", "广东", "101280601"))

        // Starts with no located city; onLocationChanged fills it in later through locateComplete
        // on the same picker.
        CityPicker.from(this)
            .enableAnimation(true)
            .setLocatedCity(null)
            .setHotCities(hotCities)
            .setOnPickListener(object : OnPickListener {
                override fun onPick(position: Int, data: City) {
                    if (callback != null) {
                        callback?.onResult(data.name)
                    }
                    finish()
                }

                // Left empty because location is already started in onCreate, not on demand.
                override fun onLocate() {
                }

                override fun onCancel() {
                    finish()
                }

                // Reports the last stored located city instead of requesting a new fix; with
                // nothing stored this passes an empty string.
                override fun onReLocation() {
                    val locationCityName =
                        SPUtils.instance.get(this@LocationCityActivity, "locationCityName", "") as String
                    if (callback != null) {
                        callback?.onResult(locationCityName)
                    }
                    finish()
                }
            })
            .show()

        //初始化定位
        mLocationClient = AMapLocationClient(applicationContext)
        //设置定位回调监听
        if (mLocationClient != null) {
            mLocationClient!!.setLocationListener(this)
        }
        //初始化定位参数
        mLocationOption = AMapLocationClientOption()
        //设置定位模式为Hight_Accuracy高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        if (mLocationOption != null) {
            mLocationOption!!.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy)
            // Once-location means a single callback; the address option is needed so that city,
            // district and province are filled for onLocationChanged.
            mLocationOption!!.isOnceLocation = true
            mLocationOption!!.isNeedAddress = true

        }
        //设置定位参数
        if (mLocationClient != null) {
            mLocationClient!!.setLocationOption(mLocationOption)
        }
        //启动定位
        if (mLocationClient != null) {
            mLocationClient!!.startLocation()
        }
    }

    /**
     * Releases the AMap client so no callback reaches this destroyed activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (mLocationClient != null)
            mLocationClient!!.onDestroy()
    }

    override fun onLocationChanged(amapLocation: AMapLocation?) {
        if (amapLocation != null) {
            // An errorCode of 0 means a valid fix; any other value takes the failure branch.
            if (amapLocation.errorCode == 0) {
                //可在其中解析amapLocation获取相应内容。
                mLocationClient?.stopLocation()
                logE(amapLocation.city)//城市信息
                logE(amapLocation.cityCode)//城市编码
                CityPicker.from(this).locateComplete(LocatedCity(
                    RegionUtils.instance.resolveCity(amapLocation.city, amapLocation.district),
                    amapLocation.province, amapLocation.cityCode),
                    CityPicker.SUCCESS
                )

                // Read before any put so the comparison sees the old value. For example, stored
                // "上海" and resolved "北京" differ, so the new city is stored and posted; if they
                // match, the post is skipped.
                val prevLocationCity = SPUtils.instance.get(this, "locationCityName", "")
                //判断地理位置是否有变更
                if (
                    RegionUtils.instance.resolveCity(amapLocation.city, amapLocation.district)
                    != prevLocationCity
                ) {
                    // Must run before addAtcMsgArea, which reads this key to build its request.
                    SPUtils.instance.put(this, "locationCityName", RegionUtils.instance.resolveCity(amapLocation.city, amapLocation.district))
                    addAtcMsgArea()
                }
                // cityName is overwritten on every successful fix, whether or not the city
                // changed.
                SPUtils.instance.put(
                    this,
                    "cityName",
                    RegionUtils.instance.resolveCity(amapLocation.city, amapLocation.district)
                )
                SPUtils.instance.put(
                    this,
                    "locationCityName",
                    RegionUtils.instance.resolveCity(amapLocation.city, amapLocation.district)
                )

            } else {
                //定位失败
                Log.e("AmapError", "location Error, ErrCode:"
                      + amapLocation.errorCode + ", errInfo:"
                      + amapLocation.errorInfo)
                // Stopped on failure too, so there is no retry, and the picker is never told that
                // location failed.
                mLocationClient?.stopLocation()
            }
        }
    }
}
