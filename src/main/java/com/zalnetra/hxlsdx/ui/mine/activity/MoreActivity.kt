/*
 * Settings screen listing extra account options: each row opens another screen, clears the image
 * disk cache or starts an update check, and the exit button logs out after a confirmation dialog.
 * onCreate sets the layout and title, and initEvent attaches the click handlers to views from that
 * layout.
 */
package com.zalnetra.hxlsdx.ui.mine.activity

import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.widget.Button
import android.widget.TextView

import cn.sinata.xldutils_kotlin.activity.TitleActivity
import cn.sinata.xldutils_kotlin.activity.WebViewActivity
import cn.sinata.xldutils_kotlin.utils.alertDialog
import cn.sinata.xldutils_kotlin.utils.SPUtils

import com.facebook.drawee.backends.pipeline.Fresco
import com.zalnetra.hxlsdx.R
import com.zalnetra.hxlsdx.net.API
import com.zalnetra.hxlsdx.ui.start.LoginActivity
import com.zalnetra.hxlsdx.utils.Const
import com.hyphenate.chat.EMClient
import com.qihoo.appstore.common.updatesdk.lib.UpdateHelper

import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class MoreActivity : TitleActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_more)
        title = "更多"
    }

    /**
     * Each view is looked up by id in activity_more, so every id used here must exist in the
     * layout set in onCreate.
     */
    override fun initEvent() {

        findViewById<TextView>(R.id.tv_safety).onClick {
            startActivity<AccountSecurityActivity>()
        }
        findViewById<TextView>(R.id.tv_feedback).onClick {
            startActivity<FeedBackActivity>()
        }
        findViewById<TextView>(R.id.tv_privacy).onClick {
            startActivity<PrivacySettingActivity>()
        }
        findViewById<TextView>(R.id.tv_help).onClick {
            // The help page URL is API.HTML_URL with "2" appended, and it is passed to
            // WebViewActivity under the "title" and "url" extras.
            startActivity<WebViewActivity>("title" to "帮助中心", "url" to (API.HTML_URL + "2"))
        }
        findViewById<TextView>(R.id.tv_clear).onClick {
            // Only Fresco's disk caches are cleared, and the success toast is shown without
            // checking the result.
            Fresco.getImagePipeline().clearDiskCaches()
            toast("清除成功！")
        }
        findViewById<TextView>(R.id.tv_version).onClick {
            checkUpdateManual()
        }

        findViewById<Button>(R.id.btn_exit).onClick {
            // Logout keeps the first-use flag and the service phone across the preference wipe
            alertDialog("注意", "您确定要退出登录吗？", true, "确定", "取消",
                    DialogInterface.OnClickListener { _, _ ->
                        val servicePhone = SPUtils.instance().getString(Const.User.SERVICE_PHONE)
                        SPUtils.instance().clear().apply()
                        // These writes must follow the clear, since clear().apply() would wipe
                        // anything written before it.
                        SPUtils.instance().put(Const.User.FIRST_USE, false).apply()
                        SPUtils.instance().put(Const.User.SERVICE_PHONE, servicePhone).apply()
                        // The chat session is logged out only after the local preferences have
                        // been reset.
                        EMClient.getInstance().logout(true)
                        startActivity<LoginActivity>()
                        closeAll()
                    },
                    DialogInterface.OnClickListener { _, _ -> })
        }
    }


    /**
     * UpdateHelper is initialized with a theme colour before manualUpdate asks it to check this
     * package for a newer version.
     */
    private fun checkUpdateManual() {
        val packageName = "com.zalnetra.hxlsdx"

        if (!TextUtils.isEmpty(packageName)) {
            UpdateHelper.getInstance().init(applicationContext, Color.parseColor("#007a37"))
            UpdateHelper.getInstance().setDebugMode(true)
            UpdateHelper.getInstance().manualUpdate(packageName)
        }
    }


}
