/*
 * Shows two StudentOrTeacherFragment pages, built with the arguments 1 and 2, in a ViewPager with
 * a MySlidingTabLayout tab strip, and closes the screen when the close icon is tapped.
 * MyPagerAdapter pairs mFragments with mTitles by index, so both must keep the same length and
 * order.
 */
package com.zalnetra.hxlsdx.ui.mine.activity

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.ImageView
import cn.sinata.xldutils_kotlin.activity.BaseActivity
import com.zalnetra.hxlsdx.R
import com.zalnetra.hxlsdx.custom.MySlidingTabLayout
import com.zalnetra.hxlsdx.ui.message.adapter.MyPagerAdapter
import com.zalnetra.hxlsdx.ui.mine.fragment.StudentOrTeacherFragment
import org.jetbrains.anko.sdk25.coroutines.onClick

class MyAttentionActivity : BaseActivity() {

    private lateinit var adapter: MyPagerAdapter
    private val mTitles = arrayOf("学友", "讲师")
    /**
     * Built once per activity instance as the field initialises, before onCreate runs.
     */
    private val mFragments = ArrayList<Fragment>().apply {
        add(StudentOrTeacherFragment.instance(1))
        add(StudentOrTeacherFragment.instance(2))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_attention)
        initStatusBar(findViewById<View>(R.id.view_status_bar))

        adapter = MyPagerAdapter(supportFragmentManager, mFragments, mTitles)
        findViewById<ViewPager>(R.id.viewPager).adapter = adapter
        findViewById<MySlidingTabLayout>(R.id.st_tab).setViewPager(findViewById<ViewPager>(R.id.viewPager))

        findViewById<ImageView>(R.id.iv_close).onClick { finish() }
    }
}
