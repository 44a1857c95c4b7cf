package com.tellerel.flnews.utils

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/** An image view that shows its image cut to the largest circle that fits (avatars). */
class CircleImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    AppCompatImageView(context, attrs, defStyleAttr) {
    private val circle = Path()

    override fun onDraw(canvas: Canvas) {
        // Rebuilt on every draw, so the circle follows the current size after layout changes.
        circle.reset()
        circle.addCircle(width / 2f, height / 2f, minOf(width, height) / 2f, Path.Direction.CW)
        // Clipped before super draws, so the image is cut to the circle.
        canvas.clipPath(circle)
        super.onDraw(canvas)
    }
}
