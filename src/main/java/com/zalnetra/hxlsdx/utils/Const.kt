/*
 * App-wide constants: identifiers for third-party services, a page number, SharedPreferences key
 * names for the signed-in user, an intent action key and activity request codes. UserTool writes
 * the User keys and the Context extensions read some of them back, so renaming a key value
 * detaches stored data from the code that reads it.
 */
package com.zalnetra.hxlsdx.utils

object Const {

    val WECHAT_APP_ID = "YOUR_WECHAT_APP_ID"
    val WECHAT_APP_SECRET = "YOUR_WECHAT_APP_SECRET"


    val WY_KEY = "YOUR_WY_KEY"
    val WY_APP_SECRET = "YOUR_WY_APP_SECRET"
    val GAODE_WEB_KEY = "YOUR_GAODE_WEB_KEY"
    val WEB_KEY = "YOUR_WEB_KEY"
    val QQ_APP_ID = "YOUR_QQ_APP_ID"

    const val PAGE = 1

    /**
     * UserTool.saveUserInfo writes most of these keys; FIRST_USE, PLAY_URL and SERVICE_PHONE are
     * not among them.
     */
    object User {
        val USER_ID = "userId"
        val NIKE_NAME = "nickname"
        val PHONE = "phone"
        val PWD = "password"
        val ROLE = "role"
        val SEX = "sex"
        val HEAD_URL = "headUrl"
        val STATE = "state"
        val DUTY = "duty"
        val SIGNATURE = "signature"
        val DEPARTMENT = "department"
        val IS_NAME = "isName"
        val IS_DEPARTMENT = "isDepartment"
        val IS_DUTY = "isDuty"
        val IS_CREDIT = "isCredit"
        val FIRST_USE = "first_use"
        val PLAY_URL = "playUrl"

        val  SERVICE_PHONE = "service_phone"
    }


    object Action {

        val  PLAY_NEXT_ACTION = "action"

    }

    /**
     * Each request code must stay distinct so that returned results can be told apart.
     */
    object RequestCode {
        val SELECT_ADD = 10
        val ADD_COURSE_DES = 11
        val ADD_COMMENT = 12
    }
}
