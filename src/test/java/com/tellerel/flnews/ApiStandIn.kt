package com.tellerel.flnews

import apistub.ApiServer
import apistub.UserApi
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.tellerel.flnews.net.HttpManager
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.RequestBody

/**
 * Starts the API stand-in (stubs/api) once per test JVM. Call it from @BeforeClass: the stand-in's TLS must be
 * set up before Robolectric makes Conscrypt the first security provider. The app's hosts reach it through
 * CustomDns (flnews.dns, given in surefire's argLine, set here when missing).
 */
object ApiStandIn {
    fun start() {
        if (System.getProperty("flnews.api.running") != null) return
        System.getProperties()["flnews.api.server"] = ApiServer.start()
        System.setProperty("flnews.api.running", "true")
        if (System.getProperty("flnews.dns").isNullOrEmpty()) System.setProperty("flnews.dns", "127.0.0.1")
    }

    /** The stand-in's reservations ("user|liveId"): a test gives a user more than the not-started lives it can reserve. */
    @Suppress("UNCHECKED_CAST")
    fun reserves() = System.getProperties()["flnews.api.server"]!!.let { s -> s.javaClass.getDeclaredField("reserves").apply { isAccessible = true }.get(s) as MutableSet<String> }

    /** A new user signed in by SMS (nickname 用户 and the phone's last four digits): its id. */
    fun smsUser(phone: String): String {
        api("sms/getLoginCode", """{"phone":"$phone"}""")
        return api("user/loginByPhone", """{"phoneNo":"$phone","phoneCode":"${UserApi.code(phone)}"}""")["data"].asJsonObject["id"].asString
    }

    /** The stand-in's JSON answer to a POST of [body] to [path] (below /sport-api/). */
    fun api(path: String, body: String): JsonObject = JsonParser.parseString(HttpManager.client.newCall(Request.Builder()
        .url("https://api.sportsapp.example/sport-api/$path").post(RequestBody.create(MediaType.parse("application/json"), body)).build())
        .execute().body()!!.string()).asJsonObject
}
