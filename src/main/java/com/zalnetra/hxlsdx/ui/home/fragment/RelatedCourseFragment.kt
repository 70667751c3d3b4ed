/*
 * Shows a lecturer's courses as a paged list and opens a course's detail screen when a row is
 * tapped. The first visible moment, pull-to-refresh and load-more all go through
 * getLecturerDetail, which shares pageIndex and mData with them. A result for page 1 replaces the
 * list, and later pages append to it. A tap fetches that course's info and picks the detail screen
 * from the course type.
 */
package com.zalnetra.hxlsdx.ui.home.fragment

import android.Manifest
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
import com.zalnetra.hxlsdx.ui.home.model.LecturerDetail
import com.zalnetra.hxlsdx.utils.extend.getUserId
import com.tbruyelle.rxpermissions2.RxPermissions

import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity

class RelatedCourseFragment : RecyclerFragment() {
    private lateinit var adapter: CourseAdapter
    /**
     * The adapter is built on this same list, so rows change only after notifyDataSetChanged.
     */
    private var mData: ArrayList<CourseModel> = arrayListOf()

    //讲师ID
    val lecturerID: Int by lazy {
        // Reads the id put in by instance, and falls back to 0 when the fragment has no arguments.
        arguments?.getInt("lecturerID") ?: 0
    }

    //分页索引
    var pageIndex = 1

    companion object {
        /**
         * Creates the fragment with the lecturer id in its arguments and marks it as visible to
         * the user.
         */
        fun instance(lecturerID: Int): RelatedCourseFragment {
            val fragment = RelatedCourseFragment()
            val bundle = Bundle()
            bundle.putInt("lecturerID", lecturerID)
            fragment.arguments = bundle
            fragment.userVisibleHint = true
            return fragment
        }
    }

    override fun onFirstVisibleToUser() {
        // The empty view carries its text before the first request runs.
        addEmptyView("暂无数据")
        getLecturerDetail()
    }

    override fun pullDownRefresh() {
        super.pullDownRefresh()
        // Resetting the page before the request makes onSuccess clear the old rows.
        pageIndex = 1
        getLecturerDetail()
    }

    override fun loadMore() {
        super.loadMore()
        // The page is raised before the request, and an error or an empty page lowers it again.
        pageIndex++
        getLecturerDetail()
    }

    override fun setAdapter(): RecyclerView.Adapter<*> {
        adapter = CourseAdapter(mData)
        adapter.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
            override fun onItemClick(view: View?, position: Int) {
                // The position indexes mData, the list the adapter draws from.
                val courseModel = mData[position]
                this@RelatedCourseFragment.getCourseInfo(courseModel.type, courseModel.id)
            }
        })
        // Converts 15dp to pixels for transparent spacing between rows.
        addItemDecoration(activity.dip(15), R.color.transparent)
        return adapter
    }

    /**
     * 讲师详情
     */
    private fun getLecturerDetail() {
        HttpManager.getLecturerDetail(getUserId(context), lecturerID, pageIndex)
                .subscribe(object : ResultDataSubscriber<LecturerDetail>(this) {
                    override fun onSuccess(msg: String?, data: LecturerDetail?) {
                        // Page 1 replaces the list rather than appending to it.
                        if (pageIndex == 1) {
                            mData.clear()
                        }
                        // A null response or course list shows the list as it now stands and adds
                        // nothing.
                        val list = data?.courseList ?: return adapter.notifyDataSetChanged()
                        // An empty page after the first steps back, so the last loaded page stays
                        // current. For example, if page 3 comes back empty, pageIndex returns to 2
                        // and the next load-more asks for page 3 again. An empty page 1 leaves the
                        // list cleared, so the empty view shows.
                        if (list.isEmpty()) {
                            if (pageIndex > 1) {
                                pageIndex--
                                if (pageIndex < 1) {
                                    pageIndex = 1
                                }
                                mSwipeRefreshLayout.setLoadMoreText("没有更多了")
                            }
                        } else {
                            mData.addAll(list)
                        }

                        adapter.notifyDataSetChanged()
                    }

                    override fun onError(code: Int, msg: String) {
                        super.onError(code, msg)
                        // Stops the refresh indicator even though no data arrived.
                        isRefreshing = false
                        // A failed load-more steps back, so the next one asks for the same page again.
                        if (pageIndex > 1) pageIndex--
                    }
                })
    }

    /**
     * 课程信息
     */
    private fun getCourseInfo(type: Int, courseID: Int) {
        // A loading dialog is shown as soon as the request is subscribed.
        HttpManager.getCourseInfo(getUserId(context), type, courseID)
                .doOnSubscribe { showDialog() }
                .subscribe(object : ResultDataSubscriber<CourseInfo>(this) {
                    override fun onSuccess(msg: String?, data: CourseInfo?) {
                        // Type 1 opens the video detail screen. Type 2 opens the live/offline
                        // screen and passes the type along. Other values open nothing.
                        when (type) {
                            //视频课程
                            1 -> {
                                activity.startActivity<VideoCourseDetailActivity>("data" to data!!)
                            }

                            //线上直播、线下面授
                            2 -> {
                                activity.startActivity<LiveOfflineCourseDetailActivity>("data" to data!!, "type" to type)
                            }

                            //请求权限后打开详情
                            3 -> {
                                // Type 3 asks for location, storage and phone-state permissions
                                // before opening the live/offline screen.
                                RxPermissions(activity)
                                        .request(Manifest.permission.ACCESS_COARSE_LOCATION,
                                                Manifest.permission.ACCESS_FINE_LOCATION,
                                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                                Manifest.permission.READ_PHONE_STATE,
                                                Manifest.permission.READ_EXTERNAL_STORAGE)
                                        .subscribe {
                                            // The screen opens only when the request reports every
                                            // permission as granted.
                                            if (it) {
                                                activity.startActivity<LiveOfflineCourseDetailActivity>("data" to data!!, "type" to type)
                                            }
                                        }
                            }
                        }
                    }
                })
    }
}
