/*
 * Robolectric tests of the mine tab's profile, settings screens and shared dialogs, run against
 * the local BackendServer. Preferences are cleared before each test, so login state comes only
 * from what that test writes. mine() writes FIRST_USE false and a user id, then lets
 * LauncherActivity start MainActivity and opens the fourth tab. more() and security() build on it
 * to reach deeper screens. Outcomes are read from toasts, SPUtils preferences and the server's
 * user record through server().
 */
package com.zalnetra.hxlsdx.ui.mine

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.support.v4.app.DialogFragment
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.Switch
import android.widget.TabHost
import android.widget.TextView
import backend.BackendServer
import cn.sinata.xldutils_kotlin.activity.BaseActivity
import cn.sinata.xldutils_kotlin.activity.CropImageActivity
import cn.sinata.xldutils_kotlin.activity.SelectPhotoDialog
import cn.sinata.xldutils_kotlin.activity.WebViewActivity
import cn.sinata.xldutils_kotlin.utils.SPUtils
import cn.sinata.xldutils_kotlin.view.TitleBar
import com.netease.demo.live.liveplayer.NEVideoView
import com.zalnetra.hxlsdx.R
import com.zalnetra.hxlsdx.dialog.CommentActivity
import com.zalnetra.hxlsdx.dialog.MessageDialog
import com.zalnetra.hxlsdx.dialog.ReportDialog
import com.zalnetra.hxlsdx.dialog.SelectCourseStyleDialog
import com.zalnetra.hxlsdx.dialog.SelectDateDialog
import com.zalnetra.hxlsdx.dialog.SelectItemDialog
import com.zalnetra.hxlsdx.dialog.VideoDialog
import com.zalnetra.hxlsdx.drive.Drive
import com.zalnetra.hxlsdx.net.HttpManager
import com.zalnetra.hxlsdx.ui.MainActivity
import com.zalnetra.hxlsdx.ui.home.model.UserInfo
import com.zalnetra.hxlsdx.ui.mine.activity.*
import com.zalnetra.hxlsdx.ui.start.LauncherActivity
import com.zalnetra.hxlsdx.ui.start.LoginActivity
import com.zalnetra.hxlsdx.utils.Const
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date

/** The mine tab's profile, settings and the shared dialogs. */
@RunWith(RobolectricTestRunner::class)
class SettingsJobsTest {
    /**
     * Both are getters, so each use reads the current application and preferences instance.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val sp get() = SPUtils.instance()

    @Before
    fun start() {
        BackendServer.start()
        // Wipes every saved key so no user or setting leaks in from an earlier test.
        sp.clear().apply()
    }

    private fun toast() = ShadowToast.getTextOfLatestToast()

    /**
     * Class name of the next started activity. It throws if no activity was started.
     */
    private fun started() = Drive.started()!!.component!!.className

    /** A returning user: the splash logs in with the saved id and opens main; then the mine tab. */
    private fun mine(userId: Int): MainActivity {
        // These keys must be saved before the launcher is built, because the launcher reads them
        // when it starts.
        sp.put(Const.User.FIRST_USE, false).apply()
        sp.put(Const.User.USER_ID, userId).apply()
        Robolectric.buildActivity(LauncherActivity::class.java).setup()
        // Waits, with Drive.until(500), until the launcher has started another activity.
        Drive.until(500) { shadowOf(app).peekNextStartedActivity() != null }
        val main = Drive.follow(MainActivity::class.java)
        // Tab index 3 is the mine tab.
        Drive.click(main.findViewById<TabHost>(android.R.id.tabhost).tabWidget.getChildTabViewAt(3))
        return main
    }

    private fun more(userId: Int): MoreActivity {
        val main = mine(userId)
        // The mine tab's fragment is found by its tag 我的. Its title bar's first right button opens
        // MoreActivity.
        val fragment = main.supportFragmentManager.findFragmentByTag("我的")!!
        Drive.click(fragment.view!!.findViewById<TitleBar>(R.id.titleBar).getRightButton(0))
        return Drive.follow(MoreActivity::class.java)
    }

    /**
     * Reads the user straight from the backend, bypassing the UI. data!! throws if the response is
     * empty.
     */
    private fun server(userId: Int): UserInfo = Drive.await(HttpManager.getUserInfo(userId)).data!!

