/*
 * Shows a paged list of courses filtered by type and classify id, loaded through
 * HttpManager.getCourseList for the current user. First visibility, pull-down refresh and
 * load-more all call getCourseList, and they share the pageIndex counter. Page 1 replaces mData
 * and later pages append to it; an empty later page or a failed request moves the counter back.
 * The adapter wraps mData directly, so every change to the list is followed by
 * notifyDataSetChanged. Tapping an item fetches that course's detail and passes it to
 * CourseInfoSubscriber, which picks the screen to open.
 */
package com.zalnetra.hxlsdx.ui.home.fragment

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View
import cn.sinata.xldutils_kotlin.adapter.BaseRecyclerAdapter
import cn.sinata.xldutils_kotlin.fragment.RecyclerFragment
import cn.sinata.xldutils_kotlin.fragment.addItemDecoration
import cn.sinata.xldutils_kotlin.rxutils.ResultDataSubscriber
import com.zalnetra.hxlsdx.R
import com.zalnetra.hxlsdx.net.HttpManager
import com.zalnetra.hxlsdx.ui.home.adapter.CourseAdapter
import com.zalnetra.hxlsdx.ui.home.model.CourseModel
import com.zalnetra.hxlsdx.utils.extend.getUserId
import org.jetbrains.anko.dip

class AllCourseFragment : RecyclerFragment() {

    /**
     * Read once from the bundle written by instance; it falls back to 0 when the fragment has no
     * arguments.
     */
    val type by lazy {
        if (arguments != null) arguments.getInt("type") else 0
    }

    val classifyID by lazy {
        if (arguments != null) arguments.getInt("classifyID") else 0
    }

    /**
     * One-based page number sent with each request, so page 1 is the first page.
     */
    var pageIndex = 1
    private var mData = ArrayList<CourseModel>()
    private lateinit var adapter: CourseAdapter

    companion object {
        fun instance(type: Int, classifyID: Int): AllCourseFragment {
            val fragment = AllCourseFragment()
            val bundle = Bundle()
            bundle.putInt("type", type)
            bundle.putInt("classifyID", classifyID)
            fragment.arguments = bundle
            // The fragment is marked visible as soon as it is created.
            fragment.userVisibleHint = true
            return fragment
        }
    }

    override fun onFirstVisibleToUser() {
        addEmptyView("暂无数据")

        // The spinner starts before the first request, and onComplete turns it off.
        setRefreshing(true)
        getCourseList()
    }

    override fun pullDownRefresh() {
        super.pullDownRefresh()
        // Resetting to 1 makes onSuccess clear the old rows before it adds the fresh ones.
        pageIndex = 1
        getCourseList()
    }

    override fun loadMore() {
        super.loadMore()
        // The page moves forward before the request. If that page comes back empty or fails, it
        // moves back, so 3 becomes 4 and then returns to 3.
        pageIndex++
        getCourseList()
    }

    override fun setAdapter(): RecyclerView.Adapter<*> {
        adapter = CourseAdapter(mData, false, true)
        adapter.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
            override fun onItemClick(view: View?, position: Int) {
                // The position indexes mData because the adapter was built on that same list.
                val courseModel = mData[position]
                getCourseInfo(type, courseModel.id)
            }
        })
        addItemDecoration(activity.dip(15), R.color.transparent)
        return adapter
    }

    private fun getCourseList() {
        val observable = HttpManager.getCourseList(getUserId(context),type, classifyID, pageIndex)
        observable.subscribe(object : ResultDataSubscriber<ArrayList<CourseModel>>(this) {
            override fun onSuccess(msg: String?, data: ArrayList<CourseModel>?) {
                // The list is cleared before the null check, so a refresh with no body still
                // empties the list.
                if (pageIndex == 1) {
                    mData.clear()
                }
                // A null body on a later page leaves the list as it was; the adapter is still
                // notified.
                data ?: return adapter.notifyDataSetChanged()
                if (data.isEmpty()) {
                    // An empty first page just leaves the cleared list, which shows the empty
                    // view.
                    if (pageIndex > 1) {
                        pageIndex--

                        if (pageIndex < 1) {
                            pageIndex = 1
                        }
                        // The footer then tells the user there are no more pages.
                        mSwipeRefreshLayout.setLoadMoreText("没有更多了")
                    }
                } else {
                    mData.addAll(data)
                }
                adapter.notifyDataSetChanged()
            }

            override fun onError(code: Int, msg: String) {
                super.onError(code, msg)
                // A failed load-more steps back, so the next one asks for the same page again.
                if (pageIndex > 1) pageIndex--
            }

            override fun onComplete() {
                super.onComplete()
                setRefreshing(false)
            }

        })
    }

    /**
     * This parameter shadows the type field; the click handler passes the field's value.
     */
    private fun getCourseInfo(type: Int, courseID: Int) {
        HttpManager.getCourseInfo(getUserId(context),type, courseID)
                .doOnSubscribe {
                    // The dialog is shown as soon as the detail request is subscribed.
                    showDialog()
                }
                .subscribe(CourseInfoSubscriber(this, type, this))
    }
}
