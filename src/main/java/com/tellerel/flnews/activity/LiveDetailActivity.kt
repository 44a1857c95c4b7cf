/*
 * Shows one live broadcast with its chat room: it builds a LiveBean from the "liveBean" intent
 * extra, or fetches it first when opened from a link that carries only an id. It then sets up the
 * video player or cover image for the live state and wires the reservation button. After that it
 * joins the chat room and, once entry succeeds, adds the chat and anchor tabs. Reservation changes
 * update the icon, notify the list row that opened the screen and send a broadcast. Chat room
 * status and kick-out observers are registered before entry and removed in onDestroy, which also
 * leaves the room.
 */
package com.tellerel.flnews.activity

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.google.gson.JsonObject
import cn.jzvd.Jzvd
import cn.jzvd.JzvdStd
import com.blankj.utilcode.util.ToastUtils
import com.tellerel.flnews.R
import com.tellerel.flnews.SportsApplication
import com.tellerel.flnews.fragment.AnchorFragment
import com.tellerel.flnews.jpush.sendMyLiveBookFragmentBroadCast
import com.tellerel.flnews.video.player.LivePlayer
import com.tellerel.flnews.model.BaseData
import com.tellerel.flnews.model.CommonConfig
import com.tellerel.flnews.model.LiveBean
import com.tellerel.flnews.model.RequestAddReserve
import com.tellerel.flnews.model.ResponseDataBean
import com.tellerel.flnews.model.UserBean
import com.tellerel.flnews.net.ApiPaths
import com.tellerel.flnews.net.HttpManager
import com.tellerel.flnews.net.ResultCallback
import com.tellerel.flnews.net.UrlConstants
import com.tellerel.flnews.utils.ImageLoader
import com.tellerel.flnews.utils.SPUtils
import com.tellerel.flnews.utils.logE
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nim.uikit.business.chatroom.fragment.ChatRoomMessageFragment
import com.netease.nim.uikit.common.activity.UI
import com.netease.nim.uikit.common.ui.dialog.DialogMaker
import com.netease.nimlib.sdk.AbortableFuture
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.StatusCode
import com.netease.nimlib.sdk.chatroom.ChatRoomService
import com.netease.nimlib.sdk.chatroom.ChatRoomServiceObserver
import com.netease.nimlib.sdk.chatroom.model.ChatRoomInfo
import com.netease.nimlib.sdk.chatroom.model.ChatRoomKickOutEvent
import com.netease.nimlib.sdk.chatroom.model.ChatRoomStatusChangeData
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomData
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomResultData
import okhttp3.Request

@Suppress("PrivatePropertyName")
class LiveDetailActivity : UI() {

    /**
     * Lazy, so it is first read in enterRoom; on the link path fetchLiveDetail has already put
     * ROOM_ID into the intent by then.
     */
    private val roomId by lazy { intent.getStringExtra("ROOM_ID") }
    /**
     * Lazy so the fallback sees liveBean after it is set: with no "liveUrl" extra it takes the
     * first pull URL of the bean, or null if there is none.
     */
    private val liveUrl by lazy { intent.getStringExtra("liveUrl") ?: liveBean?.pullUrl?.content?.firstOrNull()?.url }
    /**
     * Lazy for the same reason: it is first read in initLive, after liveBean is assigned, so the
     * default is the bean's status value, or 0 when that is missing.
     */
    private val liveState by lazy { intent.getIntExtra("liveState", liveBean?.liveStatus?.value ?: 0) }
    private val DEFAULT_URL = "http://player.alicdn.com/video/aliyunmedia.mp4"

    /**
     * Set in onCreate or fetchLiveDetail before initLive runs; every later step reads it.
     */
    private var liveBean: LiveBean? = null
    /** The row that opened this screen, taken from the shared slot as the screen is made; told of each change here. */
    private val rowListener = stateListener.also { stateListener = null }
    private var scrollState: Int = 0

    /**
     * Null until enterRoom succeeds; exposed through getRoomInfo.
     */
    private var roomInfo: ChatRoomInfo? = null
    /**
     * Lets the UNLOGIN status toast the enter error code only after the room was entered once.
     */
    private var hasEnterSuccess: Boolean = false
    /**
     * Found by id in the layout; initMessageFragment keeps retrying until it exists.
     */
    private var messageFragment: ChatRoomMessageFragment? = null
    /**
     * Holds the pending enter call so the progress dialog's cancel can abort it; onLoginDone
     * clears it once the call has finished.
     */
    private var enterRequest: AbortableFuture<EnterChatRoomResultData>? = null

