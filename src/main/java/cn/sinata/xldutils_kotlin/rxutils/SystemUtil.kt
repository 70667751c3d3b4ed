/*
 * Holds the last server time set from responses, which is 0 until the first one arrives.
 */
package cn.sinata.xldutils_kotlin.rxutils

object SystemUtil {
    private var sysTime: Long = 0

    fun getSysTime(): Long {
        return sysTime
    }

    fun setSysTime(sysTime: Long) {
        SystemUtil.sysTime = sysTime
    }
}
