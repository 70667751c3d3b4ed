/*
 * Converts dp values to pixels using the screen's density.
 */
package com.zalnetra.hxlsdx.utils.extend

import android.content.Context

fun Context.dip2px(dipValue: Float): Int {
    val scale: Float = resources.displayMetrics.density
    // Adding 0.5 before truncating rounds the result: 10 dp at density 2.75 gives 28.
    return (dipValue * scale + 0.5f).toInt()
}
