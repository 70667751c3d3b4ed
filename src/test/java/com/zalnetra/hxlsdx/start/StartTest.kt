/*
 * Checks the app's start under Robolectric. The manifest's application must set its global
 * singletons. The splash, after its countdown, must send a user with no saved id to login and user
 * 1 to the main screen with its four tabs. Each test starts BackendServer and resets the shared
 * preferences first, so no test sees another's saved user.
 */
package com.zalnetra.hxlsdx.start

import android.os.Looper
import android.view.View
import backend.BackendServer
import cn.sinata.xldutils_kotlin.utils.SPUtils
import cn.sinata.xldutils_kotlin.xldUtils
import com.hyphenate.easeui.controller.EaseUI
import com.zalnetra.hxlsdx.base.HApplication
import com.zalnetra.hxlsdx.ui.MainActivity
import com.zalnetra.hxlsdx.ui.start.LauncherActivity
import com.zalnetra.hxlsdx.ui.start.LoginActivity
import com.zalnetra.hxlsdx.utils.Const
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The manifest's application starts, and the splash leads on by the saved user. */
@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Before
    fun start() {
        BackendServer.start()
        // Clearing makes USER_ID absent unless a test puts one, which the login case relies on.
        SPUtils.instance().clear().apply()
        SPUtils.instance().put(Const.User.FIRST_USE, false).apply() // not a first start (that shows the guide)
    }

    @Test
    fun applicationInitialises() {
        val app = RuntimeEnvironment.getApplication()
        assertSame(app, HApplication.app)
        assertNotNull(EaseUI.getInstance().userProfileProvider)
        assertSame(app, xldUtils.application)
    }

    /** Launches the splash, runs its countdown; the activity it started. */
    private fun splash(): Class<*> {
        Robolectric.buildActivity(LauncherActivity::class.java).setup()
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // Polls at most 100 rounds, each moving the main looper 100 ms of virtual time, about 10 s
        // in all, and stops once an activity start is queued. The short real sleep lets answers
        // from other threads arrive between rounds.
        for (i in 0 until 100) {
            if (app.peekNextStartedActivity() != null) break
            Thread.sleep(30)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
        // nextStartedActivity is null if the loop ran out, so a splash that never leads on fails
        // here instead of returning a class.
        return Class.forName(app.nextStartedActivity.component!!.className)
    }

    @Test
    fun splashWithoutSavedUserLandsOnLogin() {
        assertEquals(LoginActivity::class.java, splash())
    }

    @Test
    fun splashWithSavedUserLandsOnMainWithFourTabs() {
        SPUtils.instance().put(Const.User.USER_ID, 1).apply()
        assertEquals(MainActivity::class.java, splash())
        // The test never puts a nickname, so this value must have been stored while the splash ran
        // for user 1.
        assertEquals("小李", SPUtils.instance().getString(Const.User.NIKE_NAME))
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        for (tab in listOf("首页", "朋友圈", "消息", "我的")) {
            val found = ArrayList<View>()
            main.window.decorView.findViewsWithText(found, tab, View.FIND_VIEWS_WITH_TEXT)
            assertTrue(tab, found.any { it.isShown })
        }
    }
}
