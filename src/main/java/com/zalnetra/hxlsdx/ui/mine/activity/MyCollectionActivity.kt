/*
 * Lists the user's collected courses page by page in the RecyclerActivity list, and opens a
 * course's detail screen when one is tapped. getCollect loads the page held in pageIndex.
 * Pull-down refresh resets that page to 1, and the list is cleared when the result arrives.
 * Load-more raises the page first and lowers it again when the server returns an empty page or an
 * error. A tap first fetches the course info, then chooses the detail screen from the item's type.
 */
package com.zalnetra.hxlsdx.ui.mine.activity

import android.Manifest
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View
import cn.sinata.xldutils_kotlin.adapter.BaseRecyclerAdapter
import cn.sinata.xldutils_kotlin.rxutils.ResultDataSubscriber
import com.zalnetra.hxlsdx.R
import com.zalnetra.hxlsdx.base.RecyclerActivity
import com.zalnetra.hxlsdx.net.HttpManager
import com.zalnetra.hxlsdx.ui.home.activity.LiveOfflineCourseDetailActivity
import com.zalnetra.hxlsdx.ui.home.activity.VideoCourseDetailActivity
import com.zalnetra.hxlsdx.ui.home.adapter.CourseAdapter
import com.zalnetra.hxlsdx.ui.home.model.CourseInfo
import com.zalnetra.hxlsdx.ui.home.model.CourseModel
import com.zalnetra.hxlsdx.utils.extend.getUserId
import com.tbruyelle.rxpermissions2.RxPermissions
import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity

class MyCollectionActivity : RecyclerActivity() {

    private var mData: ArrayList<CourseModel> = ArrayList()
    private lateinit var adapter: CourseAdapter
    /**
     * This is the page the next getCollect asks for, and it starts at 1. Only a successful result
     * for page 1 clears mData.
     */
    var pageIndex = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle("我的收藏")
        addEmptyView("暂无数据")
        setRefresh(true)
        getCollect()
    }

    /**
     * The base class calls this to get the list adapter. It also sets the adapter field that
     * getCollect's success callback reads, and because that field is lateinit, this must have run
     * before any result arrives.
     */
    override fun adapter(): RecyclerView.Adapter<*> {
        adapter = CourseAdapter(mData)
        adapter.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
            override fun onItemClick(view: View?, position: Int) {
                // position indexes mData directly, which works because CourseAdapter was built on
                // this same list.
                val courseModel = mData[position]
                val type = courseModel.type
                getCourseInfo(type, courseModel.id)
            }
        })
        addItemDecoration(R.color.transparent, dip(15))
        return adapter
    }

    override fun pullDownRefresh() {
        super.pullDownRefresh()
        pageIndex = 1
        getCollect()
    }

    override fun loadMore() {
        super.loadMore()
        // The page number rises before the request is sent. getCollect's callbacks undo the
        // increase when nothing new comes back.
        pageIndex++
        getCollect()
    }

    private fun getCollect() {
        HttpManager.getCollect(getUserId(this), pageIndex)
                .subscribe(object : ResultDataSubscriber<ArrayList<CourseModel>>(this@MyCollectionActivity) {
                    override fun onSuccess(msg: String?, data: ArrayList<CourseModel>?) {
                        // A refresh drops the old items only once the new page has arrived, so a
                        // refresh that fails keeps the previous list on screen.
                        if (pageIndex == 1) {
                            mData.clear()
                        }
                        // A null data list shows the list as it now stands and adds nothing.
                        data ?: return adapter.notifyDataSetChanged()
                        if (data.isEmpty()) {
                            // For example, with pages 1 and 2 loaded, load-more asks for page 3
                            // and gets an empty page. pageIndex goes back to 2, so the next
                            // load-more asks for page 3 again. An empty first page just leaves the
                            // list empty.
                            if (pageIndex > 1) {
                                pageIndex--
                                if (pageIndex < 1) {
                                    pageIndex = 1
                                }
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
                        // Stops the refresh indicator once the request completes.
                        setRefresh(false)
                    }
                })
    }

    /**
     * type chooses both what is requested and which screen opens. Type 1 opens
     * VideoCourseDetailActivity, types 2 and 3 open LiveOfflineCourseDetailActivity with type
     * passed along, and any other value opens nothing.
     */
    private fun getCourseInfo(type: Int, courseID: Int) {
        HttpManager.getCourseInfo(getUserId(this), type, courseID)
                .doOnSubscribe { showDialog() }
                .subscribe(object : ResultDataSubscriber<CourseInfo>(this@MyCollectionActivity) {
                    override fun onSuccess(msg: String?, data: CourseInfo?) {
                        when (type) {
                            1 -> startActivity<VideoCourseDetailActivity>("data" to data!!)
                            2 -> startActivity<LiveOfflineCourseDetailActivity>("data" to data!!, "type" to type)
                            // For type 3, the detail screen opens only if every listed permission
                            // is granted. A denial leaves the user on this list.
                            3 -> RxPermissions(this@MyCollectionActivity).request(
                                    Manifest.permission.ACCESS_COARSE_LOCATION,
                                    Manifest.permission.ACCESS_FINE_LOCATION,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.READ_PHONE_STATE,
                                    Manifest.permission.READ_EXTERNAL_STORAGE
                            ).subscribe {
                                if (it) {
                                    startActivity<LiveOfflineCourseDetailActivity>("data" to data!!, "type" to type)
                                }
                            }
                        }
                    }
                })
    }
}
