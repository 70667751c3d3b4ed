/*
 * Lets the signed-in user replace the phone number kept in SPUtils. The stored number is prefilled
 * as the old one. A verification code is requested for the new number, then both numbers and the
 * code are sent through HttpManager.bindingPhone. Sending a code starts a countdown whose
 * Disposable is kept in disposable and released in onDestroy. A successful bind writes the new
 * number back to SPUtils and closes the screen.
 */
package com.zalnetra.hxlsdx.ui.mine.activity

import android.os.Bundle
import cn.sinata.xldutils_kotlin.activity.TitleActivity
import cn.sinata.xldutils_kotlin.rxutils.ResultDataSubscriber
import cn.sinata.xldutils_kotlin.utils.SPUtils
import com.google.gson.JsonObject
import com.zalnetra.hxlsdx.R
import com.zalnetra.hxlsdx.net.HttpManager
import com.zalnetra.hxlsdx.utils.Const
import com.zalnetra.hxlsdx.utils.extend.captchaCountDownTimer
import com.zalnetra.hxlsdx.utils.extend.checkCaptcha
import com.zalnetra.hxlsdx.utils.extend.checkPhoneNumber
import com.zalnetra.hxlsdx.utils.extend.checkSamePhone
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_bind_phone.*
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.toast

class BindPhoneActivity : TitleActivity() {

    /**
     * Read from SPUtils once, on first use, and reused for every later request from this screen.
     * The JvmName only renames the generated getter.
     */
    @get:JvmName("userIdValue") private val userId by lazy { SPUtils.instance().getInt(Const.User.USER_ID) }
    /**
     * Assigned by sendSmsCode when a countdown starts, and disposed in onDestroy.
     */
    var disposable: Disposable? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bind_phone)
        setTitle("绑定手机")
        val phone = SPUtils.instance().getString(Const.User.PHONE)
        // The old number is shown from preferences, so what the user sees here is what
        // bindingPhone later sends as oldPhone.
        et_old_phone.setText(phone)
    }

    override fun initEvent() {
        super.initEvent()
        tv_getCode.onClick {
            val newPhone = et_new_phone.text.toString()
            val oldPhone = et_old_phone.text.toString()
            // The checks run left to right, so checkSamePhone is skipped when checkPhoneNumber
            // fails. No request is made unless both pass.
            if (checkPhoneNumber(newPhone) && checkSamePhone(oldPhone, newPhone)) {
                sendSmsCode(newPhone)
            }
        }


        btn_confirm.onClick {
            val oldPhone = et_old_phone.text.toString()
            val newPhone = et_new_phone.text.toString()
            val code = et_code.text.toString()
            // Only checkSamePhone and checkCaptcha gate the bind here; the code typed in et_code
            // is sent as entered.
            if (checkSamePhone(oldPhone, newPhone) && checkCaptcha(code)) {
                bindingPhone(oldPhone, newPhone, code)
            }
        }
    }

    private fun sendSmsCode(phone: String) {
        // The 2 is passed unchanged as the second sendSmsCode argument. The dialog appears as soon
        // as the request is subscribed.
        HttpManager.sendSmsCode(phone, 2)
                .doOnSubscribe { showDialog() }
                .subscribe(object : ResultDataSubscriber<JsonObject>(this) {
                    override fun onSuccess(msg: String?, data: JsonObject?) {
                        // The countdown starts only after the server reports success, so a failed
                        // send leaves tv_getCode untouched.
                        disposable = captchaCountDownTimer { finish, msg ->
                            tv_getCode.text = msg
                            // The button's enabled state follows finish directly, so it stays
                            // disabled for as long as the timer passes false.
                            tv_getCode.isEnabled = finish
                        }
                    }
                })
    }

    private fun bindingPhone(oldPhone: String, newPhone: String, code: String) {
        HttpManager.bindingPhone(userId, oldPhone, newPhone, code)
                .doOnSubscribe { showDialog() }
                .subscribe(object : ResultDataSubscriber<JsonObject>(this) {
                    override fun onSuccess(msg: String?, data: JsonObject?) {
                        toast(msg ?: "")
                        // Saving the new number means the next visit prefills it as the old
                        // number.
                        SPUtils.instance().put(Const.User.PHONE, newPhone).apply()
                        finish()
                    }
                })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing stops the timer callbacks, which would otherwise keep writing to tv_getCode
        // after the activity is destroyed.
        disposable?.let {
            if (!it.isDisposed) {
                it.dispose()
            }
        }
    }
}
