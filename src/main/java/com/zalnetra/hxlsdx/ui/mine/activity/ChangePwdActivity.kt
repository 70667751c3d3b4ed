/*
 * Changes the signed-in user's password. The confirm button runs checkPassword on all three fields
 * and requires the new password and its repeat to match. It then sends the user id, old password
 * and new password through HttpManager.updatePassword. On success the server message is toasted
 * and the screen closes, with nothing stored locally.
 */
package com.zalnetra.hxlsdx.ui.mine.activity

import android.os.Bundle
import android.text.TextUtils
import cn.sinata.xldutils_kotlin.activity.TitleActivity
import cn.sinata.xldutils_kotlin.rxutils.ResultDataSubscriber
import cn.sinata.xldutils_kotlin.utils.SPUtils
import com.google.gson.JsonObject
import com.zalnetra.hxlsdx.R
import com.zalnetra.hxlsdx.net.HttpManager
import com.zalnetra.hxlsdx.utils.Const
import com.zalnetra.hxlsdx.utils.extend.checkPassword
import kotlinx.android.synthetic.main.activity_change_password.*
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.toast

class ChangePwdActivity : TitleActivity() {

    /**
     * Read from SPUtils once, on first use; the JvmName only renames the generated getter.
     */
    @get:JvmName("userIdValue") private val userId by lazy { SPUtils.instance().getInt(Const.User.USER_ID) }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_password)
        setTitle("登录密码")
    }

    override fun initEvent() {
        super.initEvent()
        btn_confirm.onClick {
            val oldPwd = et_old_password.text.toString()
            val newPwd = et_new_password.text.toString()
            val newPwdAgain = et_new_password_again.text.toString()
            // The three checks short-circuit left to right, so a failing old password stops the
            // later checks.
            if (checkPassword(oldPwd) && checkPassword(newPwd) && checkPassword(newPwdAgain)) {
                // TextUtils.equals compares contents: "abc123" against "abc123" passes, while
                // "abc123" against "abc124" shows the toast and returns without a request.
                if (!TextUtils.equals(newPwd, newPwdAgain)) {
                    toast("新密码与确认密码不一致")
                    return@onClick
                }
                // newPwdAgain equals newPwd at this point, so the value sent is the same whichever
                // one is passed.
                updatePassword(oldPwd, newPwdAgain)
            }
        }
    }

    private fun updatePassword(oldPwd: String, newPwdAgain: String) {
        HttpManager.updatePassword(userId, oldPwd, newPwdAgain)
                .doOnSubscribe { showDialog() }
                .subscribe(object : ResultDataSubscriber<JsonObject>(this) {
                    override fun onSuccess(msg: String?, data: JsonObject?) {
                        // A null server message produces an empty toast before the screen closes.
                        toast(msg ?: "")
                        finish()
                    }

                })
    }
}
