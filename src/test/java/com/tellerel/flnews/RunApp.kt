package com.tellerel.flnews

import android.graphics.Bitmap
import android.graphics.Canvas
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Starts the app as a user would (README: the start command). Not a test: surefire runs it only by
 * name. -Dclicks=id1,id2 clicks those view ids in turn; a PNG per step goes to target/run/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class RunApp {
    companion object {
        @BeforeClass @JvmStatic
        fun startApi() = ApiStandIn.start()
    }

    @Test
    fun run() {
        val driver = AppDriver()
        driver.start()
        // Nine seconds of app time is enough to pass the splash and the ad and reach the main
        // screen.
        driver.settle(9000)
        val dir = File("target/run").apply { mkdirs() }
        var step = 0
        fun show() {
            println(driver.describe())
            val decor = driver.current.window.decorView
            // A decor that is not laid out measures 0, which createBitmap rejects, so 1 px is the
            // minimum.
            val bitmap = Bitmap.createBitmap(decor.width.coerceAtLeast(1), decor.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
            decor.draw(Canvas(bitmap))
            val file = File(dir, "step-${step++}.png")
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("screenshot: $file\n")
        }
        show()
        // Without a clicks property the list is empty, and only the first screenshot is taken.
        System.getProperty("clicks").orEmpty().split(',').filter { it.isNotBlank() }.forEach {
            println("click #$it")
            driver.click(it.trim())
            driver.settle(1500)
            show()
        }
    }
}
