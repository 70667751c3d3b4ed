// Stand-in for Anko commons (org.jetbrains.anko): starting activities with extras put by their runtime types.
package org.jetbrains.anko

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Parcelable
import java.io.Serializable

inline fun <reified T : Activity> Context.startActivity(vararg params: Pair<String, Any?>) =
        startActivity(createIntent(this, T::class.java, params))

inline fun <reified T : Activity> Activity.startActivityForResult(requestCode: Int, vararg params: Pair<String, Any?>) =
        startActivityForResult(createIntent(this, T::class.java, params), requestCode)

fun <T> createIntent(ctx: Context, clazz: Class<out T>, params: Array<out Pair<String, Any?>>): Intent {
    val intent = Intent(ctx, clazz)
    if (params.isNotEmpty()) fillIntentArguments(intent, params)
    return intent
}

@Suppress("UNCHECKED_CAST")
fun fillIntentArguments(intent: Intent, params: Array<out Pair<String, Any?>>) {
    for ((key, value) in params) {
        // Anko also accepts Double, Char, Short, CharSequence, Bundle, arrays and any
        // Serializable, puts an ArrayList in as Serializable, and throws AnkoException for other
        // types; this stub does none of these.
        when (value) {
            null -> intent.putExtra(key, null as Serializable?)
            is Int -> intent.putExtra(key, value)
            is Long -> intent.putExtra(key, value)
            is String -> intent.putExtra(key, value)
            is Float -> intent.putExtra(key, value)
            is Boolean -> intent.putExtra(key, value)
            is Parcelable -> intent.putExtra(key, value)
            is ArrayList<*> -> when {
                value.all { it is Parcelable } && value.isNotEmpty() -> intent.putParcelableArrayListExtra(key, value as ArrayList<Parcelable>)
                value.all { it is String } && value.isNotEmpty() -> intent.putStringArrayListExtra(key, value as ArrayList<String>)
                else -> intent.putExtra(key, value as Serializable)
            }
            else -> throw IllegalArgumentException("Intent extra $key has wrong type ${value.javaClass.name}")
        }
    }
}
