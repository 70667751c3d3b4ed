package com.zalnetra.hxlsdx.drive

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import android.os.Parcelable
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.CompoundButton
import android.widget.TabWidget
import android.widget.TextView
import backend.BackendServer
import cn.sinata.xldutils_kotlin.data.ResultData
import cn.sinata.xldutils_kotlin.fragment.RecyclerFragment
import cn.sinata.xldutils_kotlin.utils.SPUtils
import com.zalnetra.hxlsdx.R
import com.zalnetra.hxlsdx.utils.Const
import io.reactivex.Flowable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.io.FileOutputStream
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

    /** Opens [cls] with the extras its callers put. */
    fun <T : Activity> open(cls: Class<T>, vararg extras: Pair<String, Any>): T {
        val intent = Intent(RuntimeEnvironment.getApplication(), cls)
        for ((k, v) in extras) when (v) {
            is Int -> intent.putExtra(k, v)
            is String -> intent.putExtra(k, v)
            is Parcelable -> intent.putExtra(k, v)
            is ArrayList<*> -> @Suppress("UNCHECKED_CAST") intent.putParcelableArrayListExtra(k, v as ArrayList<Parcelable>)
        }
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /** The answer of one of the app's own calls (the server's state as the app reads it). */
    fun <T> await(call: Flowable<ResultData<T>>): ResultData<T> {
        var result: ResultData<T>? = null
        call.subscribe({ result = it }, { throw it })
        until { result != null }
        return result!!
    }

    /** A load-more of the list behind API [path] that the server fails, then another: the second asks again for page 2. */
    fun loadMoreAfterAFailure(path: String, loadMore: () -> Unit) {
        BackendServer.takeCall(path)
        BackendServer.failNext(path)
        loadMore()
        assertTrue(until { BackendServer.takeCall(path) != null })
        settle()
        loadMore()
        var call: Map<String, String>? = null
        assertTrue(until { call = BackendServer.takeCall(path); call != null })
        assertEquals("2", call!!["pageNum"])
        settle()
    }

    fun View.shows(text: String): Boolean {
        val found = ArrayList<View>()
        findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT)
        return found.any { it.isShown }
    }

    /** Taps the shown view with this text (a row, a tab title, an option): the nearest one that takes clicks. */
    fun tap(root: View, text: String) {
        val found = ArrayList<View>()
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT)
        var v: View = found.first { it.isShown }
        while (!v.hasOnClickListeners() && v !is CompoundButton) v = v.parent as View
        click(v)
    }

    fun tap(activity: Activity, text: String) = tap(activity.window.decorView, text)

    /** Taps the main screen's tab with this label. */
    fun tab(main: Activity, label: String) {
        val found = ArrayList<View>()
        main.window.decorView.findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT)
        var v = found.first { it.isShown }
        while (v.parent !is TabWidget) v = v.parent as View
        click(v)
    }

    /** Texts of the page the screen's ViewPager shows now (none while its pages are not there yet). */
    fun page(activity: Activity): List<String> {
        val pager = activity.findViewById<ViewPager>(R.id.viewPager)
        val pages = pager.adapter as FragmentPagerAdapter? ?: return emptyList()
        return pages.getItem(pager.currentItem).view?.let { texts(it) } ?: emptyList()
    }

    fun list(fragment: RecyclerFragment): RecyclerView =
            fragment.view!!.findViewById<View>(R.id.xld_recycler) as RecyclerView

    /** The list row (item view) showing this text, scrolling the list to it. */
    fun row(list: RecyclerView, text: String): View {
        var found: View? = null
        until {
            found = (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { it.shows(text) }
            if (found == null && list.canScrollVertically(1)) list.scrollBy(0, list.height / 2)
            else if (found == null) list.scrollToPosition(0)
            found != null
        }
        return found ?: throw AssertionError("no row shows $text")
    }

    fun dialog(fragments: FragmentManager, tag: String): View {
        until { fragments.findFragmentByTag(tag) != null }
        return (fragments.findFragmentByTag(tag) as DialogFragment).dialog.window!!.decorView
    }

    /** Confirms the MessageDialog shown in [fragments] once it asks [text], and waits for it to close. */
    fun confirm(fragments: FragmentManager, text: String) {
        val d = dialog(fragments, "MessageDialog")
        assertTrue(d.shows(text))
        click(d.findViewById(R.id.confirm_btn))
        until { fragments.findFragmentByTag("MessageDialog") == null }
    }

    fun View.button(id: Int): TextView = findViewById(id)

    /** A picked picture: a small PNG file of one colour. */
    fun photo(name: String, color: Int): String {
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "$name.png")
        val bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(color)
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file.path
    }
}
