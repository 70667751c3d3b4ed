// Stand-in for Anko support-v4 (org.jetbrains.anko.support.v4): starting activities and toasts from a support Fragment.
package org.jetbrains.anko.support.v4

import android.app.Activity
import android.support.v4.app.Fragment
import android.widget.Toast
import org.jetbrains.anko.createIntent
import org.jetbrains.anko.toast as contextToast

inline fun <reified T : Activity> Fragment.startActivity(vararg params: Pair<String, Any?>) =
        activity.startActivity(createIntent(activity, T::class.java, params))

inline fun <reified T : Activity> Fragment.startActivityForResult(requestCode: Int, vararg params: Pair<String, Any?>) =
        startActivityForResult(createIntent(activity, T::class.java, params), requestCode)

fun Fragment.toast(message: CharSequence): Toast = activity.contextToast(message)
