/*
 * Shows a lecturer's courses in four tabs and adds a title-bar button that opens
 * ReleaseCourseActivity. Each tab is a LecturerCourseFragment made with index 0 to 3 and paired by
 * position with the titles in mTitles. MyPagerAdapter receives both lists and is set on viewPager,
 * and only after that is st_tab bound to the pager.
 */
package com.zalnetra.hxlsdx.ui.mine.activity

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.View
import cn.sinata.xldutils_kotlin.activity.TitleActivity
import com.zalnetra.hxlsdx.R
import com.zalnetra.hxlsdx.ui.message.adapter.MyPagerAdapter
import com.zalnetra.hxlsdx.ui.mine.fragment.LecturerCourseFragment
import kotlinx.android.synthetic.main.activity_teacher.*
import org.jetbrains.anko.startActivity

class LecturerActivity : TitleActivity() {

    private val mTitles = arrayOf("全部课程", "待审核", "待开始", "进行中")

    /**
     * The order must match mTitles, since the fragment at position i appears under title i.
     */
    private val mFragments: ArrayList<Fragment> = arrayListOf(
            LecturerCourseFragment.instance(0),
            LecturerCourseFragment.instance(1),
            LecturerCourseFragment.instance(2),
            LecturerCourseFragment.instance(3)
    )

    private lateinit var adapter: MyPagerAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_teacher)
        setTitle("我是讲师")

        titleBar.addRightButton("发布课程", 0, View.OnClickListener {
            startActivity<ReleaseCourseActivity>()
        })
        titleBar.getRightButton(0).setTextColor(resources.getColor(R.color.white))

        adapter = MyPagerAdapter(supportFragmentManager, mFragments, mTitles)
        viewPager.adapter = adapter
        st_tab.setViewPager(viewPager)
    }
}
