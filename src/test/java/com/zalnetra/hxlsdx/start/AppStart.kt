package com.zalnetra.hxlsdx.start

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.support.v4.view.ViewPager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import backend.BackendServer
import cn.sinata.xldutils_kotlin.utils.SPUtils
import com.zalnetra.hxlsdx.R
import com.zalnetra.hxlsdx.ui.start.GuideActivity
import com.zalnetra.hxlsdx.utils.Const
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

/**
 * Starts the app as Android does, under Robolectric: `mvn -B test -Dtest=AppStart`.
 * The backend stand-in runs on a loopback port, the manifest's application (HApplication) is up, the
 * LAUNCHER activity is launched and the clock runs; each activity a screen starts is followed. Every
 * screen is drawn to target/start/NN-Name.png, and its name and texts are printed.
 * `-Dstart.user=1` starts as a returning user (a saved user id the stand-in knows).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppStart {

    @Test
    fun start() {
        BackendServer.start()
        val app = RuntimeEnvironment.getApplication()
        System.getProperty("start.user")?.let { SPUtils.instance().put(Const.User.USER_ID, it.toInt()).apply()
            SPUtils.instance().put(Const.User.FIRST_USE, false).apply() }
        val out = File("target/start").apply { mkdirs() }
        var intent: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)
        var step = 0
        while (intent != null && step < 10) {
            step++
            val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
            val activity = Robolectric.buildActivity(cls, intent).setup().get()
            intent = run(activity, 1500)
            val png = File(out, String.format("%02d-%s.png", step, cls.simpleName))
            shot(activity, png)
            println("== ${cls.name}  ($png)")
            texts(activity.window.decorView).forEach { println("   $it") }
            ShadowToast.getTextOfLatestToast()?.let { println("   toast: $it") }
            if (intent == null && activity is GuideActivity) { // a first start: the guide's last page leads on
                activity.findViewById<ViewPager>(R.id.mViewPager).currentItem = 2
                run(activity, 100)
                ArrayList<View>().also { activity.window.decorView.findViewsWithText(it, "立即体验", View.FIND_VIEWS_WITH_TEXT) }
                        .single { it.isShown }.performClick()
            }
            if (intent == null) intent = run(activity, 10_000)
        }
    }

    /** Runs the clock up to [ms] (server answers arrive meanwhile); the next activity started, if any. */
    private fun run(activity: Activity, ms: Long): Intent? {
        val looper = shadowOf(Looper.getMainLooper())
        val app = shadowOf(RuntimeEnvironment.getApplication())
        var left = ms
        while (left > 0 && app.peekNextStartedActivity() == null) {
            Thread.sleep(40)
            looper.idleFor(Duration.ofMillis(100))
            left -= 100
        }
        return app.nextStartedActivity
    }

    private fun shot(activity: Activity, file: File) {
        val root = activity.window.decorView
        val dm = activity.resources.displayMetrics
        root.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, dm.widthPixels, dm.heightPixels)
        val bitmap = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() }
                ?: view.hint?.let { "[$it]" })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
