/*
 * Wraps the text in a SpannableString and lets calls chain, each adding a span over the given
 * range; build returns that same object.
 */
package cn.sinata.xldutils_kotlin.utils

import android.content.Context
import android.support.annotation.ColorRes
import android.support.v4.content.ContextCompat
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan

/**
 * 给一段文字的区间 [start, end) 设颜色与字号 (sp)。
 */
class SpanBuilder(text: CharSequence) {

    private val spannable = SpannableString(text)

    fun color(context: Context, start: Int, end: Int, @ColorRes colorRes: Int): SpanBuilder {
        spannable.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, colorRes)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return this
    }

    fun size(start: Int, end: Int, size: Int): SpanBuilder {
        // true makes the size read as sp, so 14 means 14sp scaled with the user's font setting.
        spannable.setSpan(AbsoluteSizeSpan(size, true), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return this
    }

    fun build(): Spannable = spannable
}
