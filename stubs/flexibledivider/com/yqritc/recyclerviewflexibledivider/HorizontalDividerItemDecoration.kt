// Stand-in for RecyclerView-FlexibleDivider (com.yqritc.recyclerviewflexibledivider): a horizontal line under each item but the last.
package com.yqritc.recyclerviewflexibledivider

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.View

class HorizontalDividerItemDecoration private constructor(
        private val size: Int, color: Int, private val marginLeft: Int, private val marginRight: Int
) : RecyclerView.ItemDecoration() {

    private val paint = Paint().apply { this.color = color; style = Paint.Style.FILL }

    private fun isLast(view: View, parent: RecyclerView): Boolean {
        val position = parent.getChildAdapterPosition(view)
        val count = parent.adapter?.itemCount ?: 0
        return position == RecyclerView.NO_POSITION || position >= count - 1
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State?) {
        outRect.set(0, 0, 0, if (isLast(view, parent)) 0 else size)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State?) {
        val left = parent.paddingLeft + marginLeft
        val right = parent.width - parent.paddingRight - marginRight
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            if (isLast(child, parent)) continue
            val params = child.layoutParams as RecyclerView.LayoutParams
            val top = child.bottom + params.bottomMargin + child.translationY.toInt()
            c.drawRect(left.toFloat(), top.toFloat(), right.toFloat(), (top + size).toFloat(), paint)
        }
    }

    class Builder(private val context: Context) {
        private var size = 2
        /**
         * With no color set, this stub draws a light gray line; the library then draws the theme's
         * listDivider drawable.
         */
        private var color = Color.LTGRAY
        private var marginLeft = 0
        private var marginRight = 0

        fun size(size: Int) = apply { this.size = size }
        fun color(color: Int) = apply { this.color = color }
        fun colorResId(colorId: Int) = apply { color = ContextCompat.getColor(context, colorId) }
        fun margin(leftMargin: Int, rightMargin: Int) = apply { marginLeft = leftMargin; marginRight = rightMargin }
        fun marginResId(leftMarginId: Int, rightMarginId: Int) = apply {
            marginLeft = context.resources.getDimensionPixelSize(leftMarginId)
            marginRight = context.resources.getDimensionPixelSize(rightMarginId)
        }
        fun build() = HorizontalDividerItemDecoration(size, color, marginLeft, marginRight)
    }
}
