/*
 * Shows a paged list of the students signed up for a course, whose id comes from the "courseID"
 * extra (0 if absent). Pull-down resets to page 1 and load-more moves to the next page; both call
 * getApplyUser. That request replaces the rows for page 1 and appends them for later pages. An
 * empty later page or a failed request steps pageIndex back, so the next load-more asks for the
 * same page again.
 */
package com.zalnetra.hxlsdx.ui.mine.activity

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import cn.sinata.xldutils_kotlin.rxutils.ResultDataSubscriber
import com.zalnetra.hxlsdx.R
import com.zalnetra.hxlsdx.base.RecyclerActivity
import com.zalnetra.hxlsdx.net.HttpManager
import com.zalnetra.hxlsdx.ui.mine.adapter.SignUpStudentAdapter
import com.zalnetra.hxlsdx.ui.mine.model.Student
import com.zalnetra.hxlsdx.utils.extend.getUserId
import org.jetbrains.anko.dip

/***
 * 报名学员
 */
class SignUpStudentActivity : RecyclerActivity() {
    lateinit var adapter: SignUpStudentAdapter
    var courseID = 0
    private var mData = ArrayList<Student>()
    /**
     * pageIndex is 1-based and always holds the page of the latest request.
     */
    var pageIndex = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle("报名学员")
        addEmptyView("暂无数据")
        setRefresh(true)
        courseID = intent.getIntExtra("courseID", 0)
        getApplyUser()
    }

    override fun adapter(): RecyclerView.Adapter<*> {
        // This builds the adapter over mData and adds 15dp of transparent spacing between items.
        adapter = SignUpStudentAdapter(mData)
        addItemDecoration(R.color.transparent, dip(15))
        return adapter
    }

    override fun pullDownRefresh() {
        super.pullDownRefresh()
        pageIndex = 1
        getApplyUser()
    }

    override fun loadMore() {
        super.loadMore()
        // The page number rises before the request; getApplyUser rolls it back on an empty page or
        // an error.
        pageIndex++
        getApplyUser()
    }

    private fun getApplyUser() {
        HttpManager.getApplyUser(getUserId(this), courseID, pageIndex)
                .subscribe(object : ResultDataSubscriber<ArrayList<Student>>(this) {
                    override fun onSuccess(msg: String?, data: ArrayList<Student>?) {
                        // Old rows are cleared only when page 1 arrives, so they stay on screen
                        // while the refresh runs.
                        if (pageIndex == 1)
                            mData.clear()
                        // Null data only refreshes the view and leaves pageIndex unchanged.
                        data ?: return adapter.notifyDataSetChanged()
                        if (data.isEmpty()){
                            if (pageIndex > 1){
                                // If page 3 comes back empty, pageIndex returns to 2, so the next
                                // load-more requests page 3 again.
                                pageIndex --
                                if (pageIndex<1){
                                    pageIndex =1
                                }
                                mSwipeRefreshLayout.setLoadMoreText("没有更多了")
                            }
                        }else{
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
                        // This stops the refresh indicator once the request completes.
                        setRefresh(false)
                    }

                })
    }
}
