/*
 * Shows course or library categories as swipeable tabs. The course type comes from the launching
 * intent and sets the title. The user's categories are then requested, and on success each
 * category gets a tab and fragment, after a leading tab that shows all items. The activity
 * registers with AtyContainer while it is alive.
 */
package com.zalnetra.hxlsdx.ui.home.activity

import android.os.Bundle
import android.support.v4.app.Fragment
import cn.sinata.xldutils_kotlin.activity.TitleActivity
import cn.sinata.xldutils_kotlin.rxutils.ResultDataSubscriber
import com.zalnetra.hxlsdx.R
import com.zalnetra.hxlsdx.net.HttpManager
import com.zalnetra.hxlsdx.ui.home.fragment.AllCourseFragment
import com.zalnetra.hxlsdx.ui.home.fragment.LibraryFragment
import com.zalnetra.hxlsdx.ui.message.adapter.MyPagerAdapter
import com.zalnetra.hxlsdx.ui.mine.model.Classify
import com.zalnetra.hxlsdx.utils.AtyContainer
import com.zalnetra.hxlsdx.utils.extend.getUserId
import kotlinx.android.synthetic.main.activity_video_course.*
import org.jetbrains.anko.toast

/**
 * 全部课程
 */
class AllCourseActivity : TitleActivity() {
    private lateinit var adapter: MyPagerAdapter
    private val mFragments = ArrayList<Fragment>()
    private var courseType = 0//1-视频 2-直播 3-线下 4-图书馆
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_course)
        // The default is 0 when the extra is absent, and the when below has no else branch, so any
        // value outside 1 to 4 leaves the title unchanged.
        courseType = intent.getIntExtra("courseType", 0)
        when(courseType){
            1 -> setTitle("视频课程")
            2 -> setTitle("直播课程")
            3 -> setTitle("线下培训")
            4 -> setTitle("图书馆")
        }
        getClassify()
        AtyContainer.getInstance().addActivity(this)
    }

    /**
     * 获取课程分类
     */
    private fun getClassify() {
        HttpManager.getClassify(getUserId(this))
            .doOnSubscribe {
                showDialog()
            }.subscribe(object : ResultDataSubscriber<ArrayList<Classify>>(this) {
                override fun onSuccess(msg: String?, data: ArrayList<Classify>?) {
                    // An empty category list builds no tabs and never assigns the adapter.
                    if (data!!.isNotEmpty()) {
                        // Slot 0 is for the "all" tab and slots 1 to n hold category names. For
                        // example, 3 categories give 4 titles, and fragments are added in the same
                        // order so each title matches its page.
                        val mTitles = Array(data.size+1) { "" }
                        if(courseType!=4){
                            mTitles[0] = "全部课程"
                            // Category id 0 is passed for the page that shows everything.
                            mFragments.add(AllCourseFragment.instance(courseType,0))
                        }else {
                            mTitles[0] = "全部图书"
                            mFragments.add(LibraryFragment.instance(0))
                        }
                        for (i in 0 until data.size) {
                            mTitles[i + 1] = data[i].courseName
                            if(courseType!=4){
                                mFragments.add(AllCourseFragment.instance(courseType,data[i].id))
                            }else {
                                mFragments.add(LibraryFragment.instance(data[i].id))
                            }
                        }
                        // Tabs are spaced equally only up to four pages. For example, 3 categories
                        // make 4 tabs, which are spaced equally, while 4 categories make 5 tabs,
                        // which are not.
                        st_tab.setTabSpaceEqual(mFragments.size <= 4)
                        adapter = MyPagerAdapter(supportFragmentManager, mFragments, mTitles)
                        viewPager.adapter = adapter
                        // The pager gets its adapter before the tab strip is bound to it.
                        st_tab.setViewPager(viewPager)
                    }
                }

                override fun onError(code: Int, msg: String) {
                    // On failure only a toast is shown, and the pager stays empty until the screen
                    // is reopened.
                    toast("获取分类失败，请退出后再进入重新获取")
                }
            })

    }
    override fun onDestroy() {
        super.onDestroy()
        AtyContainer.getInstance().removeActivity(this)
    }
}
