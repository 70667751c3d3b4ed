/*
 * Drives the start and account flows in Robolectric against the in-process backend: the ad splash,
 * the guide, login, password reset, the service call, the main tabs, back-to-exit with a pushed
 * notification, and log-out. start() clears prefs, so each test begins as a first-time user with
 * nobody saved. returning() marks the guide as seen and can save a user id. Screens the app starts
 * are read with Drive.started or built with Drive.follow, and next() runs the clock for timed
 * hand-offs. The prefs are read back to check what login, reset and log-out saved or cleared.
 */
package com.zalnetra.hxlsdx.ui.start

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.support.v4.view.ViewPager
import android.support.v7.app.AlertDialog
import android.view.KeyEvent
import android.webkit.WebView
import android.widget.EditText
import android.widget.TabHost
import android.widget.TextView
import backend.BackendServer
import cn.sinata.xldutils_kotlin.utils.SPUtils
import cn.sinata.xldutils_kotlin.view.TitleBar
import com.hyphenate.chat.EMClient
import com.zalnetra.hxlsdx.R
import com.zalnetra.hxlsdx.drive.Drive
import com.zalnetra.hxlsdx.ui.MainActivity
import com.zalnetra.hxlsdx.ui.mine.activity.MoreActivity
import com.zalnetra.hxlsdx.utils.Const
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Ad page, guide, login, forgotten password, service phone, main screen, log out. */
@RunWith(RobolectricTestRunner::class)
class AccountJobsTest {
    /**
     * Both getters fetch again on each access instead of keeping a value from construction.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val sp get() = SPUtils.instance()

    @Before
    fun start() {
        BackendServer.start()
        sp.clear().apply()
    }

    /**
     * The default 0 saves no user, so the app treats the launch as a logged-out return.
     */
    private fun returning(userId: Int = 0) {
        sp.put(Const.User.FIRST_USE, false).apply()
        if (userId != 0) sp.put(Const.User.USER_ID, userId).apply()
    }

    /** The splash, with its ad page answered. */
    private fun splash(): LauncherActivity {
        val splash = Robolectric.buildActivity(LauncherActivity::class.java).setup().get()
        // until returns whether its condition became true, so the assert fails the test on a
        // timeout instead of letting it go on.
        assertTrue(Drive.until { splash.findViewById<TextView>(R.id.tv_time).isShown })
        return splash
    }

    /** Runs the clock until the screen starts the next one. */
    private fun next() = assertTrue(Drive.until(100) { shadowOf(app).peekNextStartedActivity() != null })

    private fun login(): LoginActivity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()

    private fun EditText.set(text: String) = Drive.type(this, text)

    private fun toast() = ShadowToast.getTextOfLatestToast()

    @Test
    fun adDetailFromTheSplash() {
        returning()
        val splash = splash()
        // Tapping the ad finishes the splash and opens the ad detail.
        Drive.click(splash.findViewById(R.id.image))
        assertTrue(splash.isFinishing)
        val detail = Drive.follow(LauncherDetailActivity::class.java)
        val web = detail.findViewById<WebView>(R.id.webView)
        // BackendServer.start() also returns the server's base URL, which is used here to build
        // the expected page address.
        assertEquals(BackendServer.start() + "app/system/getHtml?type=1", shadowOf(web).lastLoadedUrl)
        // With no saved user, back from the detail leads to login.
        detail.onBackPressed()
        assertEquals(LoginActivity::class.java.name, Drive.started()!!.component!!.className)
        assertTrue(detail.isFinishing)
        // with a saved user, the title bar's back leads to the main screen
        returning(1)
        val again = Robolectric.buildActivity(LauncherDetailActivity::class.java, Intent().putExtra("url", "x")).setup().get()
        Drive.click(again.titleBar.leftView)
        assertEquals(MainActivity::class.java.name, Drive.started()!!.component!!.className)
    }

    @Test
    fun firstStartShowsTheGuideOnce() {
        splash()
        next()
        val guide = Drive.follow(GuideActivity::class.java)
        val pager = guide.findViewById<ViewPager>(R.id.mViewPager)
        // Page index 2, the third page, is the last one and the only one with the start button.
        pager.currentItem = 2
        Drive.settle(50)
        val starts = ArrayList<android.view.View>()
        pager.findViewsWithText(starts, "立即体验", android.view.View.FIND_VIEWS_WITH_TEXT)
        // findViewsWithText also finds views on pages that are not showing. single over the shown
        // ones picks the visible button and fails if there is not exactly one.
        Drive.click(starts.single { it.isShown })
        Drive.follow(LoginActivity::class.java)
        // the next start goes straight on, and the guide's skip, with no user saved, opens the login screen
        splash()
        next()
        assertEquals(LoginActivity::class.java.name, Drive.started()!!.component!!.className)
        // The guide is built directly here. Its tv_time view serves as the skip button.
        val shown = Robolectric.buildActivity(GuideActivity::class.java).setup().get()
        Drive.click(shown.findViewById(R.id.tv_time))
        Drive.follow(LoginActivity::class.java)
    }

