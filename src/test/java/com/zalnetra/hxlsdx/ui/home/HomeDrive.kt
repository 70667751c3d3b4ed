package com.zalnetra.hxlsdx.ui.home

import android.app.Activity
import android.content.Intent
import android.support.v4.app.FragmentActivity
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.view.View
import com.zalnetra.hxlsdx.R
import com.zalnetra.hxlsdx.drive.Drive
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

/** What the home tests share: tapping a row by its text, the texts of a pager page, opening a screen. */
object HomeDrive {

    /** Clicks the nearest clickable view holding [text]. */
    fun tap(activity: Activity, text: String) {
        val found = ArrayList<View>()
        activity.window.decorView.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT)
        var v: View = found.first { it.isShown }
        while (!v.hasOnClickListeners()) v = v.parent as View
        Drive.click(v)
    }

    /** Texts of the page the screen's ViewPager shows now (none while its pages are not there yet). */
    fun page(activity: Activity): List<String> {
        val pager = activity.findViewById<ViewPager>(R.id.viewPager)
        val pages = pager.adapter as FragmentPagerAdapter? ?: return emptyList()
        return pages.getItem(pager.currentItem).view?.let { Drive.texts(it) } ?: emptyList()
    }

    /** Opens [cls] with the extras its callers put. */
    fun <T : Activity> open(cls: Class<T>, vararg extras: Pair<String, Any>): T {
        val intent = Intent(RuntimeEnvironment.getApplication(), cls)
        for ((k, v) in extras) when (v) {
            is Int -> intent.putExtra(k, v)
            is android.os.Parcelable -> intent.putExtra(k, v)
            is ArrayList<*> -> @Suppress("UNCHECKED_CAST") intent.putParcelableArrayListExtra(k, v as ArrayList<android.os.Parcelable>)
        }
        return Robolectric.buildActivity(cls, intent).setup().get()
    }
}
