/*
 * View helpers: gone and visible set one view's visibility, and the vararg forms do the same for
 * each non-null view in turn. alertDialog builds and shows a two-button dialog for an Activity.
 * screenWidth reads the pixel width from the display metrics, and isValidPhone matches text
 * against an 11-digit mobile pattern.
 */
package cn.sinata.xldutils_kotlin.utils

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.support.v7.app.AlertDialog
import android.view.View

/* 显示与隐藏: view.gone(); gone(v1, v2) 在 Activity/Fragment/Context 内; gone(context, v1, v2) */

fun View.gone() {
    visibility = View.GONE
}

fun View.visible() {
    visibility = View.VISIBLE
}

fun Any.gone(vararg views: View?) {
    views.forEach { it?.gone() }
}

fun Any.visible(vararg views: View?) {
    views.forEach { it?.visible() }
}

fun gone(context: Context?, vararg views: View?) {
    views.forEach { it?.gone() }
}

fun visible(context: Context?, vararg views: View?) {
    views.forEach { it?.visible() }
}

/**
 * 确认对话框
 */
fun Activity.alertDialog(title: String, msg: String, cancelable: Boolean, positive: String, negative: String,
                         onPositive: DialogInterface.OnClickListener, onNegative: DialogInterface.OnClickListener) {
    AlertDialog.Builder(this)
            .setTitle(title)
            .setMessage(msg)
            .setCancelable(cancelable)
            .setPositiveButton(positive, onPositive)
            .setNegativeButton(negative, onNegative)
            .show()
}

/**
 * 屏幕宽度 (px)
 */
@JvmName("screenWidthOf")
fun Context.screenWidth(): Int = resources.displayMetrics.widthPixels

/**
 * The extension and this plain function would both compile to a static screenWidth(Context), so
 * the extension carries its own JVM name.
 */
fun screenWidth(context: Context): Int = context.screenWidth()

/**
 * 手机号: 1 开头的 11 位数字, 第二位 3-9。
 */
@JvmName("isValidPhoneText")
fun String.isValidPhone(): Boolean = Regex("^1[3-9]\\d{9}$").matches(this)

/**
 * A null phone gives false without running the pattern; "13812345678" passes, while "12812345678"
 * fails on its second digit.
 */
fun isValidPhone(phone: String?): Boolean = phone != null && phone.isValidPhone()
