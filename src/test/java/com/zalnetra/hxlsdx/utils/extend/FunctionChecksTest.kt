package com.zalnetra.hxlsdx.utils.extend

import android.app.Activity
import android.app.Application
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** The input checks of the account, evaluation and video screens: each failing check says why in a toast. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], application = Application::class)
class FunctionChecksTest {
    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    private fun fails(check: Boolean, toast: String) {
        assertFalse(check)
        assertEquals(toast, ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun phoneChecks() {
        fails(activity.checkPhoneNumber(""), "请输入手机号")
        fails(activity.checkPhoneNumber("1380013800"), "手机号不合法")
        assertTrue(activity.checkPhoneNumber("13800138000"))
        fails(activity.checkSamePhone("", "13900139000"), "请输入原手机号")
        fails(activity.checkSamePhone("12345", "13900139000"), "原手机号不合法")
        fails(activity.checkSamePhone("13800138000", ""), "请输入新手机号")
        fails(activity.checkSamePhone("13800138000", "2390013900"), "新手机号不合法")
        fails(activity.checkSamePhone("13800138000", "13800138000"), "原手机号与新手机号不能相同")
        assertTrue(activity.checkSamePhone("13800138000", "13900139000"))
    }

    @Test
    fun passwordAndCodeChecks() {
        fails(activity.checkPassword(""), "请输入密码")
        fails(activity.checkPassword("12345"), "密码的长度在6到20位之间")
        fails(activity.checkPassword("a".repeat(21)), "密码的长度在6到20位之间")
        assertTrue(activity.checkPassword("123456"))
        fails(activity.checkCaptcha(""), "请输入验证码")
        fails(activity.checkCaptcha("12345"), "请输入6位数")
        assertTrue(activity.checkCaptcha("123456"))
    }

    @Test
    fun commentScoreNeedsAllThreeStars() {
        fails(checkCommentScore(activity, 0f, 3f, 3f), "请评价授课内容")
        fails(checkCommentScore(activity, 3f, 0f, 3f), "请评价授课方式")
        fails(checkCommentScore(activity, 3f, 3f, 0f), "请评价授课效果")
        assertTrue(checkCommentScore(activity, 1f, 2.5f, 5f))
    }

    @Test
    fun playUrlMustBeAVideoFile() {
        fails(checkUrlValidate(activity, "rtmp://127.0.0.1/live/a"), "点播地址错误")
        fails(checkUrlValidate(activity, "http://flv.example/a.flv"), "点播地址错误")
        fails(checkUrlValidate(activity, "http://127.0.0.1/a.avi"), "点播地址错误")
        assertTrue(checkUrlValidate(activity, "http://127.0.0.1/a.mp4"))
        assertTrue(checkUrlValidate(activity, "http://127.0.0.1/a.m3u8"))
    }
}
