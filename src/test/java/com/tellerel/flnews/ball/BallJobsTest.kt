/*
 * Robolectric tests of the 约球 tab: listing a city's games, switching city, joining and quitting,
 * the message board, publishing a game, deleting a message and the logged-out join. They run
 * against the API that ApiStandIn starts. ballTab presets the city 深圳 and, when given, a logged-in
 * user, starts the app and selects tab 5, 约球 in StartTest's order. Each test then taps through
 * screens and checks them, or asks the API for game names, message counts and join numbers.
 */
package com.tellerel.flnews.ball

import android.Manifest.permission.*
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.tellerel.flnews.*
import com.tellerel.flnews.ApiStandIn.api
import com.tellerel.flnews.activity.*
import com.tellerel.flnews.utils.ClickThrottle
import com.tellerel.flnews.utils.SPUtils
import org.junit.Assert.*
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment.getApplication
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1000dp") // the whole list and form on the screen
class BallJobsTest {
    companion object { @BeforeClass @JvmStatic fun api() = ApiStandIn.start() }
    private val d = AppDriver()

    /** The 约球 tab of a started app, logged in as [user] when given. */
    private fun ballTab(user: String? = null) {
        // Preset so the tab lists 深圳's games, the city that names() also asks the API about.
        SPUtils.put(getApplication(), "cityName", "深圳")
        if (user != null) { SPUtils.put(getApplication(), "user", """{"id":"$user"}"""); SportsApplication.setLoggedIn(true) }
        d.start(); d.settle(6000)
        (d.find("main_tabs") as TabLayout).getTabAt(5)!!.select(); d.settle(1000)
        repeat(2) { d.find("main_pager")!!.computeScroll() } // what drawing the screen runs: the pager's scroll
        d.settle(2000)
    }
    private fun tap(v: View?) { // a second apart, as ClickThrottle wants
        ClickThrottle::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(null, 0); v!!.performClick(); d.settle(2000) }
    private fun tap(id: String) = tap(d.find(id))
    private fun views(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: listOf())
    private fun texts(id: String, v: View? = d.find(id)) = views(v!!).mapNotNull { (it as? TextView)?.text?.toString() }
    private fun text(id: String) = (d.find(id) as TextView).text.toString()
    private fun withText(root: View?, t: String) = views(root!!).first { (it as? TextView)?.text == t }
    /**
     * Climbs from the text to the list's direct child, the row, and taps it.
     */
    private fun row(list: String, t: String) = d.find(list).let { rv -> tap(generateSequence(withText(rv, t)) { it.parent as View }.first { it.parent === rv }) }
    private fun type(id: String, t: String) = (d.find(id) as EditText).setText(t)
    private fun dialog() = ShadowDialog.getLatestDialog().window!!.decorView
    /**
     * Up to 50 game names in 深圳 in the API's order; the publish test expects a new game first.
     */
    private fun names() = api("act/queryByPages", """{"cityName":"深圳","pageSize":50}""")["data"].asJsonArray.map { it.asJsonObject["name"].asString }
    /**
     * The user's message count, which a join raises for the game's organiser.
     */
    private fun messages(user: String) = api("act/queryMsgByPages", """{"loginUserId":"$user"}""")["count"].asInt

    @Test fun listsTheGamesOfTheCity() {
        ballTab()
        // 深圳's games show with their join counts and states; 工体野球, listed under 北京 in the next
        // test, must not.
        assertTrue(texts("recyclerView").let { it.containsAll(listOf("周末篮球约战", "2/6", "报名中", "五人制足球", "已报满", "已结束")) && "工体野球" !in it })
    }

    @Test fun pickingACityListsItsGames() {
        ballTab()
        tap("location_layout")
        // The city picker is the fragment tagged CityPicker, and 北京 is tapped inside its view.
        tap(withText((d.current as FragmentActivity).supportFragmentManager.findFragmentByTag("CityPicker")!!.requireView(), "北京"))
        assertEquals("北京", text("location_city"))
        assertTrue(texts("recyclerView").let { it.containsAll(listOf("工体野球", "乒乓球交流赛")) && "周末篮球约战" !in it })
    }