    @Test
    fun loginByJobNumberSavesTheUserAndOpensMain() {
        val login = login()
        // Job number E1001 belongs to user 1.
        login.findViewById<EditText>(R.id.et_account).set("E1001")
        login.findViewById<EditText>(R.id.et_password).set("123456")
        Drive.click(login.findViewById(R.id.btn_login))
        Drive.follow(MainActivity::class.java)
        assertEquals(1, sp.getInt(Const.User.USER_ID))
        assertEquals("小李", sp.getString(Const.User.NIKE_NAME))
        // The chat client is logged in under the user id as a string.
        assertEquals("1", EMClient.getInstance().currentUser)
        assertTrue(login.isFinishing)
    }

    @Test
    fun loginChecksFieldsAndShowsTheServerMessageOnce() {
        val login = login()
        val account = login.findViewById<EditText>(R.id.et_account)
        val password = login.findViewById<EditText>(R.id.et_password)
        // With both fields empty, the account check comes first.
        Drive.click(login.findViewById(R.id.btn_login))
        assertEquals("账号不能为空", toast())
        account.set("13800000001")
        Drive.click(login.findViewById(R.id.btn_login))
        assertEquals("密码不能为空", toast())
        password.set("654321")
        // The toast count is taken before a wrong-password login. After settle, it must have grown
        // by exactly one, so the server's message is not shown twice.
        val before = ShadowToast.shownToastCount()
        Drive.click(login.findViewById(R.id.btn_login))
        assertTrue(Drive.until { ShadowToast.shownToastCount() > before })
        Drive.settle()
        assertEquals("密码错误", toast())
        assertEquals(before + 1, ShadowToast.shownToastCount())
        // A failed login saves no user, and the id reads back as 0.
        assertEquals(0, sp.getInt(Const.User.USER_ID))
        // a phone number logs in by phone
        password.set("123456")
        Drive.click(login.findViewById(R.id.btn_login))
        Drive.follow(MainActivity::class.java)
        assertEquals(1, sp.getInt(Const.User.USER_ID))
        // a saved user the server doesn't know: one message, then login
        returning(99)
        val count = ShadowToast.shownToastCount()
        splash()
        next()
        Drive.follow(LoginActivity::class.java)
        assertEquals(count + 1, ShadowToast.shownToastCount())
        assertEquals("用户不存在", toast())
    }

    @Test
    fun forgottenPasswordIsResetWithTheSmsCode() {
        val phone = "13700000011"
        Drive.click(login().findViewById(R.id.tv_forget))
        val forget = Drive.follow(ForgetPwdActivity::class.java)
        val getCode = forget.findViewById<TextView>(R.id.tv_getCode)
        val confirm = forget.findViewById<TextView>(R.id.btn_confirm)
        val code = forget.findViewById<EditText>(R.id.et_code)
        val pwd = forget.findViewById<EditText>(R.id.et_pwd)
        Drive.click(getCode)
        assertEquals("请输入手机号", toast())
        // Ten digits count as an invalid phone number.
        forget.findViewById<EditText>(R.id.et_phone).set("1390000000")
        Drive.click(getCode)
        assertEquals("手机号不合法", toast())
        forget.findViewById<EditText>(R.id.et_phone).set(phone)
        Drive.click(getCode)
        // While the countdown runs, the button text ends in "s" and the button is disabled.
        assertTrue(Drive.until { getCode.text.endsWith("s") })
        assertFalse(getCode.isEnabled)
        // A 5-digit code fails the 6-digit rule before any request is sent.
        code.set("12345")
        Drive.click(confirm)
        assertEquals("请输入6位数", toast())
        // The backend's real code is read, and the other of the two values is picked, so this
        // 6-digit code is always wrong.
        code.set(if (BackendServer.smsCode(phone) == "000000") "111111" else "000000")
        // Five characters fail the 6-to-20-character password rule.
        pwd.set("abc12")
        Drive.click(confirm)
        assertEquals("密码的长度在6到20位之间", toast())
        pwd.set("abc123")
        Drive.click(confirm)
        assertTrue(Drive.until { toast() == "验证码错误" })
        assertFalse(forget.isFinishing)
        code.set(BackendServer.smsCode(phone))
        Drive.click(confirm)
        assertTrue(Drive.until { forget.isFinishing })
        assertEquals("密码已重置", toast())
        // A reset also stores the phone in prefs.
        assertEquals(phone, sp.getString(Const.User.PHONE))
        // the new password logs in
        val login = login()
        login.findViewById<EditText>(R.id.et_account).set(phone)
        login.findViewById<EditText>(R.id.et_password).set("abc123")
        Drive.click(login.findViewById(R.id.btn_login))
        Drive.follow(MainActivity::class.java)
        // This phone belongs to user 11.
        assertEquals(11, sp.getInt(Const.User.USER_ID))
    }

