package com.tellerel.flnews

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.tellerel.flnews.net.HttpManager
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * Drives the app as a user would under Robolectric: starts the launcher intent, runs the main
 * looper while following every activity the app starts and dropping the ones it finishes.
 */
class AppDriver {
    private val stack = ArrayList<ActivityController<out Activity>>()

    val current: Activity get() = stack.last().get()

    fun start(): Activity {
        val app = RuntimeEnvironment.getApplication()
        open(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        return current
    }

    /** Runs the main looper for [millis] of app time (and lets network threads answer). */
    fun settle(millis: Long = 500): Activity {
        var left = millis
        do {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
            awaitCalls()
            follow()
            left -= 100
        } while (left > 0)
        return current
    }

    /** Lets the app's HTTP calls in flight answer (at most 3 s), however slow the machine: their callbacks run on the next step. */
    private fun awaitCalls() {
        val until = System.currentTimeMillis() + 3000
        do Thread.sleep(20) while (HttpManager.client.dispatcher().runningCallsCount() > 0 && System.currentTimeMillis() < until)
    }

    /** Presses Back and closes what it finishes at once, before the app's queued work runs. */
    fun back() {
        current.onBackPressed()
        follow()
    }

    /**
     * Runs the app's queued work a task at a time until [asked] holds (a request is out and not yet answered), then
     * leaves with Back and lets the answer come after the screen is gone.
     */
    fun leaveOnceAsked(asked: () -> Boolean = { true }) {
        val looper = shadowOf(Looper.getMainLooper())
        var tasks = 20000
        while (!asked() && tasks-- > 0) {
            if (looper.isIdle) Thread.sleep(5) // nothing due now: let the network answer
            looper.runOneTask() // the next task, at its time: an answer can't run in the step that asks
        }
        if (!asked()) throw AssertionError("the screen never asked")
        back()
        Thread.sleep(1000)
        looper.idle()
    }

    /** Whether a page of this class is refreshing: it has asked for its list and has no answer yet. */
    fun refreshing(page: Class<out Fragment>): Boolean {
        fun all(fm: FragmentManager): List<Fragment> = fm.fragments.flatMap { listOf(it) + all(it.childFragmentManager) }
        return all((current as FragmentActivity).supportFragmentManager)
            .any { page.isInstance(it) && it.view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.state == RefreshState.Refreshing }
    }

    fun click(idName: String): Activity {
        val view = find(idName) ?: throw AssertionError("no view $idName in ${current.javaClass.simpleName}")
        view.performClick()
        return settle()
    }

    /** The view with this id that is on the screen (several tabs and pages may hold the same id). */
    fun find(idName: String): View? {
        val id = current.resources.getIdentifier(idName, "id", current.packageName)
        if (id == 0) return null
        fun walk(v: View): View? {
            if (!v.isShown || !v.getGlobalVisibleRect(android.graphics.Rect())) return null
            if (v.id == id) return v
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))?.let { return it }
            return null
        }
        return walk(current.window.decorView)
    }

    /** The visible views of the current screen, one line each: class, id and text. */
    fun describe(): String {
        val out = StringBuilder("activity: ${current.javaClass.name}\n")
        fun walk(v: View, depth: Int) {
            // Views off the screen (other pager pages, scrolled-out rows) are not shown to a user.
            if (!v.isShown || !v.getGlobalVisibleRect(android.graphics.Rect())) return
            val id = if (v.id > 0) runCatching { v.resources.getResourceEntryName(v.id) }.getOrNull() else null
            val text = (v as? TextView)?.text?.toString()?.takeIf { it.isNotEmpty() }
            if (id != null || text != null) {
                out.append("  ".repeat(depth)).append(v.javaClass.simpleName)
                id?.let { out.append(" #").append(it) }
                text?.let { out.append(" \"").append(it.replace("\n", " ")).append('"') }
                out.append('\n')
            }
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i), depth + 1)
        }
        walk(current.window.decorView, 0)
        return out.toString()
    }

    private fun open(intent: Intent) {
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        stack.lastOrNull()?.pause()
        stack.add(Robolectric.buildActivity(cls, intent).setup())
    }

    private fun follow() {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        while (true) {
            val next = app.nextStartedActivity ?: break
            if (next.component != null) open(next)
        }
        val finished = stack.filter { it.get().isFinishing }
        if (finished.isNotEmpty()) {
            stack.removeAll(finished)
            finished.forEach { it.pause().stop().destroy() }
            stack.lastOrNull()?.resume()
        }
    }
}