    @Test fun openJoinQuitAndSeeThePlace() {
        ballTab("u05")
        row("recyclerView", "羽毛球双打")
        // The join-percentage text, the button label and the number of joined users, in one
        // string.
        val state = { "${text("join_percent")} ${text("join_tv")} ${(d.find("join_recyclerView") as RecyclerView).adapter!!.itemCount}" }
        // u05 has not joined: 1 of 4 places are taken and the button offers 加入.
        assertEquals("报名用户：1/4 加入 1", state())
        val organiser = messages("u02")
        tap("state_button_layout")
        assertEquals("报名用户：2/4 退出 2", state())
        // The join adds one message for u02, the organiser.
        assertEquals(organiser + 1, messages("u02"))
        tap("state_button_layout")
        assertEquals("报名用户：1/4 加入 1", state())
        // Granted before the map screen opens.
        shadowOf(getApplication()).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, ACCESS_FINE_LOCATION)
        tap("amap_layout")
        assertEquals("羽毛球双打 深圳大学体育馆", text("game_title") + " " + text("game_address"))
    }

    @Test fun postAndReplyOnTheBoard() {
        ballTab(ApiStandIn.smsUser("13800003302"))
        row("recyclerView", "周末篮球约战")
        tap("send_message")
        views(dialog()).filterIsInstance<EditText>()[0].setText("算我一个"); tap(withText(dialog(), "发送"))
        assertTrue(texts("recyclerview").let { it.indexOf("算我一个") in 0 until it.indexOf("几点集合？") }) // newest first
        val rv = d.find("recyclerview")
        // The new post's row names its author, the SMS user whose phone ends in 3302.
        assertTrue(texts("", generateSequence(withText(rv, "算我一个")) { it.parent as View }.first { it.parent === rv }).contains("用户3302"))
        // 1回复 is the reply count under an older post; tapping it opens a sheet with that reply.
        tap(withText(d.find("recyclerview"), "1回复"))
        assertTrue(texts("", dialog()).containsAll(listOf("1条回复", "六点五十门口见")))
    }

    @Test fun publishAGameOnceEveryFieldIsFilled() {
        ballTab("u05")
        val count = names().size
        tap("to_public")
        for (id in listOf("game_start_time_layout", "game_end_time_layout", "game_register_end_time_layout")) {
            tap(id) // a year on, so that registration is open
            // changeValueByOne is private, so reflection steps the first picker of each dialog up
            // by one.
            NumberPicker::class.java.getDeclaredMethod("changeValueByOne", Boolean::class.java).apply { isAccessible = true }
                .invoke(views(dialog()).first { it is NumberPicker }, true)
            tap(withText(dialog(), "确定"))
        }
        tap("game_address_layout")
        // The search runs on the keyboard's search action.
        type("search_edt", "体育"); (d.find("search_edt") as EditText).onEditorAction(EditorInfo.IME_ACTION_SEARCH); d.settle(1000)
        row("address_recyclerview", "福田体育公园")
        tap("game_cost_layout"); type("change_et", "25"); tap("save")
        // One plus gives the game that is later listed as 0/3.
        tap("plus"); type("game_description", "双打")
        tap("submit") // no name yet
        // Without a name, the form stays open and the server's game count is unchanged.
        assertTrue(d.current is PublishGameBallActivity)
        assertEquals(count, names().size)
        tap("game_name_layout"); type("change_et", "周五羽毛球"); tap("save")
        tap("submit")
        assertTrue(d.current is MainAppActivity)
        // Back on the main screen, the list shows the new game, its place, 0/3 and 报名中.
        assertTrue(texts("recyclerView").containsAll(listOf("周五羽毛球", "福田体育公园", "0/3", "报名中")))
        assertEquals("周五羽毛球", names()[0])
    }

    @Test fun deleteAMessage() {
        ballTab("u01")
        tap("look_message")
        val before = messages("u01")
        tap((d.find("recyclerView") as RecyclerView).findViewHolderForAdapterPosition(0)!!.itemView.findViewById(R.id.btnDelete))
        assertEquals(before - 1, messages("u01"))
        // Both the server's count and the list lose one.
        assertEquals(before - 1, (d.find("recyclerView") as RecyclerView).adapter!!.itemCount)
    }

    @Test fun aLoggedOutJoinOpensLogin() {
        ballTab()
        row("recyclerView", "羽毛球双打")
        tap("state_button_layout")
        assertTrue(d.current is LoginActivity)
        // On the server, the game still has one joined user.
        assertEquals(1, api("act/queryByActProject", """{"projectId":"g02"}""")["data"].asJsonObject["joinsNumbers"].asInt)
    }
}