    @Test
    fun profileSummaryAndItsEntries() {
        val main = mine(1)
        for (text in listOf("小李", "护理部", "每天进步一点点")) assertTrue(text, Drive.shows(main, text))
        // Each profile entry and the activity its click must start.
        val entries = mapOf(R.id.headImage to PersonInfoActivity::class.java, R.id.tv_my_course to MyCourseActivity::class.java,
                R.id.tv_my_test to MyExamActivity::class.java, R.id.tv_my_attention to MyAttentionActivity::class.java,
                R.id.tv_my_collection to MyCollectionActivity::class.java, R.id.tv_my_pycircle to MyPyCircleActivity::class.java,
                R.id.tv_my_credit to MyScoreActivity::class.java)
        for ((id, cls) in entries) {
            Drive.click(main.findViewById(id))
            assertEquals(cls.name, started())
        }
        // With no role saved, the lecturer entry only shows a toast. After ROLE 2 is written, the
        // same click on the same activity opens LecturerActivity, so the role is read at click
        // time.
        Drive.click(main.findViewById(R.id.tv_teacher))
        assertEquals("您还不是讲师哦~", toast())
        sp.put(Const.User.ROLE, 2).apply()
        Drive.click(main.findViewById(R.id.tv_teacher))
        assertEquals(LecturerActivity::class.java.name, started())
        // CALL_PHONE is granted first, and the click then starts ACTION_DIAL with the tel: number.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE)
        Drive.click(main.findViewById(R.id.tv_customer_service))
        val dial = Drive.started()!!
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:028-85500000", dial.dataString)
    }

