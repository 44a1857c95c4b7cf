/*
 * Shows the signed-in user's profile and VIP status and sends taps to other screens. The JSON
 * stored under the "user" key in SPUtils is the shared state: if it is present, the logged-in view
 * is drawn; if it is empty, the logged-out view is drawn. When the fragment first becomes visible,
 * it registers two local broadcast receivers, wires the click listeners and renders from storage.
 * A login broadcast re-renders from storage through updateInfo. A payment broadcast runs
 * getUserInfo, which posts the stored user id to the server, updates the VIP views and writes the
 * returned user back under the same key.
 */
package com.tellerel.flnews.fragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.blankj.utilcode.util.ToastUtils
import com.tellerel.flnews.R
import com.tellerel.flnews.SportsApplication
import com.tellerel.flnews.activity.AboutUsActivity
import com.tellerel.flnews.activity.LoginActivity
import com.tellerel.flnews.activity.MyCollectionActivity
import com.tellerel.flnews.activity.MyLiveBookActivity
import com.tellerel.flnews.activity.SettingActivity
import com.tellerel.flnews.activity.UserInfoActivity
import com.tellerel.flnews.activity.VIPListActivity
import com.tellerel.flnews.model.BaseData
import com.tellerel.flnews.model.RequestUserInfoBean
import com.tellerel.flnews.model.ResponseUserDataBean
import com.tellerel.flnews.model.UserBean
import com.tellerel.flnews.net.HttpManager
import com.tellerel.flnews.net.ResultCallback
import com.tellerel.flnews.utils.ClickThrottle
import com.tellerel.flnews.utils.DateUtils
import com.tellerel.flnews.utils.ImageLoader
import com.tellerel.flnews.utils.SPUtils
import com.tellerel.flnews.utils.logE
import com.google.gson.Gson
import kotlinx.android.synthetic.main.me_fragment.*
import okhttp3.Request

class MineFragment: LazyLoadBaseFragment() {

    /**
     * Supplies the layout that the synthetic view properties used throughout this class, such as
     * mine_settings and vip_date, refer to.
     */
    protected override fun getContentViewRes(): Int {
        return R.layout.me_fragment
    }

    /**
     * Both receivers are created with the fragment, so onDestroy can unregister the same instances
     * that were registered.
     */
    private val loginStateBroad: LoginStateBroad = LoginStateBroad()
    private val payStateBroad: PayStateBroad = PayStateBroad()

    /**
     * Receivers are registered before the first render, so any later login or payment broadcast
     * re-renders. initView and updateInfo need the fragment's view to exist, because they use the
     * synthetic view references.
     */
    override fun onFragmentFirstVisible() {
        // The action strings must match the senders' exactly. This receiver leads to updateInfo,
        // and the next one leads to getUserInfo.
        LocalBroadcastManager.getInstance(getActivity()!!).registerReceiver(loginStateBroad, IntentFilter("com.tellerel.flnews.refresh.login"))
        LocalBroadcastManager.getInstance(getActivity()!!).registerReceiver(payStateBroad, IntentFilter("com.tellerel.flnews.refresh.vip.pay"))
        initView()
        updateInfo()
    }

