package com.tellerel.flnews.user

import android.webkit.WebView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import apistub.UserApi
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonNull
import com.google.gson.JsonParser
import com.tellerel.flnews.*
import com.tellerel.flnews.activity.*
import com.tellerel.flnews.model.BaseData
import com.tellerel.flnews.net.*
import com.tellerel.flnews.utils.*
import okhttp3.Request
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Sign-in jobs from the app's start against the API stand-in; SMS codes are read from the stand-in's outbox. */
@RunWith(RobolectricTestRunner::class)
class SignInJobsTest {
    companion object {
        @BeforeClass @JvmStatic
        fun startApi() = ApiStandIn.start()
    }

    private val d = AppDriver()

    private fun type(id: String, text: String) = (d.find(id) as TextView).setText(text)
    private fun text(id: String) = (d.find(id) as TextView).text.toString()
    private fun toast() = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    /** A user's tap (ClickThrottle refuses taps within 1 s of wall time), then time for the answer. */
    private fun tap(id: String) {
        ClickThrottle::class.java.getDeclaredField("lastClickTime").run { isAccessible = true; setLong(null, 0L) }
        d.click(id); d.settle(1500)
    }

    /** From the start to the Mine tab's login row. */
    private fun openLogin(city: String = "") {
        // The tests expect the city stored here to come back as the user's addrArea without the
        // trailing 市.
        SPUtils.put(RuntimeEnvironment.getApplication(), "locationCityName", city)
        d.start(); d.settle(6000)
        (d.find("main_tabs") as TabLayout).getTabAt(6)!!.select()
        d.settle(1000)
        (d.find("main_pager") as ViewPager).computeScroll() // ends the page scroll that a device's drawing animates
        tap("login_view")
        assertTrue(d.current is LoginActivity)
    }

    private fun smsLogin(phone: String, city: String = "") {
        openLogin(city)
        // The code is requested before UserApi.code reads it.
        type("phone_edt", phone); tap("phone_code_bt")
        type("edit_code", UserApi.code(phone)); tap("login_btn")
    }

    /** The data of the stand-in's answer (JsonNull on failure). */
    private fun post(path: String, body: String): com.google.gson.JsonElement {
        var out: String? = null
        HttpManager.postJsonAsync("https://api.newsapp.example/sport-api/$path", body, object : ResultCallback<BaseData>() {
            // A failure becomes an empty object, so the returned data is JsonNull.
            override fun onError(request: Request, exception: Exception) { out = "{}" }
            override fun onResponse(response: BaseData) { out = response.data as String }
        })
        // Settles in 100 ms steps until a callback has set out, with no limit on the wait.
        while (out == null) d.settle(100)
        // A missing data field, as on a fail answer, also gives JsonNull.INSTANCE.
        return JsonParser.parseString(out).asJsonObject["data"] ?: JsonNull.INSTANCE
    }

    private fun pswLogin(phone: String, psw: String) =
        post("user/loginBypwd", """{"phoneNo":"$phone","psw":"${CryptoUtils.encrypt(psw)}"}""")

    @Test
    fun smsLoginStoresTheUserAndLetsGatedScreensThrough() {
        smsLogin("13800000011", "深圳市")
        assertTrue(d.current is MainAppActivity)
        assertEquals("用户0011", text("nickname"))
        // Asks for a fresh code for the same phone, then logs in by phone through post to read the
        // user that the first login stored.
        post("sms/getLoginCode", """{"phone":"13800000011"}""") // the stored user, through a second login
        val user = post("user/loginByPhone", """{"phoneNo":"13800000011","phoneCode":"${UserApi.code("13800000011")}"}""")
        assertEquals("深圳", user.asJsonObject["addrArea"].asString)
        // Logged in, the collection entry opens its own screen instead of login.
        tap("my_collect")
        assertTrue(d.current is MyCollectionActivity)
    }

