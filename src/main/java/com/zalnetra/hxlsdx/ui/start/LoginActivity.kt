/*
 * Login screen: a click on the login button checks that both fields are non-empty, then sends the
 * credentials through HttpManager.login and, on success, saves the returned UserInfo before
 * running a callback that opens MainActivity, starts the chat login and closes this screen. Two
 * other links open password recovery, or dial a stored service number once the CALL_PHONE
 * permission is granted.
 */
package com.zalnetra.hxlsdx.ui.start

import android.os.Bundle
import android.text.TextUtils
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import cn.sinata.xldutils_kotlin.activity.BaseActivity
import cn.sinata.xldutils_kotlin.rxutils.ResultDataSubscriber
import cn.sinata.xldutils_kotlin.utils.SPUtils
import cn.sinata.xldutils_kotlin.utils.isValidPhone
import com.zalnetra.hxlsdx.R
import com.zalnetra.hxlsdx.base.HApplication
import com.zalnetra.hxlsdx.net.HttpManager
import com.zalnetra.hxlsdx.ui.MainActivity
import com.zalnetra.hxlsdx.ui.home.model.UserInfo
import com.zalnetra.hxlsdx.utils.Const
import com.zalnetra.hxlsdx.utils.UserTool
import com.zalnetra.hxlsdx.utils.extend.callPhone
import com.tbruyelle.rxpermissions2.RxPermissions
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.toast

class LoginActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        initEvent()
    }

    private fun initEvent() {
        findViewById<Button>(R.id.btn_login).onClick {
            val account = findViewById<EditText>(R.id.et_account).text.toString()
            val password = findViewById<EditText>(R.id.et_password).text.toString()
            // The account is checked first, so each click shows at most one toast, and the
            // password is only checked once the account is non-empty.
            when {
                TextUtils.isEmpty(account) -> toast("账号不能为空")
                TextUtils.isEmpty(password) -> toast("密码不能为空")
                else -> {
                    login(account,password) {
                        startActivity<MainActivity>()
                        HApplication.app.loginChat()
                        // Finishing this activity removes it from the back stack, so pressing back
                        // from MainActivity does not return here.
                        finish()
                    }
                }
            }
        }

        findViewById<TextView>(R.id.tv_forget).onClick {
            startActivity<ForgetPwdActivity>()
        }
        findViewById<TextView>(R.id.tv_call).onClick {
            val servicePhone = SPUtils.instance().getString(Const.User.SERVICE_PHONE)
            // With no stored service number, the tap does nothing and no permission prompt
            // appears.
            if(TextUtils.isEmpty(servicePhone)){
                return@onClick
            }
            RxPermissions(this@LoginActivity)
                    .request("android.permission.CALL_PHONE")
                    .subscribe({
                        // it is the grant result; if the user denies the permission, nothing is
                        // dialed.
                        if (it) {
                            callPhone(this@LoginActivity,servicePhone)
                        }
                    })
        }
    }
    fun login(account:String,password:String, success: ()->Unit){
        // An account that looks like a phone number logs in by phone, otherwise by job number
        var phone = ""
        var jobNo = ""
        // Exactly one of phone and jobNo is filled and the other is sent as an empty string; for
        // example, a non-phone account "A17" sends phone "" and jobNo "A17".
        if(account.isValidPhone()){
            phone = account
        }else{
            jobNo = account
        }
        HttpManager.login(phone,jobNo,password)
                .doOnSubscribe {
                   showDialog()
                }
                .subscribe(object : ResultDataSubscriber<UserInfo>(this) {
                    override fun onSuccess(msg: String?, data: UserInfo?) {
                        // The user info is saved before success() runs; a success response with
                        // null data throws here.
                        UserTool.saveUserInfo(data!!)
                        success()
                    }

                    override fun onError(code: Int, msg: String) {
                        // Only the base handling runs, so the user stays on this screen.
                        super.onError(code, msg)
                    }
                })
    }
}
