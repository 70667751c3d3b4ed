/*
 * Each case runs one check against an activity started under Robolectric, then asserts both that
 * the check returned false and which message the latest toast carries. A case therefore fails if
 * the check passes or if it reports a different reason.
 */
package com.zalnetra.hxlsdx.utils.extend

import android.app.Activity
import android.app.Application
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** The input checks of the account, evaluation and video screens that no other test reaches: each failing check says why in a toast. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FunctionChecksTest {
    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /**
     * Only the latest toast is read, so this must follow the check it judges at once. A check that
     * shows no toast leaves the previous case's text in place.
     */
    private fun fails(check: Boolean, toast: String) {
        assertFalse(check)
        assertEquals(toast, ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun accountInputChecks() {
        fails(activity.checkSamePhone("", "13900139000"), "请输入原手机号")
        fails(activity.checkSamePhone("12345", "13900139000"), "原手机号不合法")
        fails(activity.checkSamePhone("13800138000", ""), "请输入新手机号")
        fails(activity.checkSamePhone("13800138000", "2390013900"), "新手机号不合法")
        fails(activity.checkPassword(""), "请输入密码")
        fails(activity.checkCaptcha(""), "请输入验证码")
    }

    @Test
    fun scoreAndPlayUrlChecks() {
        fails(checkCommentScore(activity, 3f, 0f, 3f), "请评价授课方式")
        fails(checkUrlValidate(activity, "http://127.0.0.1/a.avi"), "点播地址错误")
    }
}
