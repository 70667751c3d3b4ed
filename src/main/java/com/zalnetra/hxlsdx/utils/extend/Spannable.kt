/*
 * Adds EaseUI emoji images into the Spannable in place and returns that same object.
 */
package com.zalnetra.hxlsdx.utils.extend

import android.content.Context
import android.text.Spannable
import com.hyphenate.easeui.utils.EaseSmileUtils

fun Spannable.getSmaileText(context: Context): Spannable {
    EaseSmileUtils.addSmiles(context, this)
    return this
}
