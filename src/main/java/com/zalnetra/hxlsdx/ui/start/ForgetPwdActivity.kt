/*
 * Lets a user reset a forgotten password by phone: one button requests an SMS code and the other
 * submits the phone, code and new password. Both requests show a dialog on subscribe and report
 * through ResultDataSubscriber bound to this screen. A successful code request starts a countdown
 * whose Disposable is kept so onDestroy can stop it.
 */
package com.zalnetra.hxlsdx.ui.start

import android.os.Bundle
import android.text.InputType
import cn.sinata.xldutils_kotlin.activity.TitleActivity
import cn.sinata.xldutils_kotlin.rxutils.ResultDataSubscriber
import cn.sinata.xldutils_kotlin.utils.SPUtils
import com.google.gson.JsonObject
import com.zalnetra.hxlsdx.R
import com.zalnetra.hxlsdx.net.HttpManager
import com.zalnetra.hxlsdx.ui.home.model.UserInfo
import com.zalnetra.hxlsdx.utils.Const
import com.zalnetra.hxlsdx.utils.extend.captchaCountDownTimer
import com.zalnetra.hxlsdx.utils.extend.checkCaptcha
import com.zalnetra.hxlsdx.utils.extend.checkPassword
import com.zalnetra.hxlsdx.utils.extend.checkPhoneNumber
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_forget_pwd.*
import org.jetbrains.anko.toast
import org.jetbrains.anko.sdk25.coroutines.onClick

class ForgetPwdActivity : TitleActivity() {

    /**
     * Set only after a successful code request, so it stays null until then and onDestroy checks
     * it before disposing.
     */
    var disposable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forget_pwd)
        setTitle("忘记密码")
    }

    override fun initEvent() {
        super.initEvent()
        tv_getCode.onClick {
            val phone = et_phone.text.toString()
            if (checkPhoneNumber(phone)) {
                sendSmsCode(phone)
            }
        }

        btn_confirm.onClick {
            val phone = et_phone.text.toString()
            val code = et_code.text.toString()
            val pwd = et_pwd.text.toString()
            // && short-circuits, so the code and password are checked only after the phone passes,
            // and the request goes out only when all three pass.
            if (checkPhoneNumber(phone) && checkCaptcha(code) && checkPassword(pwd)) {
                forgetPassword(phone, pwd, code)
            }
        }

        cb_hide.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                // The visible-password variation shows the typed password while the box is
                // checked.
                et_pwd.inputType = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                // Puts the cursor after the last character once the input type has changed.
                et_pwd.setSelection(et_pwd.text.toString().length)
            } else {
                // Text-class password input masks the characters again.
                et_pwd.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                et_pwd.setSelection(et_pwd.text.toString().length)
            }
        }
    }

    private fun sendSmsCode(phone: String) {
        // showDialog runs when the request is subscribed, before any result arrives.
        HttpManager.sendSmsCode(phone, 1).doOnSubscribe {
            showDialog()
        }.subscribe(object : ResultDataSubscriber<JsonObject>(this) {
            override fun onSuccess(msg: String?, data: JsonObject?) {
                // The callback gets a finished flag and the label text, so the button stays
                // disabled and cannot request again until the countdown finishes.
                disposable = captchaCountDownTimer {finish, text ->
                    tv_getCode.text = text
                    tv_getCode.isEnabled = finish
                }
            }
        })
    }

    private fun forgetPassword(phone: String, pwd: String, smsCode: String) {
        HttpManager.forgetPassword(phone, pwd, smsCode).doOnSubscribe {
            showDialog()
        }.subscribe(object : ResultDataSubscriber<UserInfo>(this) {
            override fun onSuccess(msg: String?, data: UserInfo?) {
                // Saves the phone under Const.User.PHONE and then closes the screen; the returned
                // UserInfo is not read.
                SPUtils.instance().put(Const.User.PHONE, phone).apply()
                toast(msg ?: "")
                finish()
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposes the countdown only if one was started and is still running.
        if (disposable != null && !disposable!!.isDisposed) {
            disposable!!.dispose()
        }
    }
}
