/*
 * Base Application that initialises xldUtils with itself at startup; subclasses supply the
 * SharedPreferences file name.
 */
package cn.sinata.xldutils_kotlin.application

import android.app.Application

import cn.sinata.xldutils_kotlin.xldUtils

abstract class BaseApplication : Application() {
    /**
     * 系统时间
     */
    var sysTime = 0L
    /**
     * SharedPreferences存储文件的名称
     */
    abstract fun getSPName(): String

    override fun onCreate() {
        super.onCreate()
        xldUtils.init(this)
    }
}
