package com.zalnetra.hxlsdx.utils.extend

import android.app.Activity
import android.content.Context
import android.text.Spannable
import android.view.View
import android.view.inputmethod.InputMethodManager
import cn.sinata.xldutils_kotlin.callPhone as dial
import cn.sinata.xldutils_kotlin.utils.SPUtils
import com.zalnetra.hxlsdx.utils.Const
import io.reactivex.disposables.Disposable

/**
 * The signed-in user's id. It reads SPUtils itself: on android-all, where Context has a hidden
 * member getUserId() (the Android user, 0), `x.getUserId()` and `x.userId` resolve to that member,
 * not to ContextKt's extension; `getUserId(x)` reaches the saved id.
 */
fun getUserId(context: Context?): Int = SPUtils.instance().getInt(Const.User.USER_ID)

fun getRole(context: Context?): Int = context!!.getRole()

fun dip2px(context: Context, dipValue: Float): Int = context.dip2px(dipValue)

fun getSmaileText(spannable: Spannable, context: Context): Spannable = spannable.getSmaileText(context)

fun checkUrlValidate(context: Context, url: String): Boolean = context.checkUrlValidate(url)

fun examCountDownTimer(activity: Activity, totalTime: Long, block: (Boolean, Long) -> Unit): Disposable =
        activity.examCountDownTimer(totalTime, block)

fun checkCommentScore(activity: Activity, nei: Float, fang: Float, xiao: Float): Boolean =
        activity.checkCommentScore(nei, fang, xiao)

/** The call forms of cn.sinata.xldutils_kotlin's Activity.callPhone (callers ask for CALL_PHONE first). */
fun Activity.callPhone(phone: String?) = dial(phone)

@JvmName("callPhoneOf")
fun callPhone(activity: Activity, phone: String?) = activity.dial(phone)

fun Activity.hideKeyborad(view: View) {
    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.hideSoftInputFromWindow(view.windowToken, 0)
}

@JvmName("hideKeyboradOf")
fun hideKeyborad(activity: Activity, view: View) = activity.hideKeyborad(view)
