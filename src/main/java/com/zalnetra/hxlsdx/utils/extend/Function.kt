/*
 * Provides a one-second RxJava countdown with wrappers for captcha and exam timers. It also has
 * form checks that show a toast for the first failing rule and return false, or return true when
 * every rule passes.
 */
package com.zalnetra.hxlsdx.utils.extend

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import cn.sinata.xldutils_kotlin.utils.isValidPhone
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import org.jetbrains.anko.toast

/**
 * Ticks once per second and reports the remaining count until it reaches secondsUntilFinish.
 */
fun countDownTimer(secondsUntilFinish: Long, block: (Boolean, Long) -> Unit): Disposable {
    // The lambda disposes its own subscription through this var; ?.let skips disposal if a tick
    // arrives before the assignment.
    var subscribe: Disposable? = null
    subscribe = Flowable.interval(0, 1000, TimeUnit.MILLISECONDS)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({
            // it is the tick index from 0. With secondsUntilFinish 3, block receives (false,3),
            // (false,2) and (false,1), then (true,0) at tick 3.
            if (it < secondsUntilFinish) {
                block(false, secondsUntilFinish - it)
            } else {
                block(true, 0)
                subscribe?.let {
                    if (!it.isDisposed) {
                        it.dispose()
                    }
                }
            }
        })
    // The caller can dispose this to stop the ticks before the count ends.
    return subscribe!!
}

/**
 * Runs for 60 seconds and passes text such as "59s", then a retry label when the count ends.
 */
fun Activity.captchaCountDownTimer(block: (Boolean, String) -> Unit): Disposable {
    return countDownTimer(60) { finish, secondsUntilFinished ->
        if (finish) block(finish, "重新获取") else block(finish, "${secondsUntilFinished}s")
    }
}

fun Activity.examCountDownTimer(totalTime: Long, block: (Boolean, Long) -> Unit): Disposable {
    return countDownTimer(totalTime) { finish, secondsUntilFinished ->
        if (finish) block(finish, 0) else block(finish, secondsUntilFinished)
    }
}

fun Activity.checkPhoneNumber(phone: String): Boolean {
    if (TextUtils.isEmpty(phone)) {
        toast("请输入手机号")
        return false
    } else if (!isValidPhone(phone)) {
        toast("手机号不合法")
        return false
    }
    return true
}

fun Activity.checkPassword(password: String): Boolean {
    if (TextUtils.isEmpty(password)) {
        toast("请输入密码")
        return false
    } else if (password.length !in 6..20) {
        toast("密码的长度在6到20位之间")
        return false
    }
    return true
}

fun Activity.checkCaptcha(captcha: String): Boolean {
    if (TextUtils.isEmpty(captcha)) {
        toast("请输入验证码")
        return false
    } else if (captcha.length != 6) {
        toast("请输入6位数")
        return false
    }
    return true
}

/**
 * The old number is checked fully before the new one, and the equality test runs only once both
 * are valid.
 */
fun Activity.checkSamePhone(oldPhone: String, newPhone: String): Boolean {
    if (TextUtils.isEmpty(oldPhone)) {
        toast("请输入原手机号")
        return false
    } else if (!isValidPhone(oldPhone)) {
        toast("原手机号不合法")
        return false
    } else if (TextUtils.isEmpty(newPhone)) {
        toast("请输入新手机号")
        return false
    } else if (!isValidPhone(newPhone)) {
        toast("新手机号不合法")
        return false
    } else if (TextUtils.equals(oldPhone, newPhone)) {
        toast("原手机号与新手机号不能相同")
        return false
    }
    return true
}

/**
 * A score of 0f means not rated; only the first unrated field, in the order content, method,
 * effect, gets a toast.
 */
fun Activity.checkCommentScore(nei: Float, fang: Float, xiao: Float): Boolean {
    if (nei == 0f) {
        toast("请评价授课内容")
        return false
    } else if (fang == 0f) {
        toast("请评价授课方式")
        return false
    } else if (xiao == 0f) {
        toast("请评价授课效果")
        return false
    }
    return true
}

fun Context.checkUrlValidate(url: String): Boolean {
    if (url.startsWith("http://flv") || url.startsWith("http://pullhls") || url.startsWith("rtmp://")) {
        toast("点播地址错误")
        return false
    }else if (url.endsWith(".mp4") || url.endsWith(".flv") || url.endsWith(".m3u8")){
        return true
    }else {
        toast("点播地址错误")
        return false
    }
}
