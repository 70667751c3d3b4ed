/*
 * Copies a UserInfo into SharedPreferences through SPUtils so other code can read the signed-in
 * user without holding the model. The Context extensions read id, role, head URL and nickname back
 * under the same Const.User keys.
 */
package com.zalnetra.hxlsdx.utils

import cn.sinata.xldutils_kotlin.utils.SPUtils
import com.zalnetra.hxlsdx.ui.home.model.UserInfo

object UserTool {

    /**
     * Each field is put and applied on its own, one key at a time. Keys outside this list, such as
     * FIRST_USE, are left as they were, and each listed key is overwritten by the new model's
     * value.
     */
    fun saveUserInfo(model: UserInfo) {
        // getUserId reads this key with getInt, so the id stored here must be an Int for that read
        // to match.
        SPUtils.instance().put(Const.User.USER_ID, model.id).apply()
        SPUtils.instance().put(Const.User.NIKE_NAME, model.nickname).apply()
        SPUtils.instance().put(Const.User.HEAD_URL, model.headUrl).apply()
        SPUtils.instance().put(Const.User.PHONE, model.phone).apply()
        SPUtils.instance().put(Const.User.PWD, model.password).apply()
        SPUtils.instance().put(Const.User.ROLE, model.role).apply()
        SPUtils.instance().put(Const.User.SEX, model.sex).apply()
        SPUtils.instance().put(Const.User.STATE, model.state).apply()
        SPUtils.instance().put(Const.User.DUTY, model.duty).apply()
        SPUtils.instance().put(Const.User.SIGNATURE, model.signature).apply()
        SPUtils.instance().put(Const.User.DEPARTMENT, model.department).apply()
        SPUtils.instance().put(Const.User.IS_NAME, model.isName).apply()
        SPUtils.instance().put(Const.User.IS_DEPARTMENT, model.isDepartment).apply()
        SPUtils.instance().put(Const.User.IS_DUTY, model.isDuty).apply()
        SPUtils.instance().put(Const.User.IS_CREDIT, model.isCredit).apply()
    }

}
