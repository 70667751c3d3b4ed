package com.zalnetra.hxlsdx.utils.extend

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.Spannable
import android.view.View
import android.view.inputmethod.InputMethodManager
import cn.sinata.xldutils_kotlin.utils.SPUtils
import com.zalnetra.hxlsdx.utils.Const
import io.reactivex.disposables.Disposable

/**
 * The signed-in user's id, as `context.userId`. Both read SPUtils themselves: on android-all, where
 * Context has a hidden member getUserId() (the Android user, 0), `x.getUserId()` and `x.userId`
 * resolve to that member, not to ContextKt's extension; `getUserId(x)` reaches the saved id.
 */
val Context.userId: Int
    @JvmName("userIdOf") get() = SPUtils.instance().getInt(Const.User.USER_ID)

fun getUserId(context: Context?): Int = SPUtils.instance().getInt(Const.User.USER_ID)

fun getRole(context: Context?): Int = context!!.getRole()

fun dip2px(context: Context, dipValue: Float): Int = context.dip2px(dipValue)

fun getSmaileText(spannable: Spannable, context: Context): Spannable = spannable.getSmaileText(context)

fun checkUrlValidate(context: Context, url: String): Boolean = context.checkUrlValidate(url)

fun examCountDownTimer(activity: Activity, totalTime: Long, block: (Boolean, Long) -> Unit): Disposable =
        activity.examCountDownTimer(totalTime, block)

fun checkCommentScore(activity: Activity, nei: Float, fang: Float, xiao: Float): Boolean =
        activity.checkCommentScore(nei, fang, xiao)

/** Opens the dialer with [phone] filled in (callers ask for CALL_PHONE first). */
fun Context.callPhone(phone: String?) {
    val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:${phone ?: ""}"))
    if (this !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    startActivity(intent)
}

@JvmName("callPhoneOf")
fun callPhone(context: Context, phone: String?) = context.callPhone(phone)

fun Activity.hideKeyborad(view: View) {
    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.hideSoftInputFromWindow(view.windowToken, 0)
}

@JvmName("hideKeyboradOf")
fun hideKeyborad(activity: Activity, view: View) = activity.hideKeyborad(view)
