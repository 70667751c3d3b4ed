/*
 * Lazily builds one shared wrapper around the preferences file named by the application's
 * getSPName. Typed values are written through put and read through the get methods. Writes are not
 * saved until the caller commits or applies the returned Editor.
 */
package cn.sinata.xldutils_kotlin.utils

import android.content.Context
import android.content.SharedPreferences
import cn.sinata.xldutils_kotlin.application.BaseApplication
import cn.sinata.xldutils_kotlin.xldUtils

/**
 * SharedPreferences 存取, 文件名为应用的 SPName。put/clear 返回 Editor, 由调用者 apply()。
 */
class SPUtils private constructor(private val sp: SharedPreferences) {

    companion object {
        private var spUtils: SPUtils? = null

        @Synchronized
        fun instance(): SPUtils {
            val app = xldUtils.application
            // Casts the application to BaseApplication, so any other Application type throws
            // ClassCastException on first use.
            return spUtils ?: SPUtils(app.getSharedPreferences((app as BaseApplication).getSPName(), Context.MODE_PRIVATE))
                    .also { spUtils = it }
        }
    }

    fun put(key: String, value: Any?): SharedPreferences.Editor {
        val editor = sp.edit()
        when (value) {
            // Null removes the key; types without a typed putter here, such as Double, are stored
            // by toString.
            null -> editor.remove(key)
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Float -> editor.putFloat(key, value)
            is Boolean -> editor.putBoolean(key, value)
            else -> editor.putString(key, value.toString())
        }
        return editor
    }

    fun getInt(key: String, def: Int = 0): Int = sp.getInt(key, def)

    fun getBoolean(key: String, def: Boolean = false): Boolean = sp.getBoolean(key, def)

    fun getString(key: String, def: String = ""): String = sp.getString(key, def) ?: def

    fun clear(): SharedPreferences.Editor = sp.edit().clear()
}
