/*
 * Confirms a sign-up with the title bar's left button hidden, offering two exits: one closes only
 * this screen, the other finishes every activity AtyContainer holds and then this one.
 */
package com.zalnetra.hxlsdx.ui.home.activity

import android.os.Bundle
import android.widget.TextView

import cn.sinata.xldutils_kotlin.activity.TitleActivity

import com.zalnetra.hxlsdx.R
import com.zalnetra.hxlsdx.utils.AtyContainer

import org.jetbrains.anko.sdk25.coroutines.onClick

/*
    报名成功界面
 */
class SignUpSuccessActivity : TitleActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_up_success)
        title = "报名成功"
        titleBar.showLeft(false)
    }

    override fun initEvent() {
        super.initEvent()
        findViewById<TextView>(R.id.tv_back).onClick {
            finish()
        }

        findViewById<TextView>(R.id.tv_home).onClick {
            // Runs before finish(), so the activities held by the container are closed as well as
            // this screen.
            AtyContainer.getInstance().finishAllActivity()
            finish()
        }
    }


}