    /**
     * Returns null before entry succeeds, so callers must handle null.
     */
    fun getRoomInfo(): ChatRoomInfo? {
        return roomInfo
    }

    private fun enterRoomSingle2() {

    }

    private fun initChatRoomFragment() {
        // The 主播 tab beside the chat: the anchor's replays and the other lives on now
        supportFragmentManager.beginTransaction().add(R.id.anchor_layout, AnchorFragment().apply {
            // Hands the whole bean to the anchor fragment as JSON under the same "liveBean" key
            // that this screen reads.
            arguments = Bundle().apply { putString("liveBean", Gson().toJson(liveBean)) }
        }).commit()
        // Two panes share the area below the player, and the selected tab decides which one is
        // visible.
        findViewById<TabLayout>(R.id.live_tabs).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // Tab 1 shows the anchor pane and hides the chat view; any other tab does the
                // reverse.
                findViewById<View>(R.id.anchor_layout).visibility = if (tab.position == 1) View.VISIBLE else View.GONE
                messageFragment?.view?.visibility = if (tab.position == 1) View.GONE else View.VISIBLE
            }
            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
    }

    /**
     * Called right after entry succeeds; it passes roomId to the message fragment so the fragment
     * can show that room's messages.
     */
    private fun initMessageFragment() {
        messageFragment = supportFragmentManager.findFragmentById(R.id.chat_room_message_fragment) as ChatRoomMessageFragment?
        if (messageFragment != null) {
            messageFragment?.init(roomId)
        } else {
            // If the fragment cannot be found yet, it tries again every 50 ms until
            // findFragmentById returns it.
            handler.postDelayed(object : Runnable {
                override fun run() {
                    initMessageFragment()
                }
            }, 50)
        }
    }

    /**
     * Exits the room through the chat SDK, then tells the UI kit and finishes the screen via
     * onExitedChatRoom.
     */
    private fun logoutChatRoom() {
        NIMClient.getService(ChatRoomService::class.java).exitChatRoom(roomId)
        onExitedChatRoom()
    }

    /**
     * Shared by every outcome of the enter call: it drops the pending request and hides the
     * progress dialog.
     */
    private fun onLoginDone() {
        enterRequest = null
        DialogMaker.dismissProgressDialog()
    }

    /**
     * 注册 中chatRoom room 状态改变 Observer
     */
    private fun registerObservers(register: Boolean) {
        // The same flag adds or removes both observers, so call it with true before entering and
        // with false on destroy.
        NIMClient.getService(ChatRoomServiceObserver::class.java).observeOnlineStatus(onlineStatus, register)
        NIMClient.getService(ChatRoomServiceObserver::class.java).observeKickOutEvent(kickOutObserver, register)
    }

    /**
     * 处理 中chatRoom room 状态改变causes
     */
    private val onlineStatus = Observer<ChatRoomStatusChangeData> { statusCode ->
        if (statusCode.roomId != roomId) return@Observer
        // Only events for this screen's room get here; each status either updates the loading text
        // or shows a toast.
        val status = statusCode.status
        if (status == StatusCode.CONNECTING) {
            DialogMaker.updateLoadingMessage("连接中...")
        } else if (status == StatusCode.LOGINING) {
            DialogMaker.updateLoadingMessage("登录中...")
        } else if (status == StatusCode.LOGINED) {
        } else if (status == StatusCode.UNLOGIN) {
            // UNLOGIN before a first successful entry is left silent, because the enter callback
            // handles that failure.
            if (hasEnterSuccess) {
                val errorCode = NIMClient.getService(ChatRoomService::class.java).getEnterErrorCode(roomId)
                ToastUtils.showShort("getEnterErrorCode=$errorCode")
            }
        } else if (status == StatusCode.NET_BROKEN) {
            ToastUtils.showShort("当前网络不可用")
        }
    }

    /**
     * 被踢事件
     */
    private val kickOutObserver = Observer<ChatRoomKickOutEvent> {
        // It reacts to any kick-out event it receives, whatever the room, by leaving and
        // finishing.
        onExitedChatRoom()
    }

    override fun onBackPressed() {
        // 如果处于竖屏，点击返回正常处理
        if (Jzvd.backPress()) {
            return
        }
        super.onBackPressed()
    }

    /**
     * Two entry paths: a normal start carries the bean JSON, and a link start carries only an id
     * in the URI query.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.live_detail_layout)
        val jsonString = intent.getStringExtra("liveBean")
        // Opened from a livesports://liveDetail link (a push): only the id is known, so the live is fetched first.
        val linkId = intent.data?.getQueryParameter("id")
        // The early return leaves the screen empty until fetchLiveDetail gets the bean and calls
        // initLive.
        if (jsonString == null && linkId != null) return fetchLiveDetail(linkId)
        // If a link without an id also has no bean JSON, this parses null.
        liveBean = CommonConfig.fromJson(jsonString, LiveBean::class.java)
        initLive()
    }

    /**
     * Runs once the bean is known: player or cover first, then the reserve click, then observers,
     * then room entry.
     */
    private fun initLive() {

        // A liveState outside 0..3 sets up no player or cover; without the extra it is the bean's status.
        when(liveState){
            0 -> initPlayer(0)
            1 -> initPlayer(1)
            2 -> initPlayer(2)
            3 -> initPlayer(3)
        }

        // Example: isReserve null goes to add, true goes to delete and false goes to add; both
        // paths rely on liveBean.id being non-null.
        findViewById<ImageView>(R.id.live_state).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                if(liveBean?.isReserve !=null){
                    liveBean?.isReserve?.let {
                        if (it){
                            delLiveReserve()
                        }else{
                            addLiveReserve()
                        }
                    }
                }else{
                    addLiveReserve()
                }
            }
        })

        // Registered before enterRoom so status updates during entry can update the loading
        // dialog.
        registerObservers(true)
        enterRoom()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters before leaving so the kick-out and status observers no longer call into this
        // finished screen.
        registerObservers(false)
        logoutChatRoom()
    }

    /**
     * Playback stops and is released each time the screen leaves the foreground.
     */
    override fun onPause() {
        super.onPause()
        Jzvd.releaseAllVideos()
    }

    /**
     * Takes the live state already checked against 0..3 in initLive; each branch shows either the
     * cover image with the state button or the player.
     */
    private fun initPlayer(state: Int){
        when(state){
            // State 0 hides the player, shows the cover with a placeholder and a fallback image,
            // and sets the reserve icon.
            0 -> {
                findViewById<FrameLayout>(R.id.jzvdStd).visibility = View.GONE
                ImageLoader.with(findViewById<ImageView>(R.id.backImg))
                    .asBitmap()
                    .load(liveBean?.coverImg)
                    .placeholder(R.mipmap.default_big_icon)
                    .error(R.mipmap.default_big_icon)
                    .into(findViewById<ImageView>(R.id.backImg))
                // A null isReserve shows as not reserved. The icon reflects
                // the current reservation.
                findViewById<ImageView>(R.id.live_state).setImageResource(if(liveBean?.isReserve == true)R.mipmap.yiyuyue else R.mipmap.yuyue)
            }
            // State 1 hides the cover and the button, then plays liveUrl in the LivePlayer view.
            1 ->{
                findViewById<ImageView>(R.id.backImg).visibility = View.GONE
                findViewById<ImageView>(R.id.live_state).visibility = View.GONE

                Jzvd.releaseAllVideos()
                // Turned off so the live stream does not resume from a saved position.
                Jzvd.SAVE_PROGRESS = false
                // The 0 passed here is the player's screen mode; liveUrl may be null when neither
                // the extra nor the bean has a URL.
                findViewById<JzvdStd>(R.id.jzvdStd).setUp(liveUrl, liveBean?.title,
                    0, LivePlayer :: class.java)
                ImageLoader.with(findViewById<JzvdStd>(R.id.jzvdStd).posterImageView)
                    .load(liveBean?.coverImg)
                    .into(findViewById<JzvdStd>(R.id.jzvdStd).posterImageView)
                findViewById<JzvdStd>(R.id.jzvdStd).startVideo()

            }
            // State 2 shows the cover with the finished icon and disables the button, so taps no
            // longer reach the reserve calls.
            2 ->{
                findViewById<FrameLayout>(R.id.jzvdStd).visibility = View.GONE
                ImageLoader.with(findViewById<ImageView>(R.id.backImg))
                    .asBitmap()
                    .load(liveBean?.coverImg)
                    .placeholder(R.mipmap.default_big_icon)
                    .error(R.mipmap.default_big_icon)
                    .into(findViewById<ImageView>(R.id.backImg))
                findViewById<ImageView>(R.id.live_state).setImageResource(R.mipmap.live_finish)
                findViewById<ImageView>(R.id.live_state).isEnabled = false
            }
            // State 3 plays a recording in the standard player instead of the live stream.
            3 ->{
                findViewById<ImageView>(R.id.backImg).visibility = View.GONE
                findViewById<ImageView>(R.id.live_state).visibility = View.GONE

                Jzvd.releaseAllVideos()
                // Uses the second playback entry, so playbackUrl must be non-null and hold at
                // least two entries here.
                findViewById<JzvdStd>(R.id.jzvdStd).setUp(liveBean!!.playbackUrl!!.content[1].url,
                    liveBean?.title, 0)
                ImageLoader.with(findViewById<JzvdStd>(R.id.jzvdStd).posterImageView)
                    .load(liveBean?.coverImg)
                    .into(findViewById<JzvdStd>(R.id.jzvdStd).posterImageView)
                findViewById<JzvdStd>(R.id.jzvdStd).startVideo()
            }
        }
    }

    /**
     * Carries a listener from the list row to the next screen it starts, because an Intent cannot
     * carry a listener object.
     */
    companion object {
        /** Set by a list row right after it starts this screen; the new screen takes it (rowListener). */
        private var stateListener: com.tellerel.flnews.activity.listener.LiveListener? = null

        /**
         * Must be called before the new screen is built, since rowListener reads the slot once at
         * construction.
         */
        @JvmStatic
        fun setStateRefreshListener(listener: com.tellerel.flnews.activity.listener.LiveListener) {
            stateListener = listener
        }
    }

    /** The linked live with the user's reservation, handed on as a list row hands it (ROOM_ID, liveBean). */
    private fun fetchLiveDetail(id: String) {
        // With no stored user Gson yields null, so the request goes out with an empty user id.
        val user = Gson().fromJson(SPUtils.get(this, "user", "").toString(), UserBean::class.java)
        val json = Gson().toJson(RequestAddReserve(id, user?.id ?: ""))
        HttpManager.postJsonAsync(UrlConstants.API_BASE_URL + ApiPaths.LIVE_SELECT_DETAIL, json, object : ResultCallback<BaseData>() {
            override fun onError(request: Request, exception: Exception) {
                exception.logE()
            }

            override fun onResponse(response: BaseData) {
                // Drops the reply if the screen closed while the request was in flight.
                if (isFinishing || isDestroyed) return
                if (response.code != 200) return ToastUtils.showShort("${response.code}")
                // The body is a JSON string whose "data" member holds the live; a missing or null
                // member shows the server's "msg" instead.
                val responseDataBean = Gson().fromJson(response.data as String, JsonObject::class.java)
                val data = responseDataBean.get("data")
                if (data == null || data.isJsonNull) return ToastUtils.showShort("${responseDataBean.get("msg")?.asString}")
                liveBean = Gson().fromJson(data, LiveBean::class.java)
                // Writing the extras makes the lazy roomId and later readers behave as if a list
                // row had opened the screen.
                intent.putExtra("ROOM_ID", liveBean?.roomId)
                intent.putExtra("liveBean", liveBean?.toJson())
                initLive()
            }
        })
    }

    /**
     * Reserves this live, with the user id when logged in and an empty id otherwise.
     */
    private fun addLiveReserve(){
        var requestAddReserve:RequestAddReserve
        if(SportsApplication.isLoggedIn()){
            val user =
                Gson().fromJson(SPUtils.get(this,"user","").toString(),
                    UserBean::class.java)
            // The user JSON is parsed only after the login check, so user is expected to be
            // non-null here.
            requestAddReserve = RequestAddReserve(liveBean?.id!!, user.id)
        }else{
            requestAddReserve = RequestAddReserve(liveBean?.id!!, "")
        }

        val json = Gson().toJson(requestAddReserve)
        // The reply is handled in three cases: a non-200 code, a body whose ok is false, or
        // success.
        HttpManager.postJsonAsync("https://api.sportsnews.example/sport-api/live/addLiveReserve", json, object : ResultCallback<BaseData>(){
            override fun onError(request: Request, exception: Exception) {
                exception.logE()
            }

            override fun onResponse(response: BaseData) {
                response.data.logE()
                // Example: code 200 with ok=false toasts the server msg; code 500 toasts "500";
                // neither case changes state.
                if(response.code ==200){
                    val responseDataBean = Gson().fromJson(response.data as String,ResponseDataBean::class.java)
                    if (responseDataBean.ok){
                        liveBean?.isReserve = true
                        findViewById<ImageView>(R.id.live_state).setImageResource(R.mipmap.yiyuyue)
                        // On success it updates the local flag, the icon, the opening row and
                        // other reservation lists, in that order.
                        liveBean?.let { rowListener?.onLiveSelected(it) }
                        sendMyLiveBookFragmentBroadCast()
                    }else {
                        ToastUtils.showShort("${responseDataBean.msg}")
                    }
                }else{
                    ToastUtils.showShort("${response.code}")
                }
            }

        })
    }

    /**
     * Mirror of addLiveReserve, but it cancels the reservation and sets isReserve back to false.
     */
    private fun delLiveReserve(){
        var requestAddReserve:RequestAddReserve
        if(SportsApplication.isLoggedIn()){
            val user =
                Gson().fromJson(SPUtils.get(this,"user","").toString(),
                    UserBean::class.java)
            requestAddReserve = RequestAddReserve(liveBean?.id!!, user.id)
        }else{
            requestAddReserve = RequestAddReserve(liveBean?.id!!, "")
        }
        val json = Gson().toJson(requestAddReserve)
        HttpManager.postJsonAsync("https://api.sportsnews.example/sport-api/live/delLiveReserve", json, object : ResultCallback<BaseData>(){
            override fun onError(request: Request, exception: Exception) {
                exception.logE()
            }

            override fun onResponse(response: BaseData) {
                response.data.logE()
                // Same three outcomes as addLiveReserve; only success changes the flag, the icon
                // and the listeners.
                if(response.code ==200){
                    val responseDataBean = Gson().fromJson(response.data as String,ResponseDataBean::class.java)
                    if (responseDataBean.ok){
                        liveBean?.isReserve = false
                        findViewById<ImageView>(R.id.live_state).setImageResource(R.mipmap.yuyue)
                        liveBean?.let { rowListener?.onLiveSelected(it) }
                        sendMyLiveBookFragmentBroadCast()
                    }else {
                        ToastUtils.showShort("${responseDataBean.msg}")
                    }
                }else{
                    ToastUtils.showShort("${response.code}")
                }
            }

        })
    }

    /**
     * Shows a cancelable progress dialog, then asks the chat SDK to join roomId with the stored
     * user's nick and avatar.
     */
    private fun enterRoom() {
        DialogMaker.showProgressDialog(this, null, "", true,
                DialogInterface.OnCancelListener {
                    // A cancel after the call has finished finds enterRequest null and does
                    // nothing; a cancel while it is pending aborts it and closes the screen.
                    if (enterRequest != null) {
                        enterRequest?.abort()
                        onLoginDone()
                        finish()
                    }
                }).setCanceledOnTouchOutside(false)
        // Cleared before each attempt so UNLOGIN toasts stay quiet until this entry succeeds.
        hasEnterSuccess = false
        // 创建用于进入聊天室的对象，传入roomId
        val data = EnterChatRoomData(roomId)
        // Without a stored "user" JSON (logged out) Gson returns null, and the room is entered with
        // no nick or avatar.
        val user = Gson().fromJson(SPUtils.get(this,"user","").toString(), UserBean::class.java)
        data.setNick(user?.nickname)
        data.setAvatar(user?.headImage)

        // The returned future is kept so the dialog can abort it; the callback below settles it.
        enterRequest = NIMClient.getService(ChatRoomService::class.java).enterChatRoomEx(data, 1)
        enterRequest?.setCallback(object : RequestCallback<EnterChatRoomResultData> {
            override fun onSuccess(param: EnterChatRoomResultData) {
                onLoginDone()
                roomInfo = param.roomInfo
                // The UI kit is told about the room before the message fragment is started with
                // the room id.
                NimUIKit.enterChatRoomSuccess(param, false)

                // The tabs and anchor pane are built only after entry, so a failed entry never
                // shows them.
                initChatRoomFragment()
                initMessageFragment()

                // Set last, so UNLOGIN toasts start only after the panes are set up.
                hasEnterSuccess = true
            }

            // Failure and exception end the same way: the dialog closes and the screen finishes.
            override fun onFailed(code: Int) {
                onLoginDone()
                finish()
            }

            override fun onException(exception: Throwable) {
                onLoginDone()
                finish()
            }
        })
    }

    /**
     * Public and shared by logout and kick-out: it tells the UI kit the room was left, then
     * finishes the screen.
     */
    fun onExitedChatRoom() {
        NimUIKit.exitedChatRoom(roomId)
        finish()
    }
}
