package com.tellerel.flnews.utils

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/** An image view as high as 9/16 of its width (video and news covers). */
class W16H9ImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    AppCompatImageView(context, attrs, defStyleAttr) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // The height follows the measured width whatever the height spec says. A width of 360 px
        // gives 202, because integer division drops the half.
        setMeasuredDimension(measuredWidth, measuredWidth * 9 / 16)
    }
}
