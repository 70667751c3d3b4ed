/*
 * Shows a lecturer's evaluations as a paged list beneath a header holding three fixed scores. The
 * factory stores the lecturer id and the three scores in the arguments bundle, and setAdapter
 * builds the header from them. The first time the fragment becomes visible, it requests page 1.
 * Pull-down resets to page 1 and load-more moves to the next page; all three paths call
 * getLecturerEvaluate. That method fills mData and refreshes the adapter, and steps pageIndex back
 * when a later page comes back empty or fails.
 */
package com.zalnetra.hxlsdx.ui.home.fragment

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.RatingBar
import android.widget.TextView

import cn.sinata.xldutils_kotlin.fragment.addItemDecoration
import cn.sinata.xldutils_kotlin.rxutils.ResultDataSubscriber

import com.zalnetra.hxlsdx.R
import com.zalnetra.hxlsdx.net.HttpManager
import com.zalnetra.hxlsdx.ui.pycircle.adapter.CommentAdapter
import com.zalnetra.hxlsdx.ui.pycircle.model.Evaluate
import com.zalnetra.hxlsdx.utils.extend.getUserId

import java.util.Locale

class StudentCommentFragment : cn.sinata.xldutils_kotlin.fragment.RecyclerFragment() {

    companion object {
        fun instance(lecturerID: Int, nei: Double, fang: Double, xiao: Double): StudentCommentFragment {
            val fragment = StudentCommentFragment()
            val bundle = Bundle()
            bundle.putInt("lecturerID", lecturerID)
            bundle.putDouble("nei", nei)
            bundle.putDouble("fang", fang)
            bundle.putDouble("xiao", xiao)
            fragment.arguments = bundle
            fragment.userVisibleHint = true
            return fragment
        }
    }

    // Values passed through the arguments bundle, read on first access
    val lecturerID by lazy { arguments?.getInt("lecturerID") ?: 0 }
    val nei by lazy { arguments?.getDouble("nei") ?: 0.0 }
    val fang by lazy { arguments?.getDouble("fang") ?: 0.0 }
    val xiao by lazy { arguments?.getDouble("xiao") ?: 0.0 }
    lateinit var tv_nei: TextView
    lateinit var tv_fang: TextView
    lateinit var tv_xiao: TextView
    lateinit var rb_nei: RatingBar
    lateinit var rb_fang: RatingBar
    lateinit var rb_xiao: RatingBar
    /**
     * Evaluations collect here page by page, and the list is cleared only when a page-1 response
     * arrives.
     */
    private var mData = ArrayList<Evaluate>()
    lateinit var adapter: CommentAdapter
    /**
     * Pages are numbered from 1, and page 1 means the list is being loaded fresh.
     */
    private var pageIndex: Int = 1
    override fun onFirstVisibleToUser() {
        addEmptyView("暂无评价")
        getLecturerEvaluate()
    }

    override fun setAdapter(): RecyclerView.Adapter<*> {
        adapter = CommentAdapter(mData)
        // The header is created together with the adapter, which is when the lazy score arguments
        // are first read.
        adapter.setHeaderView(getHeadView())
        addItemDecoration(size = 10)
        return adapter
    }

    override fun pullDownRefresh() {
        super.pullDownRefresh()
        pageIndex = 1
        getLecturerEvaluate()

    }

    override fun loadMore() {
        super.loadMore()
        pageIndex++
        getLecturerEvaluate()
    }

    private fun getHeadView(): View {
        val view = View.inflate(context, R.layout.head_comment_score, null)
        tv_nei = view.findViewById(R.id.tv_nei) as TextView
        tv_fang = view.findViewById(R.id.tv_fang) as TextView
        tv_xiao = view.findViewById(R.id.tv_xiao) as TextView
        rb_nei = view.findViewById(R.id.rb_nei) as RatingBar
        rb_fang = view.findViewById(R.id.rb_fang) as RatingBar
        rb_xiao = view.findViewById(R.id.rb_xiao) as RatingBar
        initHeadUI()
        return view
    }

    private fun initHeadUI() {
        // The fixed locale keeps the format independent of the device settings, so a score of 4.0
        // always shows as "4.0分".
        tv_nei.text = String.format(Locale.CHINA, "%.1f分", nei)
        tv_fang.text = String.format(Locale.CHINA, "%.1f分", fang)
        tv_xiao.text = String.format(Locale.CHINA, "%.1f分", xiao)
        rb_nei.rating = nei.toFloat()
        rb_fang.rating = fang.toFloat()
        rb_xiao.rating = xiao.toFloat()
    }

    private fun getLecturerEvaluate() {
        HttpManager.getLecturerEvaluate(getUserId(context), lecturerID, pageIndex).subscribe(object : ResultDataSubscriber<ArrayList<Evaluate>>(this) {
            override fun onSuccess(msg: String?, data: ArrayList<Evaluate>?) {
                // The list is cleared before the null check, so a null reply to a refresh still
                // leaves the list empty.
                if (pageIndex == 1)
                    mData.clear()
                // A null payload skips the paging logic but still redraws, so a cleared list shows
                // as empty.
                data ?: return adapter.notifyDataSetChanged()
                if (data.isEmpty()) {
                    // An empty later page undoes the increment made by loadMore: if page 3 is
                    // empty, pageIndex goes back to 2, and the next load-more asks for page 3
                    // again. An empty page 1 just leaves the list empty.
                    if (pageIndex > 1) {
                        pageIndex--
                        if (pageIndex < 1)
                            pageIndex = 1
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
                // Runs after both success and error, so the refreshing state is always cleared.
                refreshing = false
            }

        })
    }
}
