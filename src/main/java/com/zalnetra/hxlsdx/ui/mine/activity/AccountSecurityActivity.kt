/*
 * Account screen that sets its title and layout, then gives two rows click handlers: one opens
 * BindPhoneActivity, the other ChangePwdActivity.
 */
package com.zalnetra.hxlsdx.ui.mine.activity

import android.os.Bundle
import android.widget.TextView

import cn.sinata.xldutils_kotlin.activity.TitleActivity

import com.zalnetra.hxlsdx.R

import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.startActivity

/**
 * 账号与安全: leads to binding a new phone and changing the password.
 */
class AccountSecurityActivity : TitleActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account_security)
        title = "账号与安全"
    }

    /**
     * findViewById finds these rows only once activity_account_security is the content view.
     */
    override fun initEvent() {
        findViewById<TextView>(R.id.tv_bind_phone).onClick {
            startActivity<BindPhoneActivity>()
        }
        findViewById<TextView>(R.id.tv_change_pwd).onClick {
            startActivity<ChangePwdActivity>()
        }
    }
}
