/*
 * Base activity that sets up the status bar whenever a layout resource is set. It also caps the
 * system font scale on every resource fetch, reports pause and resume to the Umeng analytics
 * agent, and caches findViewById results by id. On API 23 and above it uses the platform light
 * status bar flag. Below that it flips MIUI and Flyme window flags found by reflection, and any
 * reflection failure is printed and ignored.
 */
package com.tellerel.flnews.base

import android.annotation.SuppressLint
import android.content.res.Resources
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import com.umeng.analytics.MobclickAgent
import java.lang.reflect.InvocationTargetException

abstract class BaseAppActivity : AppCompatActivity() {
    private var viewCache: HashMap<Int, View?>? = null
    @SuppressLint("PrivateApi")
    @Throws(
        ClassNotFoundException::class,
        IllegalAccessException::class,
        NoSuchFieldException::class,
        NoSuchMethodException::class,
        InvocationTargetException::class
    )
    /**
     * Finds the MIUI dark-mode extra flag by reflection. It then calls the window's setExtraFlags
     * with that flag twice when dark, or with 0 and the flag when not. Returns true once the calls
     * are made and false only when there is no window.
     */
    private fun miUiSetStatusBarLightMode(dark: Boolean): Boolean {
        var result = false
        if (window != null) {
            val clazz = window.javaClass
            val layoutParams =
                Class.forName("android.view.MiuiWindowManager\$LayoutParams")
            val field =
                layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE")
            val darkModeFlag = field.getInt(layoutParams)
            val extraFlagField = clazz.getMethod(
                "setExtraFlags",
                Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType
            )
            if (dark) {
                extraFlagField.invoke(window, darkModeFlag, darkModeFlag)
            } else {
                extraFlagField.invoke(window, 0, darkModeFlag)
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (dark) {
                    window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                } else {
                    window.decorView.systemUiVisibility = 0
                }
            }
            result = true
        }
        return result
    }

    @Throws(IllegalAccessException::class, NoSuchFieldException::class)
    private fun flyMeSetStatusBarLightMode(dark: Boolean): Boolean {
        var result = false
        if (window != null) {
            val lp =
                window.attributes
            // Reads the static flag bit and this window's meizuFlags by reflection, sets or clears
            // that bit, then writes the attributes back so the window applies the change. Example:
            // flags 0b100 with bit 0b010 become 0b110 when dark and stay 0b100 when not.
            val darkFlag =
                WindowManager.LayoutParams::class.java.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON")
            val meizuFlags =
                WindowManager.LayoutParams::class.java.getDeclaredField("meizuFlags")
            darkFlag.isAccessible = true
            meizuFlags.isAccessible = true
            val bit = darkFlag.getInt(null)
            var value = meizuFlags.getInt(lp)
            value = if (dark) {
                value or bit
            } else {
                value and bit.inv()
            }
            meizuFlags.setInt(lp, value)
            window.attributes = lp
            result = true
        }
        return result
    }

    private fun setStatusBarDarkMode() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The status bar color takes effect only with translucent status cleared and system
            // bar background drawing enabled, so the transparent bar shows the content behind it.
            window?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            window?.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window?.statusBarColor = Color.TRANSPARENT
        } else {
            // Older systems: try the MIUI and then the Flyme vendor flags
            try {
                // Both calls share one try, so an exception from the MIUI call skips the Flyme
                // call.
                miUiSetStatusBarLightMode(false)
                flyMeSetStatusBarLightMode(false)
            } catch (ignore: Exception) {
                ignore.printStackTrace()
            }
        }
    }

    override fun getResources(): Resources {
        val res = super.getResources()
        val configuration = res?.configuration
        // Limit the font scale taken from the system settings
        configuration?.apply {
            // Example: a scale of 1.3 becomes 1.1, 0.85 becomes 1.0, and 1.15 is left unchanged;
            // either branch writes the configuration back on every call that reaches it.
            if (this.fontScale > 1.2f) {
                configuration.fontScale = 1.1f
                res.updateConfiguration(configuration, res.displayMetrics)
            } else if (this.fontScale <= 1.0f) {
                configuration.fontScale = 1.0f
                res.updateConfiguration(configuration, res.displayMetrics)
            }
        }
        return res
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)
    }

    override fun setContentView(layoutResID: Int) {
        super.setContentView(layoutResID)
        // Runs after the layout is set, so every setContentView(Int) call reapplies the status bar
        // setup.
        setStatusBarDarkMode()
    }


    open fun findCachedView(viewId: Int): View? {
        var cache = viewCache
        if (cache == null) {
            cache = hashMapOf()
            viewCache = cache
        }
        var v = cache[viewId]
        // A null result is stored too, but a stored null reads back as a miss, so the id is looked
        // up again on the next call.
        if (v == null) {
            v = findViewById(viewId)
            cache[viewId] = v
        }
        return v
    }


    open fun clearViewCache() {
        viewCache?.clear()
    }
}
