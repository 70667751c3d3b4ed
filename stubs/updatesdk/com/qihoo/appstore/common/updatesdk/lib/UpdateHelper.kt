// Stand-in for the 360 app-store update SDK (com.qihoo.appstore.common.updatesdk.lib): never goes to the network and always answers "no update".
package com.qihoo.appstore.common.updatesdk.lib

import android.content.Context
import android.widget.Toast

class UpdateHelper private constructor() {
    private var context: Context? = null

    fun init(context: Context, themeColor: Int) {
        this.context = context.applicationContext
    }

    fun setDebugMode(debug: Boolean) {}

    /** The silent check: there is never a newer version, so nothing is shown. */
    fun autoUpdate(packageName: String, wifiOnly: Boolean, delayMillis: Long) {}

    /** The check the user asked for: tells that the installed version is the latest. */
    fun manualUpdate(packageName: String) {
        context?.let { Toast.makeText(it, NO_UPDATE, Toast.LENGTH_SHORT).show() }
    }

    companion object {
        const val NO_UPDATE = "当前已是最新版本"
        private val instance = UpdateHelper()

        @JvmStatic
        fun getInstance(): UpdateHelper = instance
    }
}
