/*
 * Handles the course-detail response for AllCourseFragment by opening a detail screen chosen by
 * the course type. Type 1 opens VideoCourseDetailActivity. Type 2 opens
 * LiveOfflineCourseDetailActivity and passes the type along. Type 3 first asks for location,
 * phone-state and storage permissions through RxPermissions and opens the same offline screen only
 * after that. Any other type opens nothing.
 */
package com.zalnetra.hxlsdx.ui.home.fragment

import android.Manifest
import cn.sinata.xldutils_kotlin.fragment.BaseFragment
import cn.sinata.xldutils_kotlin.rxutils.ResultDataSubscriber
import com.zalnetra.hxlsdx.ui.home.activity.LiveOfflineCourseDetailActivity
import com.zalnetra.hxlsdx.ui.home.activity.VideoCourseDetailActivity
import com.zalnetra.hxlsdx.ui.home.model.CourseInfo
import com.tbruyelle.rxpermissions2.RxPermissions
import org.jetbrains.anko.support.v4.startActivity

/**
 * The fragment is used to start activities, while base goes to ResultDataSubscriber.
 */
class CourseInfoSubscriber(private val fragment: AllCourseFragment, private val type: Int, base: BaseFragment) : ResultDataSubscriber<CourseInfo>(base) {
    override fun onSuccess(msg: String?, data: CourseInfo?) {
        when (type) {
            1 -> {
                fragment.startActivity<VideoCourseDetailActivity>("data" to data!!)
            }
            2 -> {
                fragment.startActivity<LiveOfflineCourseDetailActivity>("data" to data!!, "type" to type)
            }
            3 -> {
                //todo 判断权限是否缺失,现有权限不足则重新申请权限
                RxPermissions(fragment.activity)
                        .request(
                                Manifest.permission.ACCESS_COARSE_LOCATION,
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_PHONE_STATE,
                                Manifest.permission.READ_EXTERNAL_STORAGE
                               )
                        .subscribe {
                            // With RxPermissions, the emitted value is true only when every
                            // requested permission is granted. If any is denied, the user stays on
                            // the list.
                            if (it) {
                                fragment.startActivity<LiveOfflineCourseDetailActivity>("data" to data!!, "type" to type)
                            }
                        }
            }
        }
    }

}
