/*
 * Reserves a gap of space pixels after each RecyclerView child and fills it with one color.
 * getItemOffsets makes the room, and onDraw paints a rect of exactly that size beside each child.
 * Both pick the side with the same orientation test, so a change to one needs the other.
 */
package com.tellerel.flnews.utils

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * A gap of [space] px painted in [color] after each item: below it for RecyclerView.VERTICAL (1),
 * to its right for RecyclerView.HORIZONTAL (0).
 */
class SpaceItemDecoration(context: Context?, private val orientation: Int, private val space: Int, color: Int) :
    RecyclerView.ItemDecoration() {
    private val paint = Paint().apply { this.color = color }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Any value other than VERTICAL takes the right-side branch; with space 8, a vertical list
        // gets offsets (0, 0, 0, 8).
        if (orientation == RecyclerView.VERTICAL) outRect.set(0, 0, 0, space) else outRect.set(0, 0, space, 0)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            if (orientation == RecyclerView.VERTICAL) {
                c.drawRect(child.left.toFloat(), child.bottom.toFloat(), child.right.toFloat(), (child.bottom + space).toFloat(), paint)
            } else {
                c.drawRect(child.right.toFloat(), child.top.toFloat(), (child.right + space).toFloat(), child.bottom.toFloat(), paint)
            }
        }
    }
}
