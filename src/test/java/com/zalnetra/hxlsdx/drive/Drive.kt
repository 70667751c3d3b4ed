package com.zalnetra.hxlsdx.drive

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import cn.sinata.xldutils_kotlin.utils.SPUtils
import com.zalnetra.hxlsdx.utils.Const
import org.junit.Assert.assertNotNull
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Drives screens as a user does: runs the paused main looper while server answers arrive on other threads. */
object Drive {

    /** Runs the main looper (and its clock by [stepMs] each round) until [done] holds or 10 s pass. */
    fun until(stepMs: Long = 0, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMs))
            if (done()) return true
            Thread.sleep(20)
        }
        return false
    }

    /** Lets the server answer and the screen settle. */
    fun settle(ms: Long = 300) {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The saved user [userId] of [role], on a device that grants the location, camera, audio, storage and phone permissions. */
    fun signIn(userId: Int, role: Int) {
        SPUtils.instance().clear().apply()
        SPUtils.instance().put(Const.User.USER_ID, userId).apply()
        SPUtils.instance().put(Const.User.ROLE, role).apply()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE)
    }

    /** The location stand-in has no fix again. */
    fun noFix() {
        System.clearProperty("amap.fix.latitude")
        System.clearProperty("amap.fix.longitude")
    }

    fun click(view: View) {
        view.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun type(view: TextView, text: String) {
        view.text = text
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Texts shown on the activity's screen. */
    fun texts(activity: Activity) = texts(activity.window.decorView)

    /** Texts shown inside [root]. */
    fun texts(root: View): List<String> {
        val found = ArrayList<String>()
        fun walk(v: View) {
            if (!v.isShown) return
            if (v is TextView && v.text.isNotEmpty()) found.add(v.text.toString())
            if (v is android.view.ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(root)
        return found
    }

    fun shows(activity: Activity, text: String) = texts(activity).any { it.contains(text) }

    /** The next activity the app started (waiting for it), or null. */
    fun started(): Intent? {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        until { app.peekNextStartedActivity() != null }
        return app.nextStartedActivity
    }

    /** Opens the activity the app just started, as Android would. */
    fun <T : Activity> follow(cls: Class<T>): T {
        val intent = started()
        assertNotNull("nothing was started", intent)
        require(intent!!.component!!.className == cls.name) { "started ${intent.component!!.className}" }
        return Robolectric.buildActivity(cls, intent).setup().get()
    }
}