    @Test
    fun serviceCallDialsTheNumberTheSplashStored() {
        returning()
        splash()
        next()
        val login = Drive.follow(LoginActivity::class.java)
        // The call permission is granted before the tap, so the tap goes on to start the dialer.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE)
        Drive.click(login.findViewById(R.id.tv_call))
        val dial = Drive.started()!!
        assertEquals(Intent.ACTION_DIAL, dial.action)
        // The service number reaches a dial intent with a tel: URI, which opens the dialer without
        // placing the call.
        assertEquals("tel:028-85500000", dial.dataString)
        // without a stored number the tap does nothing
        sp.clear().apply()
        Drive.click(login.findViewById(R.id.tv_call))
        assertNull(shadowOf(app).nextStartedActivity)
    }

    private fun main(): MainActivity {
        returning(1)
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    @Test
    fun mainTabsSwitch() {
        val main = main()
        val tabs = main.findViewById<TabHost>(android.R.id.tabhost)
        val labels = listOf("首页", "朋友圈", "消息", "我的")
        // Tabs are clicked in reverse order, so each one is reached from the tab just chosen.
        for (i in labels.indices.reversed()) {
            Drive.click(tabs.tabWidget.getChildTabViewAt(i))
            Drive.settle(50)
            for (j in labels.indices) {
                val fragment = main.supportFragmentManager.findFragmentByTag(labels[j])
                // Only the clicked tab's fragment may be visible. The label names the tab in a
                // failure message.
                assertEquals(labels[j], i == j, fragment != null && fragment.isVisible)
            }
        }
    }

    @Test
    fun backTwiceWithinTwoSecondsExitsAndCommandsNotify() {
        val main = main()
        val back = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)
        // The first back only shows the hint. After 2100 ms the window has expired, so the next
        // back only shows the hint again. The two quick presses after it finish the activity.
        main.dispatchKeyEvent(back)
        assertEquals("再按一次退出程序", toast())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100))
        main.dispatchKeyEvent(back)
        assertFalse(main.isFinishing)
        main.dispatchKeyEvent(back)
        main.dispatchKeyEvent(back)
        assertTrue(main.isFinishing)

        val other = main()
        // A command message from admin is turned into a notification with id 1 that carries the
        // message text.
        EMClient.getInstance().chatManager().receiveCmdMessage("admin", "新课程已发布")
        val manager = app.getSystemService(NotificationManager::class.java)
        val shown = shadowOf(manager).getNotification(1)
        assertEquals("新课程已发布", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        other.finish()
    }

    @Test
    fun logOutFromMore() {
        val main = main()
        // The service phone is stored before log-out to check that log-out keeps it.
        sp.put(Const.User.SERVICE_PHONE, "028-85500000").apply()
        Drive.click(main.findViewById<TabHost>(android.R.id.tabhost).tabWidget.getChildTabViewAt(3))
        val mine = main.supportFragmentManager.findFragmentByTag("我的")!!
        Drive.click(mine.view!!.findViewById<TitleBar>(R.id.titleBar).getRightButton(0))
        val more = Drive.follow(MoreActivity::class.java)
        Drive.click(more.findViewById(R.id.btn_exit))
        // The exit button shows an AlertDialog, and its positive button confirms.
        val confirm = ShadowDialog.getLatestDialog() as AlertDialog
        Drive.click(confirm.getButton(DialogInterface.BUTTON_POSITIVE))
        Drive.follow(LoginActivity::class.java)
        // Log-out clears the user id and nickname, but keeps the service phone and the seen-guide
        // flag, and logs the chat client out.
        assertEquals(0, sp.getInt(Const.User.USER_ID))
        assertEquals("", sp.getString(Const.User.NIKE_NAME))
        assertEquals("028-85500000", sp.getString(Const.User.SERVICE_PHONE))
        assertFalse(sp.getBoolean(Const.User.FIRST_USE, true))
        assertFalse(EMClient.getInstance().isLoggedInBefore)
        // Both the settings screen and the main screen finish, so back cannot return to a
        // logged-in screen.
        assertTrue(more.isFinishing && main.isFinishing)
    }
}