    // Reloads the stored user from the server and refreshes the VIP views
    fun getUserInfo(){
        // Reads the same stored JSON that updateInfo renders. Only its id goes into the request,
        // and the whole entry is replaced on success.
        val stringBuffer = SPUtils.get(requireContext(),"user", "").toString()
        // Taken before the async call, because requireContext throws once the fragment is
        // detached, which can happen before the reply arrives.
        val appContext = requireContext().applicationContext
        val userBean: UserBean = Gson().fromJson(stringBuffer, UserBean::class.java)
        val requestUserInfoBean: RequestUserInfoBean = RequestUserInfoBean(userBean.id)
        val requestBody = Gson().toJson(requestUserInfoBean)
        val actionUrl = "https://api.sports.example/sport-api/myCenter/getUserInfo"
        // The call returns at once, and the result arrives in one of the two callbacks below.
        HttpManager.postJsonAsync(actionUrl, requestBody,
            object : ResultCallback<BaseData>() {
                // On failure the exception is only logged, and both the views and the stored user
                // stay unchanged.
                override fun onError(request: Request, e: Exception) {
                    logE(e)
                }

                // This runs on whatever thread HttpManager delivers on and touches views directly,
                // so the views are updated only while the fragment's view still exists.
                override fun onResponse(response: BaseData) {
                    logE(response.data)
                    // Success is checked at two levels: the outer code must be 200, then the data
                    // string is parsed again and its ok flag must be true.
                    if (response.code == 200) {
                        val json: String = response.data as String
                        logE(json)
                        val responseUserDataBean: ResponseUserDataBean = Gson().fromJson(json, ResponseUserDataBean::class.java)
                        if (responseUserDataBean!!.ok) {
                            val userbean = responseUserDataBean.data
                            val user = Gson().toJson(userbean)
                            // Only a VIP reply changes the views here; the stored user is replaced
                            // either way.
                            if(userbean.isVip==1 && view != null){
                                vip_des.setVisibility(View.VISIBLE)
                                vip_center_title.setVisibility(View.GONE)
                                if(userbean.vipExpire.isNotEmpty()){
                                    // A non-empty vipExpire is passed through DateUtils.formatDate
                                    // and followed by the fixed suffix; an empty one clears the
                                    // text.
                                    vip_date.setText(DateUtils.formatDate(userbean.vipExpire) +"到期")
                                }else{
                                    vip_date.setText("")
                                }
                                open_vip.setText("续费")
                            }
                            // Written with the application context captured earlier, so the next
                            // updateInfo or getUserInfo reads the refreshed user.
                            SPUtils.put(appContext,"user", user)

                        } else {
                            ToastUtils.showShort(responseUserDataBean.msg)
                        }
                    } else {
                        // Any outer code other than 200 is shown as its number in a short toast.
                        ToastUtils.showShort(response.code.toString())
                    }
                }
            })

    }

    /**
     * Every listener first asks ClickThrottle.isClickAllowed, so taps it rejects start nothing.
     * The listeners for login_view, live_book, my_collect and vip_center check
     * SportsApplication.isLoggedIn and open LoginActivity when it is false. Settings and about-us
     * open without that check.
     */
    fun initView() {
        mine_settings.setOnClickListener(object : View.OnClickListener {

            public override fun onClick(v: View) {
                if (ClickThrottle.isClickAllowed()) {
                    val intent: Intent = Intent()
                    intent.setClass(requireActivity(), SettingActivity::class.java)
                    startActivity(intent)
                }
            }
        })
        login_view.setOnClickListener(object : View.OnClickListener {

            public override fun onClick(v: View) {
                if (ClickThrottle.isClickAllowed()) {
                    // The same view opens the login screen when logged out and the user-info
                    // screen when logged in.
                    if (!SportsApplication.isLoggedIn()) {
                        val intent: Intent = Intent()
                        intent.setClass(requireActivity(), LoginActivity::class.java)
                        startActivity(intent)
                    } else {
                        val intent: Intent = Intent()
                        intent.setClass(requireActivity(), UserInfoActivity::class.java)
                        startActivity(intent)
                    }
                }
            }
        })
        live_book.setOnClickListener(object : View.OnClickListener {

            public override fun onClick(v: View) {
                if (ClickThrottle.isClickAllowed()) {
                    if (!SportsApplication.isLoggedIn()) {
                        val intent: Intent = Intent()
                        intent.setClass(requireActivity(), LoginActivity::class.java)
                        startActivity(intent)
                    } else {
                        val intent: Intent = Intent()
                        intent.setClass(requireActivity(), MyLiveBookActivity::class.java)
                        startActivity(intent)
                    }
                }
            }
        })
        my_collect.setOnClickListener(object : View.OnClickListener {

            public override fun onClick(v: View) {
                if (ClickThrottle.isClickAllowed()) {
                    if (!SportsApplication.isLoggedIn()) {
                        val intent: Intent = Intent()
                        intent.setClass(requireActivity(), LoginActivity::class.java)
                        startActivity(intent)
                    } else {
                        val intent: Intent = Intent()
                        intent.setClass(requireActivity(), MyCollectionActivity::class.java)
                        startActivity(intent)
                    }
                }
            }
        })
        mine_about_us.setOnClickListener(object : View.OnClickListener {

            public override fun onClick(v: View) {
                if (ClickThrottle.isClickAllowed()) {
                    val intent: Intent = Intent()
                    intent.setClass(requireActivity(), AboutUsActivity::class.java)
                    startActivity(intent)
                }
            }
        })
        vip_center.setOnClickListener(object : View.OnClickListener {

            public override fun onClick(v: View) {
                if (ClickThrottle.isClickAllowed()) {
                    if (!SportsApplication.isLoggedIn()) {
                        val intent: Intent = Intent()
                        intent.setClass(requireActivity(), LoginActivity::class.java)
                        startActivity(intent)
                    } else {
                        val intent: Intent = Intent()
                        intent.setClass(requireActivity(), VIPListActivity::class.java)
                        startActivity(intent)
                    }
                }
            }
        })
    }

