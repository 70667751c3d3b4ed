/*
 * Small extension helpers: error logging under a fixed tag, RxJava scheduler shortcuts, and a dial
 * action gated on a CALL_PHONE permission check.
 */
package cn.sinata.xldutils_kotlin

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.support.v4.app.Fragment
import android.util.Log

import cn.sinata.xldutils_kotlin.utils.permission

import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import org.jetbrains.anko.toast

/*extension function*/
fun Any.sysErr(msg: Any?) {
    Log.e("sinata", "--------$msg")
}

fun <T> Flowable<T>.ioScheduler(): Flowable<T> {
    return subscribeOn(Schedulers.io())
}

/**
 * Work runs on the io pool and results arrive on the Android main thread, so subscribers may touch
 * views.
 */
fun <T> Flowable<T>.defaultScheduler(): Flowable<T> {
    return subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
}

fun <T> Observable<T>.defaultScheduler(): Observable<T> {
    return subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
}

fun Activity.callPhone(phone: String?) {
    // The dial screen opens only when this check returns true; otherwise a toast says dial
    // permission is missing.
    val isAllow = permission(this, Manifest.permission.CALL_PHONE, "拨号权限", 15)
    if (isAllow) {
        val intent = Intent(Intent.ACTION_DIAL)
        // A null phone yields just "tel:", which opens the dialer with no number.
        intent.data = Uri.parse("tel:${phone ?: ""}")
        startActivity(intent)
    } else toast("没有拨号权限")
}

fun Fragment.callPhone(phone: String?) {
    activity.callPhone(phone)
}

/*extension function end*/
