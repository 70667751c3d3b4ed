/*
 * Shows the user's courses in three CourseFragment pages, built with the arguments 1, 2 and 3,
 * inside a ViewPager tied to a MySlidingTabLayout under a titled bar. MyPagerAdapter pairs the
 * fragments with mTitles by index, so both must stay the same length and order.
 */
package com.zalnetra.hxlsdx.ui.mine.activity

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import cn.sinata.xldutils_kotlin.activity.TitleActivity
import com.zalnetra.hxlsdx.R
import com.zalnetra.hxlsdx.custom.MySlidingTabLayout
import com.zalnetra.hxlsdx.ui.message.adapter.MyPagerAdapter
import com.zalnetra.hxlsdx.ui.mine.fragment.CourseFragment

//我的课程
class MyCourseActivity : TitleActivity() {
    private lateinit var adapter: MyPagerAdapter
    private val mTitles = arrayOf("视频课程", "直播课程", "线下培训")
    private val mFragments = ArrayList<Fragment>().apply {
        add(CourseFragment.instance(1))
        add(CourseFragment.instance(2))
        add(CourseFragment.instance(3))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before the pager and tab strip are looked up, because
        // findViewById searches this content view.
        setContentView(R.layout.activity_my_course)
        setTitle("我的课程")
        adapter = MyPagerAdapter(supportFragmentManager, mFragments, mTitles)
        findViewById<ViewPager>(R.id.viewPager).adapter = adapter
        findViewById<MySlidingTabLayout>(R.id.st_tab).setViewPager(findViewById<ViewPager>(R.id.viewPager))
    }
}
