/*
 * Shows a paged list of the current user's system messages, using the same paging as the notice
 * list: page 1 replaces mData, later pages append to it, and an empty later page rolls pageIndex
 * back. Unlike that list, rows have no click handling, and each later return to visibility runs a
 * full pull-down refresh.
 */
package com.zalnetra.hxlsdx.ui.message.fragment

import android.support.v7.widget.RecyclerView
import cn.sinata.xldutils_kotlin.fragment.RecyclerFragment
import cn.sinata.xldutils_kotlin.fragment.addItemDecoration
import cn.sinata.xldutils_kotlin.rxutils.ResultDataSubscriber
import com.zalnetra.hxlsdx.net.HttpManager
import com.zalnetra.hxlsdx.ui.message.adapter.SysMessageAdapter
import com.zalnetra.hxlsdx.ui.message.model.SysMessage
import com.zalnetra.hxlsdx.utils.extend.getUserId

/**
 * Function:系统消息
 */
class SystemFragment : RecyclerFragment() {

    lateinit var adapter: SysMessageAdapter
    /**
     * Shared with SysMessageAdapter; it is only cleared and appended to, never reassigned.
     */
    var mData = ArrayList<SysMessage>()
    var pageIndex = 1

    override fun onFirstVisibleToUser() {
        addEmptyView("暂无数据")
        setRefreshing(true)
        getSysMessage()
    }

    override fun setAdapter(): RecyclerView.Adapter<*> {
        adapter = SysMessageAdapter(mData)
        addItemDecoration(size = 10)
        return adapter
    }

    override fun onVisibleToUser() {
        super.onVisibleToUser()
        // Each onVisibleToUser call reloads page 1, so new messages appear without a manual pull.
        pullDownRefresh()
    }

    override fun pullDownRefresh() {
        super.pullDownRefresh()
        pageIndex = 1
        getSysMessage()
    }

    override fun loadMore() {
        super.loadMore()
        pageIndex++
        getSysMessage()
    }

    /**
     * 系统消息
     */
    private fun getSysMessage() {
        HttpManager.getSysMessage(getUserId(context), pageIndex)
                .subscribe(object : ResultDataSubscriber<ArrayList<SysMessage>>(this) {
                    override fun onSuccess(msg: String?, data: ArrayList<SysMessage>?) {
                        // A page 1 result replaces the list, so null data on a refresh leaves it
                        // empty.
                        if (pageIndex == 1) mData.clear()
                        data ?: return adapter.notifyDataSetChanged()
                        if (data.isEmpty()) {
                            if (pageIndex > 1) {
                                // For example, a load-more to page 2 that returns nothing sets
                                // pageIndex back to 1.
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
                        // Ends the indicator that was set on first display or by a refresh.
                        setRefreshing(false)
                    }
                })
    }
}