    /**
     * Lets pending fragment work run for 50, then fetches the dialog by tag. The cast throws if
     * nothing with that tag is shown.
     */
    private fun dialog(host: BaseActivity, tag: String): DialogFragment {
        Drive.settle(50)
        return host.supportFragmentManager.findFragmentByTag(tag) as DialogFragment
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun nicknameSignatureAndAvatarAreSavedAndShown() {
        val main = mine(12)
        Drive.click(main.findViewById(R.id.headImage))
        val person = Drive.follow(PersonInfoActivity::class.java)
        val nickname = person.findViewById<TextView>(R.id.tv_nickname)
        assertTrue(Drive.until { nickname.text == "小吴" })
        for (text in listOf("吴琳", "女", "检验科", "检验师", "认真每一天")) assertTrue(text, Drive.shows(person, text))
        Drive.click(nickname)
        var edit = dialog(person, "UpdatePersonInfoDialog")
        val box = edit.view!!.findViewById<EditText>(R.id.et_content)
        assertEquals("小吴", box.text.toString())
        // An empty nickname is refused. Typing twelve characters keeps only the first 10.
        Drive.type(box, "")
        Drive.click(edit.view!!.findViewById(R.id.btn_action))
        assertEquals("昵称不能为空", toast())
        Drive.type(box, "一二三四五六七八九十十一")
        assertEquals(10, box.text.length)
        Drive.type(box, "吴小琳")
        Drive.click(edit.view!!.findViewById(R.id.btn_action))
        assertTrue(Drive.until { nickname.text == "吴小琳" })
        Drive.click(person.findViewById(R.id.tv_signature))
        // The signature reuses the same UpdatePersonInfoDialog tag, with its own title 个性签名.
        edit = dialog(person, "UpdatePersonInfoDialog")
        assertTrue(Drive.shows(person, "个性签名") && edit.isVisible)
        Drive.type(edit.view!!.findViewById(R.id.et_content), "天天向上")
        Drive.click(edit.view!!.findViewById(R.id.btn_action))
        assertTrue(Drive.until { person.findViewById<TextView>(R.id.tv_signature).text == "天天向上" })
        // the avatar: picked, cropped, compressed, uploaded
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // The avatar click starts SelectPhotoDialog for a result. An 80×60 PNG written to the
        // cache stands in for the picked photo.
        Drive.click(person.findViewById(R.id.headImage))
        val pick = shadowOf(person).nextStartedActivityForResult
        assertEquals(SelectPhotoDialog::class.java.name, pick.intent.component!!.className)
        val photo = File(app.cacheDir, "picked.png")
        FileOutputStream(photo).use { Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(person).receiveResult(pick.intent, Activity.RESULT_OK, Intent().putExtra(SelectPhotoDialog.PATH, photo.path))
        // After the pick, the profile starts CropImageActivity for a result. It is built from that
        // intent and its result is forwarded back.
        val cropIntent = shadowOf(person).nextStartedActivityForResult
        val crop = Robolectric.buildActivity(CropImageActivity::class.java, cropIntent.intent).setup().get()
        shadowOf(person).receiveResult(cropIntent.intent, shadowOf(crop).resultCode, shadowOf(crop).resultIntent)
        // The upload is done once the saved head URL contains /files/. The server must then agree
        // on all three values.
        assertTrue(Drive.until { sp.getString(Const.User.HEAD_URL).contains("/files/") })
        val saved = server(12)
        assertEquals(listOf("吴小琳", "天天向上", sp.getString(Const.User.HEAD_URL)), listOf(saved.nickname, saved.signature, saved.headUrl))
        assertEquals("吴小琳", sp.getString(Const.User.NIKE_NAME))
    }

    @Test
    fun moreOpensHelpSecurityAndChecks() {
        val more = more(1)
        Drive.click(more.findViewById(R.id.tv_help))
        val help = Drive.follow(WebViewActivity::class.java)
        assertTrue(Drive.shows(help, "帮助中心"))
        val web = (help.findViewById<ViewGroup>(cn.sinata.xldutils_kotlin.R.id.xld_title_content)).getChildAt(0) as WebView
        // start() is called again here for the base URL it returns. Help loads getHtml with type=2
        // in the WebView held by the title content.
        assertEquals(BackendServer.start() + "app/system/getHtml?type=2", shadowOf(web).lastLoadedUrl)
        Drive.click(more.findViewById(R.id.tv_clear))
        assertEquals("清除成功！", toast())
        Drive.click(more.findViewById(R.id.tv_version))
        assertEquals("当前已是最新版本", toast())
        Drive.click(more.findViewById(R.id.tv_safety))
        val security = Drive.follow(AccountSecurityActivity::class.java)
        Drive.click(security.findViewById(R.id.tv_bind_phone))
        assertEquals(BindPhoneActivity::class.java.name, started())
        Drive.click(security.findViewById(R.id.tv_change_pwd))
        assertEquals(ChangePwdActivity::class.java.name, started())
    }

    @Test
    fun feedbackCountsAndIsSent() {
        val more = more(1)
        Drive.click(more.findViewById(R.id.tv_feedback))
        val feedback = Drive.follow(FeedBackActivity::class.java)
        val send = feedback.titleBar.getRightButton(0)
        assertTrue(Drive.shows(feedback, "还可以输入200字"))
        Drive.click(send)
        assertEquals("反馈内容不能为空", toast())
        Drive.type(feedback.findViewById(R.id.et_advice), "希望多开直播课")
        assertTrue(Drive.shows(feedback, "还可以输入193字"))
        Drive.click(send)
        assertTrue(Drive.until { feedback.isFinishing })
        assertEquals("感谢您的反馈", toast())
    }

    @Test
    fun privacySwitchesAreSavedAndShownBack() {
        val more = more(12)
        Drive.click(more.findViewById(R.id.tv_privacy))
        var privacy = Drive.follow(PrivacySettingActivity::class.java)
        val ids = listOf(R.id.switch_name, R.id.switch_department, R.id.switch_duty, R.id.switch_score)
        // All four switches start on. Clicking duty and score writes 1 to IS_DUTY and IS_CREDIT.
        assertTrue(ids.all { privacy.findViewById<Switch>(it).isChecked })
        Drive.click(privacy.findViewById(R.id.switch_duty))
        assertTrue(Drive.until { sp.getInt(Const.User.IS_DUTY) == 1 })
        Drive.click(privacy.findViewById(R.id.switch_score))
        assertTrue(Drive.until { sp.getInt(Const.User.IS_CREDIT) == 1 })
        val saved = server(12)
        // On the server, on is stored as 2 and off as 1, giving 2, 2, 1, 1.
        assertEquals(listOf(2, 2, 1, 1), listOf(saved.isName, saved.isDepartment, saved.isDuty, saved.isCredit))
        // A fresh screen built with no intent shows the saved values back: true, true, false,
        // false.
        privacy = Robolectric.buildActivity(PrivacySettingActivity::class.java).setup().get()
        assertEquals(listOf(true, true, false, false), ids.map { privacy.findViewById<Switch>(it).isChecked })
    }

    private fun security(userId: Int): AccountSecurityActivity {
        Drive.click(more(userId).findViewById(R.id.tv_safety))
        return Drive.follow(AccountSecurityActivity::class.java)
    }

    @Test
    fun bindANewPhoneWithTheSmsCode() {
        Drive.click(security(13).findViewById(R.id.tv_bind_phone))
        val bind = Drive.follow(BindPhoneActivity::class.java)
        // The old phone field is filled with user 13's number.
        assertEquals("13700000013", bind.findViewById<EditText>(R.id.et_old_phone).text.toString())
        val newPhone = bind.findViewById<EditText>(R.id.et_new_phone)
        val getCode = bind.findViewById<TextView>(R.id.tv_getCode)
        // The code request checks, in turn: empty input, a number equal to the old one, and then
        // the server's check for a number already bound. Only then does the button count down and
        // disable.
        Drive.click(getCode)
        assertEquals("请输入手机号", toast())
        Drive.type(newPhone, "13700000013")
        Drive.click(getCode)
        assertEquals("原手机号与新手机号不能相同", toast())
        Drive.type(newPhone, "13800000001")
        Drive.click(getCode)
        assertTrue(Drive.until { toast() == "该手机号已被绑定" })
        Drive.type(newPhone, "13700000031")
        Drive.click(getCode)
        assertTrue(Drive.until { getCode.text.endsWith("s") && !getCode.isEnabled })
        val code = bind.findViewById<EditText>(R.id.et_code)
        // Chooses a code that is surely wrong: 111111 if the real code is 000000, else 000000.
        Drive.type(code, if (BackendServer.smsCode("13700000031") == "000000") "111111" else "000000")
        Drive.click(bind.findViewById(R.id.btn_confirm))
        assertTrue(Drive.until { toast() == "验证码错误" })
        // The real code comes from the server.
        Drive.type(code, BackendServer.smsCode("13700000031"))
        Drive.click(bind.findViewById(R.id.btn_confirm))
        assertTrue(Drive.until { bind.isFinishing })
        assertEquals("绑定成功", toast())
        assertEquals("13700000031", sp.getString(Const.User.PHONE))
        assertEquals("13700000031", server(13).phone)
    }

    @Test
    fun changePasswordThenLogInWithIt() {
        Drive.click(security(13).findViewById(R.id.tv_change_pwd))
        val change = Drive.follow(ChangePwdActivity::class.java)
        val (old, new, again) = listOf(R.id.et_old_password, R.id.et_new_password, R.id.et_new_password_again)
                .map { change.findViewById<EditText>(it) }
        val confirm = change.findViewById<View>(R.id.btn_confirm)
        // A five-character old password fails the 6 to 20 length check. A mismatch between the two
        // new fields is refused before the server is called.
        Drive.type(old, "12345")
        Drive.click(confirm)
        assertEquals("密码的长度在6到20位之间", toast())
        Drive.type(old, "654321")
        Drive.type(new, "newpass1")
        Drive.type(again, "newpass2")
        Drive.click(confirm)
        assertEquals("新密码与确认密码不一致", toast())
        Drive.type(again, "newpass1")
        Drive.click(confirm)
        // A well-formed but wrong old password is refused by the server. 123456 is accepted.
        assertTrue(Drive.until { toast() == "原密码错误" })
        Drive.type(old, "123456")
        Drive.click(confirm)
        assertTrue(Drive.until { change.isFinishing })
        assertEquals("密码修改成功", toast())
        // Logging in as E1013 with the new password opens main and saves user id 13.
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        Drive.type(login.findViewById(R.id.et_account), "E1013")
        Drive.type(login.findViewById(R.id.et_password), "newpass1")
        Drive.click(login.findViewById(R.id.btn_login))
        Drive.follow(MainActivity::class.java)
        assertEquals(13, sp.getInt(Const.User.USER_ID))
    }

    @Test
    fun commentInputReturnsTheTrimmedText() {
        val comment = Robolectric.buildActivity(CommentActivity::class.java).setup().get()
        val send = comment.findViewById<View>(R.id.tv_action)
        val box = comment.findViewById<EditText>(R.id.et_comment)
        // Input made only of spaces counts as empty.
        Drive.type(box, "   ")
        Drive.click(send)
        assertEquals("评论内容不能为空", toast())
        Drive.click(comment.findViewById(R.id.iv_expression))
        val menu = comment.findViewById<ViewGroup>(R.id.emojiconMenu)
        assertTrue(menu.isShown)
        val firstEmoji = (menu.getChildAt(0) as ViewGroup).getChildAt(0) as TextView
        Drive.type(box, " 好课")
        // The cursor is moved to the end so the emoji is appended after 好课.
        box.setSelection(box.length())
        Drive.click(firstEmoji)
        assertEquals(" 好课" + firstEmoji.text, box.text.toString())
        Drive.click(send)
        assertTrue(comment.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(comment).resultCode)
        // The box keeps the leading space, but the returned content is trimmed.
        assertEquals("好课" + firstEmoji.text, shadowOf(comment).resultIntent.getStringExtra("content"))
    }

    @Test
    fun sharedDialogsReturnWhatWasPicked() {
        val host = Robolectric.buildActivity(BaseActivity::class.java).setup().get()
        val picked = ArrayList<String>()
        fun show(dialog: DialogFragment): View {
            // Each dialog gets a distinct tag from the current count of picks. picked collects
            // every callback in the order it fires.
            dialog.show(host.supportFragmentManager, "d${picked.size}")
            Drive.settle(50)
            return dialog.view!!
        }
        val message = MessageDialog("确定删除吗？", "确定", "取消")
        message.setMessageDialogAction(object : MessageDialog.MessageDialogAction {
            override fun confirmOnClick() { picked.add("confirm") }
            override fun cancelOnClick() { picked.add("cancel") }
        })
        var view = show(message)
        assertTrue(Drive.shows(host, "确定删除吗？") || (view.findViewById<TextView>(R.id.tv_msg).text == "确定删除吗？"))
        Drive.click(view.findViewById(R.id.confirm_btn))
        Drive.click(view.findViewById(R.id.cancel_btn))
        // The report dialog hands back the text of the option clicked.
        val report = ReportDialog().apply { reportCause = { picked.add(it) } }
        view = show(report)
        val option = view.findViewById<TextView>(R.id.option2)
        Drive.click(option)
        val style = SelectCourseStyleDialog().apply { onClickListener = { picked.add(it) } }
        Drive.click(show(style).findViewById(R.id.tv_live))
        // Left untouched, the date dialog returns today at 00:00 and the item dialog returns its
        // first item. The live style returns 2.
        val date = SelectDateDialog().apply { onClickListener = { picked.add(it) } }
        Drive.click(show(date).findViewById(R.id.tv_sure))
        val item = SelectItemDialog(arrayListOf("护理技能", "院感防控")).apply { onClickListener = { picked.add(it) } }
        Drive.click(show(item).findViewById(R.id.tv_sure))
        val today = SimpleDateFormat("yyyy-MM-dd").format(Date())
        assertEquals(listOf("confirm", "cancel", option.text.toString(), "2", "$today 00:00", "护理技能"), picked)
        // The three pickers dismiss themselves after a pick, while the message and report dialogs
        // stay added.
        assertFalse(style.isAdded || date.isAdded || item.isAdded)
        assertTrue(message.isAdded && report.isAdded)
    }

    @Test
    fun videoDialogPlaysItsUrlAndClosesAtTheEnd() {
        // The video is served by the local backend. Playback starts on its own, and complete()
        // ends it, after which the screen finishes.
        val url = BackendServer.start() + "files/promo.mp4"
        val video = Robolectric.buildActivity(VideoDialog::class.java, Intent().putExtra("playUrl", url)).setup().get()
        val view = video.findViewById<NEVideoView>(R.id.video_view)
        assertTrue(Drive.until { view.isPlaying })
        view.complete()
        assertTrue(Drive.until { video.isFinishing })
        // a live-stream address is refused
        val live = Robolectric.buildActivity(VideoDialog::class.java, Intent().putExtra("playUrl", "rtmp://live/1")).setup().get()
        // An rtmp address is refused with a toast and never plays.
        assertEquals("点播地址错误", toast())
        assertFalse(live.findViewById<NEVideoView>(R.id.video_view).isPlaying)
    }
}
