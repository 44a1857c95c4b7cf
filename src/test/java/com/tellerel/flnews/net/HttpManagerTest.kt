package com.tellerel.flnews.net

import android.os.Looper.getMainLooper
import com.google.gson.JsonParser
import com.tellerel.flnews.ApiStandIn
import com.tellerel.flnews.model.BaseData
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.IOException

/** HttpManager's rules, against the API stand-in: what reaches the callback for each kind of answer. */
@RunWith(RobolectricTestRunner::class)
class HttpManagerTest {
    companion object {
        @BeforeClass @JvmStatic
        fun startApi() = ApiStandIn.start()
    }

    /** Posts [body] and runs the main looper until the callback has the result. */
    private fun post(url: String, body: String): Any {
        // Set by either callback; once it is non-null, the wait ends.
        var result: Any? = null
        HttpManager.postJsonAsync(url, body, object : ResultCallback<BaseData>() {
            override fun onError(request: Request, exception: Exception) { result = exception }
            override fun onResponse(response: BaseData) { result = response }
        })
        // At most 200 rounds of idling the main looper plus 25 ms sleeps, about 5 s, before the
        // test fails with the url.
        for (i in 0 until 200) {
            shadowOf(getMainLooper()).idle()
            if (result != null) break
            Thread.sleep(25)
        }
        return result ?: throw AssertionError("no answer from $url")
    }

    @Test
    fun jsonAnswerComesWithItsBody() {
        val columns = post("https://api.sports.example/sport-api/column/getColumn", "0") as BaseData
        assertEquals(200, columns.code)
        assertTrue((columns.data as String).contains("\"pageType\":4"))
        val page = post("https://api.sportnews.example/sport-api/news/selectNewsPage",
            """{"columnId":"basketball","pageSize":15,"pageNo":2,"userId":""}""") as BaseData
        val json = JsonParser.parseString(page.data as String).asJsonObject
        // Page 2 at 15 per page starts at (2-1)*15 = 15, so 5 rows left means the column has 20
        // news, and b16 is the first of those rows.
        assertEquals(5, json["data"].asJsonArray.size())
        assertEquals("b16", json["data"].asJsonArray[0].asJsonObject["id"].asString)
    }

    @Test
    fun otherCodeComesWithEmptyData() {
        val answer = post("https://api.newsapp.example/sport-api/no/suchPath", "{}") as BaseData
        assertEquals(404, answer.code)
        assertEquals("", answer.data)
    }

    @Test
    fun bodyThatIsNoJsonIsAnError() {
        // the fixed-IP page of the code, an HTML page: CustomDns sends it to the stand-in's plain HTTP port
        assertTrue(post("http://203.0.113.10/sport-api/news.html?id=r01", "") is IOException)
    }
}
