/*
 * Shows a paged list of another user's courses, fetched with the viewer's id, the target user's id
 * and a page number. Tapping a row fetches that course's details and opens a detail screen chosen
 * by the course type. `pageIndex` is shared state: refresh resets it to 1, load-more raises it
 * before the request, and the callbacks lower it again when a later page is empty or fails.
 * `mData` is the list the adapter draws, so it is changed in place and then followed by
 * `notifyDataSetChanged`.
 */
package com.zalnetra.hxlsdx.ui.pycircle.fragment

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View

import cn.sinata.xldutils_kotlin.adapter.BaseRecyclerAdapter
import cn.sinata.xldutils_kotlin.fragment.RecyclerFragment
import cn.sinata.xldutils_kotlin.fragment.addItemDecoration
import cn.sinata.xldutils_kotlin.rxutils.ResultDataSubscriber

import com.zalnetra.hxlsdx.R
import com.zalnetra.hxlsdx.net.HttpManager
import com.zalnetra.hxlsdx.ui.home.activity.LiveOfflineCourseDetailActivity
import com.zalnetra.hxlsdx.ui.home.activity.VideoCourseDetailActivity
import com.zalnetra.hxlsdx.ui.home.adapter.CourseAdapter
import com.zalnetra.hxlsdx.ui.home.model.CourseInfo
import com.zalnetra.hxlsdx.ui.home.model.CourseModel
import com.zalnetra.hxlsdx.ui.home.model.OtherUser
import com.zalnetra.hxlsdx.utils.extend.getUserId
import com.tbruyelle.rxpermissions2.RxPermissions

import org.jetbrains.anko.dip
import org.jetbrains.anko.support.v4.startActivity

class StudyCourseFragment : RecyclerFragment() {
    private lateinit var adapter: CourseAdapter
    companion object {
        /**
         * Stores the target id under the key that `userID2` reads back, and marks the fragment
         * visible from the start.
         */
        fun instance(userID2: Int): StudyCourseFragment {
            val fragment = StudyCourseFragment()
            val bundle = Bundle()
            bundle.putInt("userID2", userID2)
            fragment.arguments = bundle
            fragment.userVisibleHint = true
            return fragment
        }
    }

    /**
     * Falls back to 0 when the fragment has no arguments.
     */
    private val userID2: Int by lazy { arguments?.getInt("userID2") ?: 0 }
    /**
     * The same list instance is handed to `CourseAdapter`, so it must be changed in place and
     * never reassigned.
     */
    private var mData: ArrayList<CourseModel> = ArrayList()
    override fun onFirstVisibleToUser() {
        addEmptyView("暂无数据")
        addItemDecoration(activity.dip(15), R.color.transparent)
        getOtherUser()
    }

    /**
     * Pages are counted from 1.
     */
    var pageIndex = 1

    override fun pullDownRefresh() {
        super.pullDownRefresh()
        pageIndex = 1
        getOtherUser()
    }

    override fun loadMore() {
        super.loadMore()
        // Raised before the request, so asking for page 3 and getting nothing back drops it to 2
        // again in `onSuccess`.
        pageIndex++
        getOtherUser()
    }

    override fun setAdapter(): RecyclerView.Adapter<*> {
        adapter = CourseAdapter(mData)
        adapter.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
            override fun onItemClick(view: View?, position: Int) {
                // The click position indexes `mData` directly, which relies on the adapter rows
                // matching `mData` one to one.
                val courseModel = mData[position]
                getCourseInfo(courseModel.type, courseModel.id)
            }
        })
        return adapter
    }

    private fun getOtherUser() {
        HttpManager.getOtherUser(getUserId(context), userID2, pageIndex).subscribe(object : ResultDataSubscriber<OtherUser>(this) {
            override fun onSuccess(msg: String?, data: OtherUser?) {
                // Page 1 replaces the list, while later pages append to it.
                if (pageIndex == 1)
                    mData.clear()
                // Throws if the response has no data or no course list.
                val courseList = data?.courseList!!
                if (courseList.isEmpty()) {
                    // An empty first page leaves the list cleared. An empty later page steps the
                    // page back and shows the no-more text instead.
                    if (pageIndex > 1) {
                        pageIndex--
                        if (pageIndex < 1)
                            pageIndex = 1
                        mSwipeRefreshLayout.setLoadMoreText("没有更多了")
                    }
                } else
                    mData.addAll(data.courseList)
                // Runs on every successful response, including an emptied first page.
                adapter.notifyDataSetChanged()
            }

            override fun onError(code: Int, msg: String) {
                super.onError(code, msg)
                // A failed load-more steps back, so the next one asks for the same page again.
                if (pageIndex > 1) pageIndex--
            }

            override fun onComplete() {
                super.onComplete()
                // Ends the refresh state whether the load succeeded or failed.
                refreshing = false
            }
        })


    }


    /**
     * 获取课程详情
     * @param  courseID 课程ID
     */
    private fun getCourseInfo(type: Int, courseID: Int) {

        // The progress dialog is shown as soon as the request is subscribed.
        HttpManager.getCourseInfo(getUserId(context), type, courseID).doOnSubscribe { showDialog() }.subscribe(object : ResultDataSubscriber<CourseInfo>(this) {
            override fun onSuccess(msg: String?, data: CourseInfo?) {
                // Type 1 opens the video screen, and types 2 and 3 open the live/offline screen
                // with the type passed along. Any other type opens nothing.
                when (type) {
                    1 -> {
                        startActivity<VideoCourseDetailActivity>("data" to data!!)
                    }
                    2, 3 -> {

                        if (type == 3) {
                            // Offline courses need location, storage and phone state access first
                            RxPermissions(activity)
                                    .request(android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_PHONE_STATE, android.Manifest.permission.READ_EXTERNAL_STORAGE)
                                    .subscribe({
                                        // The result is true only when every requested permission
                                        // is granted, so any refusal means no detail screen opens.
                                        if (!it) return@subscribe
                                        startActivity<LiveOfflineCourseDetailActivity>(
                                                "data" to data!!,
                                                "type" to type
                                        )
                                    })
                        } else {
                            startActivity<LiveOfflineCourseDetailActivity>(
                                    "data" to data!!,
                                    "type" to type
                            )
                        }
                    }
                }
            }
        })

    }



}