    @Test
    fun loginScreenRefusesEmptyPhoneWrongCodeAndFailedThirdPartySignIn() {
        openLogin()
        // The code button starts disabled while the phone field is empty.
        assertFalse(d.find("phone_code_bt")!!.isEnabled)
        // Login with empty fields; only the toast after the wrong code below is checked.
        tap("login_btn")
        type("phone_edt", "13800000014"); tap("phone_code_bt")
        // Types a code sure to differ from the real one: 111111 when the real code is 000000, else
        // 000000.
        type("edit_code", if (UserApi.code("13800000014") == "000000") "111111" else "000000"); tap("login_btn")
        assertEquals("验证码错误", toast())
        // The third-party sign-in fails in the test run and leaves the user logged out on the
        // login screen.
        tap("wechat")
        assertEquals("授权失败", toast())
        assertTrue(d.current is LoginActivity)
        assertFalse(SportsApplication.isLoggedIn())
    }

    @Test
    fun termsPageOpensFromLogin() {
        openLogin()
        tap("user_agreement")
        assertTrue(d.current is UserTermsActivity)
        // lastLoadedUrl is the URL that the terms screen's WebView was asked to load.
        assertEquals("https://www.newsapp.example/news/privacy.html", shadowOf(d.current.findViewById<WebView>(R.id.web)).lastLoadedUrl)
    }

    @Test
    fun registerNewNumber() {
        openLogin("广州市")
        tap("go_register")
        assertEquals("注册", text("tv_title"))
        type("phone_edt", "13800000012"); tap("phone_code_register_bt")
        // The same password is used below to log in by password, which proves that registration
        // stored it.
        type("code_edt", UserApi.code("13800000012")); type("psw_edt", "abcdefgh"); tap("register_bt")
        assertTrue(d.current is MainAppActivity)
        assertEquals("用户0012", text("nickname"))
        assertEquals("广州", pswLogin("13800000012", "abcdefgh").asJsonObject["addrArea"].asString)
    }

    @Test
    fun resetPasswordThenLogInWithIt() {
        openLogin()
        // Opens the password login screen, then its forgot-password entry.
        tap("app_login"); tap("forget_psw")
        assertEquals("找回密码", text("tv_title"))
        type("phone_edt", "13900000001"); tap("phone_code_register_bt")
        // Reset uses the same field and button ids as registration; only the title differs.
        type("code_edt", UserApi.code("13900000001")); type("psw_edt", "newpass99"); tap("register_bt")
        assertEquals("密码修改成功", toast())
        assertTrue(d.current is AccountPswLoginActivity)
        // A password other than the new one is refused after the reset.
        type("phone_edt", "13900000001"); type("psw_edt", "12345678"); tap("login_btn")
        assertEquals("账号或密码错误", toast())
        type("psw_edt", "newpass99"); tap("login_btn")
        assertTrue(d.current is MainAppActivity)
        assertEquals("老用户", text("nickname"))
    }

    @Test
    fun setThenChangePasswordFromSettings() {
        smsLogin("13800000013")
        tap("mine_settings"); tap("set_psw")
        assertTrue(d.current is SetPswActivity)
        // A confirmation that does not match gives a toast and keeps the screen open.
        type("new_psw", "pass1234"); type("confirm_psw", "pass4321"); tap("save")
        assertEquals("两次输入的密码不一致", toast())
        type("confirm_psw", "pass1234"); tap("save")
        // Once a password is set, the settings row shows the change-password text and opens
        // ChangePswActivity instead of SetPswActivity.
        assertEquals("修改密码", text("set_psw"))
        tap("set_psw")
        assertTrue(d.current is ChangePswActivity)
        type("old_psw", "pass1234"); type("new_psw", "pass5678"); type("confirm_psw", "pass5678"); tap("save")
        // Saving the change returns to settings.
        assertTrue(d.current is SettingActivity)
        assertTrue(pswLogin("13800000013", "pass5678").isJsonObject)
    }
}
