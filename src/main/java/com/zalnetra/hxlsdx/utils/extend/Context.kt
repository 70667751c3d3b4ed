/*
 * Read the signed-in user's id, role, head URL and nickname from SPUtils under the keys that
 * UserTool.saveUserInfo writes. The Context receiver itself is never used.
 */
package com.zalnetra.hxlsdx.utils.extend

import android.content.Context
import cn.sinata.xldutils_kotlin.utils.SPUtils
import com.zalnetra.hxlsdx.utils.Const

fun Context.getUserId(): Int {
    return SPUtils.instance().getInt(Const.User.USER_ID)
}

fun Context.getRole(): Int {
    return SPUtils.instance().getInt(Const.User.ROLE)
}

fun Context.getHeadUrl(): String {
    return SPUtils.instance().getString(Const.User.HEAD_URL)
}

fun Context.getNickName(): String {
    return SPUtils.instance().getString(Const.User.NIKE_NAME)
}