    /**
     * Pairs with the registration in onFragmentFirstVisible, so the receivers stop calling into
     * this fragment once it is destroyed.
     */
    public override fun onDestroy() {
        super.onDestroy()
        LocalBroadcastManager.getInstance(getActivity()!!).unregisterReceiver(loginStateBroad)
        LocalBroadcastManager.getInstance(getActivity()!!).unregisterReceiver(payStateBroad)
    }

    // Shows the stored user's profile, or the logged-out state when none is stored
    private fun updateInfo() {
        // The empty-string default means "no stored user" and selects the logged-out branch.
        val json: String = SPUtils.get(requireActivity(),"user", "").toString()
        if (json.isNotEmpty()) {
            login_btn.setVisibility(View.GONE)
            editor_info.setVisibility(View.VISIBLE)

            // Sets the flag that the click handlers consult; this method sets it only to true.
            SportsApplication.setLoggedIn(true)
            val userBean: UserBean = Gson().fromJson(json, UserBean::class.java)
            nickname.setText(userBean.nickname)
            // isVip equal to 1 shows the expiry line and the renew label; any other value hides
            // the expiry line and shows the VIP centre title.
            if(userBean.isVip==1){
                vip_des.setVisibility(View.VISIBLE)
                vip_center_title.setVisibility(View.GONE)
                if(userBean.vipExpire.isNotEmpty()){
                    vip_date.setText(DateUtils.formatDate(userBean.vipExpire) +"到期")
                }else{
                    vip_date.setText("")
                }
                open_vip.setText("续费")
            }else{
                vip_des.setVisibility(View.GONE)
                vip_center_title.setVisibility(View.VISIBLE)
            }
            // Adds an image-processing query asking for a 300 by 300 resize to the head image URL.
            // The avatar resource is shown while loading and if loading fails.
            ImageLoader.with(me_image)
                    .load(userBean.headImage+"?x-oss-process=image/resize,h_300,w_300")
                    .centerCrop()
                    .placeholder(R.mipmap.avatar)
                    .error(R.mipmap.avatar)
                    .into(me_image)
        } else {
            // Resets each profile view explicitly, so a previously rendered login or VIP state is
            // not left on screen.
            me_image.setImageResource(R.mipmap.avatar)
            login_btn.setVisibility(View.VISIBLE)
            editor_info.setVisibility(View.GONE)
            vip_des.setVisibility(View.GONE)
            vip_center_title.setVisibility(View.VISIBLE)
            open_vip.setText("开通")
        }
    }

    /**
     * An inner class, so onReceive can call the fragment's updateInfo. LocalBroadcastManager
     * delivers it on the main thread, where touching views is allowed.
     */
    public inner class LoginStateBroad(): BroadcastReceiver() {

        public override fun onReceive(context: Context?, intent: Intent?) {
            updateInfo()
        }
    }

    public inner class PayStateBroad(): BroadcastReceiver() {

        /**
         * Refreshes from the server rather than from storage; getUserInfo then writes the reply
         * back to storage.
         */
        public override fun onReceive(context: Context?, intent: Intent?) {
            getUserInfo()
        }
    }
}
