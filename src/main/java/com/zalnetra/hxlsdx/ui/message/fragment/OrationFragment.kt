/*
 * Shows a paged list of Notice items fetched with the user's role, user id and page number. The
 * first display, a pull-down refresh and a load-more all call getNotice and differ only in
 * pageIndex: a refresh resets it to 1, and a load-more raises it first. On success, page 1
 * replaces mData and later pages append to it. Tapping a row opens OrationDetailActivity with that
 * row's Notice.
 */
package com.zalnetra.hxlsdx.ui.message.fragment

import android.support.v7.widget.RecyclerView
import android.view.View
import cn.sinata.xldutils_kotlin.adapter.BaseRecyclerAdapter
import cn.sinata.xldutils_kotlin.fragment.RecyclerFragment
import cn.sinata.xldutils_kotlin.fragment.addItemDecoration
import cn.sinata.xldutils_kotlin.rxutils.ResultDataSubscriber
import com.zalnetra.hxlsdx.net.HttpManager
import com.zalnetra.hxlsdx.ui.message.activity.OrationDetailActivity
import com.zalnetra.hxlsdx.ui.message.adapter.NoticeAdapter
import com.zalnetra.hxlsdx.ui.message.model.Notice
import com.zalnetra.hxlsdx.utils.extend.getRole
import com.zalnetra.hxlsdx.utils.extend.getUserId
import org.jetbrains.anko.support.v4.startActivity

/**
 * Function:资讯
 */
class OrationFragment : RecyclerFragment() {

    lateinit var adapter: NoticeAdapter
    /**
     * The same list object is given to NoticeAdapter, so changes show after notifyDataSetChanged.
     */
    private var mData = ArrayList<Notice>()
    /**
     * A 1-based page number that is set before each fetch and rolled back when a later page comes
     * back empty or fails.
     */
    var pageIndex = 1

    override fun onFirstVisibleToUser() {
        addEmptyView("暂无数据")
        setRefreshing(true)
        getNotice()
    }

    override fun setAdapter(): RecyclerView.Adapter<*> {
        adapter = NoticeAdapter(mData)
        addItemDecoration(size = 10)
        adapter.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
            override fun onItemClick(view: View?, position: Int) {
                // The position indexes mData directly because the adapter renders this same list.
                startActivity<OrationDetailActivity>("data" to mData[position])
            }

        })
        return adapter
    }

    override fun pullDownRefresh() {
        super.pullDownRefresh()
        pageIndex = 1
        getNotice()
    }

    override fun loadMore() {
        super.loadMore()
        pageIndex++
        getNotice()
    }

    private fun getNotice() {
        HttpManager.getNotice(context.getRole(), getUserId(context), pageIndex)
                .subscribe(object : ResultDataSubscriber<ArrayList<Notice>>(this) {
                    override fun onSuccess(msg: String?, data: ArrayList<Notice>?) {
                        // The list is cleared only on success, so a failed refresh keeps the old
                        // rows on screen.
                        if (pageIndex == 1) mData.clear()
                        data ?: return adapter.notifyDataSetChanged()
                        if (data.isEmpty()) {
                            // An empty later page undoes the increment. For example, if page 3
                            // comes back empty, pageIndex returns to 2 and the next load-more asks
                            // for 3 again. An empty page 1 leaves the list cleared.
                            if (pageIndex > 1) {
                                pageIndex--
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
                        // Stops the refresh indicator that was started on first display or by a
                        // pull-down.
                        setRefreshing(false)
                    }
                })
    }
}
