package com.tellerel.flnews

import android.app.Application
import com.tellerel.flnews.jpush.initJPush
import com.tellerel.flnews.utils.SPUtils

/**
 * The manifest's application class: keeps the instance that the screens reach statically, and
 * whether a user is logged in.
 */
class SportsApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        // Set first, so code reached from initJPush can already use app.
        app = this
        // A user stored by an earlier run is still logged in.
        loggedIn = SPUtils.get(this, "user", "").toString().isNotEmpty()
        initJPush()
    }

    companion object {
        /**
         * Reading app before onCreate throws UninitializedPropertyAccessException.
         */
        lateinit var app: SportsApplication

        private var loggedIn = false

        /** Whether a user is logged in (the user itself is stored as JSON under SPUtils "user"). */
        @JvmStatic
        fun isLoggedIn() = loggedIn

        /** Set on login and registration. */
        @JvmStatic
        fun setLoggedIn(loggedIn: Boolean) {
            // Changes only the in-memory flag. The caller writes or removes the stored "user"
            // itself.
            this.loggedIn = loggedIn
        }

        /** True after a login through a third party (WeChat, QQ, ...); SPUtils "isThird" keeps the same. */
        @JvmStatic
        var isThirdLogin = false
    }
}
