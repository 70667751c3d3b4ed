/*
 * Lists exams page by page from the server; tapping an exam fetches its questions and starts the
 * exam screen with them. Loading follows the same steps as the teacher list: onCreate,
 * pullDownRefresh and loadMore set pageIndex, then getExamList merges the reply into mData, the
 * list the adapter draws. adapter() must run before a reply arrives, since it assigns the lateinit
 * adapter field that every success handler calls.
 */
package com.zalnetra.hxlsdx.ui.home.activity

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View

import cn.sinata.xldutils_kotlin.adapter.BaseRecyclerAdapter
import cn.sinata.xldutils_kotlin.rxutils.ResultDataSubscriber

import com.zalnetra.hxlsdx.base.RecyclerActivity
import com.zalnetra.hxlsdx.net.HttpManager
import com.zalnetra.hxlsdx.ui.exam.activity.StartExamActivity
import com.zalnetra.hxlsdx.ui.exam.model.ExamQuestion
import com.zalnetra.hxlsdx.ui.home.adapter.OnlineExamAdapter
import com.zalnetra.hxlsdx.ui.home.model.ExamModel
import com.zalnetra.hxlsdx.utils.extend.getUserId

import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity

class OnlineExamActivity : RecyclerActivity() {

    lateinit var adapter: OnlineExamAdapter
    /**
     * Shared with OnlineExamAdapter; clicks read items from it by position.
     */
    private var mData = ArrayList<ExamModel>()

    /**
     * The page is 1-based. A refresh resets it to 1, load-more adds 1, and an empty or failed
     * later page steps it back.
     */
    var pageIndex = 1


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = "在线考试"
        addEmptyView("暂无数据")
        refresh = true
        getExamList()
    }

    override fun pullDownRefresh() {
        super.pullDownRefresh()
        // Resetting to 1 makes the next success clear mData, so rows are replaced.
        pageIndex = 1
        getExamList()
    }

    override fun loadMore() {
        super.loadMore()
        // For example, with pages 1 to 3 on screen this requests page 4.
        pageIndex += 1
        getExamList()
    }

    override fun adapter(): RecyclerView.Adapter<*> {
        adapter = OnlineExamAdapter(mData)
        addItemDecoration(android.R.color.transparent, dip(15))

        adapter.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
            override fun onItemClick(view: View?, position: Int) {
                // Only the exam's id is sent; the questions come from a second request.
                getExamQuestion(mData[position].examID)
            }

        })

        return adapter
    }


    private fun getExamList() {

        HttpManager.getExamList(getUserId(this), pageIndex)
                .subscribe(object : ResultDataSubscriber<ArrayList<ExamModel>>(this) {
                    override fun onSuccess(msg: String?, data: ArrayList<ExamModel>?) {
                        // Clearing runs before the null check, so a null first page empties the
                        // list.
                        if (pageIndex == 1) {
                            mData.clear()
                        }
                        data ?: return adapter.notifyDataSetChanged()
                        // An empty first page leaves mData empty; an empty later page steps the
                        // index back, so after an empty page 4 the next load-more requests page 4
                        // again.
                        if (data.isEmpty()) {
                            if (pageIndex > 1) {
                                --pageIndex
                                if (pageIndex < 1) pageIndex = 1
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
                        refresh = false
                    }
                })
    }


    private fun getExamQuestion(examId: Int) {
        // Shows a progress dialog once subscribed.
        HttpManager.getExamQuestion(getUserId(this), examId).doOnSubscribe { showDialog() }
                .subscribe(object : ResultDataSubscriber<ExamQuestion>(this) {
                    override fun onSuccess(msg: String?, data: ExamQuestion?) {
                        // The exam screen opens only for a non-null reply holding at least one
                        // question; otherwise the tap has no visible result here.
                        if (data != null && data.questionList.size > 0) {
                            startActivity<StartExamActivity>("data" to data)
                        }
                    }
                })
    }

}
