/*
 * Shows the launch screen. It requests the ad page, saves the service phone and play URL to
 * SPUtils, shows the ad image, then counts down to navigation. The 3-second timer starts only from
 * the request's success or error callback, so the countdown waits for the network. Timeout or a
 * tap on the skip label calls jump. That sends first-time users to the guide, users with no stored
 * id to login, and others through a user-info refresh to the main screen. The response fills type
 * and url, which the image tap later reads to open the ad detail page.
 */
package com.zalnetra.hxlsdx.ui.start

import android.os.Bundle
import android.view.WindowManager
import cn.sinata.xldutils_kotlin.activity.BaseActivity
import cn.sinata.xldutils_kotlin.rxutils.ResultDataSubscriber
import cn.sinata.xldutils_kotlin.utils.SPUtils
import cn.sinata.xldutils_kotlin.utils.visible
import com.google.gson.JsonObject
import com.zalnetra.hxlsdx.R
import com.zalnetra.hxlsdx.net.HttpManager
import com.zalnetra.hxlsdx.ui.MainActivity
import com.zalnetra.hxlsdx.ui.home.model.UserInfo
import com.zalnetra.hxlsdx.utils.Const
import com.zalnetra.hxlsdx.utils.CountDownTimer
import com.zalnetra.hxlsdx.utils.UserTool
import kotlinx.android.synthetic.main.activity_launcher.*
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast
import org.jetbrains.anko.sdk25.coroutines.onClick

class LauncherActivity : BaseActivity() {

    var type = 0
    var url = ""

    /**
     * Ticks about once a second; onTick shows whole seconds by integer division, e.g. 2999 ms
     * becomes "2s 跳过". The isDestory check keeps it from writing to views after the activity is
     * gone.
     */
    var timer: CountDownTimer? = object : CountDownTimer(3000, 1000) {
        override fun onFinish() {
            jump()
        }

        override fun onTick(millisUntilFinished: Long) {
            if (!isDestory()) {
                val dTime = millisUntilFinished / 1000
                tv_time.text = String.format("%ss 跳过", dTime)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 去除状态栏
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)

        setContentView(R.layout.activity_launcher)

        getAppPage()

        initEvent()

    }

    // 获取广告页
    private fun getAppPage() {
        HttpManager.getAppPage().subscribe(object : ResultDataSubscriber<JsonObject>(this) {
            override fun onSuccess(msg: String?, data: JsonObject?) {
                val img = data?.get("img")?.asString
                // A missing type falls back to 0, which makes the image tap do nothing.
                type = data?.get("type")?.asInt ?: 0
                url = data?.get("url")?.asString ?: ""


                val servePhone = data?.get("servePhone")?.asString ?: ""
                SPUtils.instance().put(Const.User.SERVICE_PHONE, servePhone).apply()


                val playUrl = data?.get("playUrl")?.asString ?: ""
                SPUtils.instance().put(Const.User.PLAY_URL, playUrl).apply()

                image.setImageURI(img)
                // The skip label is made visible only on success; the error path still starts the
                // timer, so navigation happens after 3 seconds either way.
                visible(tv_time)

                timer?.start()
            }

            override fun onError(code: Int, msg: String) {
                super.onError(code, msg)
                timer?.start()
            }
        })
    }

    private fun initEvent() {
        tv_time.onClick {
            // Cancelling first stops onFinish from calling jump a second time.
            timer?.cancel()
            jump()
        }

        image.onClick {
            // Type 0 means the ad has no detail page; finishing keeps back navigation from
            // returning to this splash.
            if (type != 0) {
                startActivity<LauncherDetailActivity>("url" to url)
                finish()
            }
        }

    }

    private fun jump() {
        // 首次使用先看引导页 (退出登录时记为 false), 引导页再去登录或主界面
        if (SPUtils.instance().getBoolean(Const.User.FIRST_USE, true)) {
            // The flag is cleared before leaving, so the guide shows once until something sets it
            // back to true.
            SPUtils.instance().put(Const.User.FIRST_USE, false).apply()
            startActivity<GuideActivity>()
            finish()
        } else autoLogin()
    }

    private fun autoLogin() {
        val userId = SPUtils.instance().getInt(Const.User.USER_ID)
        // A stored id of 0 is treated as never logged in.
        if (userId == 0) {
            startActivity<LoginActivity>()
            finish()
        } else {// 登陆过
            getUserInfo(userId) {
                // 跳转到主界面
                startActivity<MainActivity>()
                finish()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling and dropping the timer keeps a pending onFinish from navigating after the
        // activity is destroyed.
        timer?.cancel()
        timer = null
    }

    /**
     * Refreshes the saved user before entering the main screen; any request error falls back to
     * the login screen instead of running success.
     */
    private fun getUserInfo(userId: Int, success: () -> Unit) {
        HttpManager.getUserInfo(userId).subscribe(object : ResultDataSubscriber<UserInfo>(this) {
            override fun onSuccess(msg: String?, data: UserInfo?) {
                UserTool.saveUserInfo(data!!)
                success()
            }

            override fun onError(code: Int, msg: String) {
                super.onError(code, msg)

                startActivity<LoginActivity>()
                finish()
            }
        })
    }

}
