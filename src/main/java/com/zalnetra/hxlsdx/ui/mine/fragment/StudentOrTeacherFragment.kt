/*
 * Shows a paged list of followed users of one type for the stored user id. First visibility,
 * pull-down refresh and load-more each set pageIndex and then call getData, which fills the shared
 * mData list behind the adapter. Tapping a row's cancel icon asks for confirmation first, then
 * unfollows that entry and removes it locally.
 */
package com.zalnetra.hxlsdx.ui.mine.fragment

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View

import cn.sinata.xldutils_kotlin.adapter.BaseRecyclerAdapter
import cn.sinata.xldutils_kotlin.fragment.RecyclerFragment
import cn.sinata.xldutils_kotlin.fragment.addItemDecoration
import cn.sinata.xldutils_kotlin.rxutils.ResultDataSubscriber
import cn.sinata.xldutils_kotlin.utils.SPUtils

import com.google.gson.JsonObject
import com.zalnetra.hxlsdx.R
import com.zalnetra.hxlsdx.dialog.MessageDialog
import com.zalnetra.hxlsdx.net.HttpManager
import com.zalnetra.hxlsdx.ui.mine.adapter.AttentionAdapter
import com.zalnetra.hxlsdx.ui.mine.model.Attention
import com.zalnetra.hxlsdx.utils.Const

import org.jetbrains.anko.dip

class StudentOrTeacherFragment : RecyclerFragment() {

    lateinit var adapter: AttentionAdapter

    private var mData: ArrayList<Attention> = ArrayList()

    var pageIndex = 1

    /**
     * Read from preferences on first access and then kept, so a later change to the stored user is
     * not picked up here.
     */
    val userId: Int by lazy { SPUtils.instance().getInt(Const.User.USER_ID) }

    /**
     * Falls back to 0 when there are no arguments or no type key, and is sent with every list
     * request.
     */
    val type: Int by lazy { arguments?.getInt("type") ?: 0 }

    companion object {
        fun instance(type: Int): StudentOrTeacherFragment {
            val fragment = StudentOrTeacherFragment()
            val bundle = Bundle()
            bundle.putInt("type", type)
            fragment.arguments = bundle
            // type goes in the arguments bundle so Android can restore it if it re-creates the
            // fragment.
            fragment.userVisibleHint = true
            return fragment
        }
    }

    /**
     * The first load runs only once the page becomes visible, and it starts the spinner that
     * onComplete later hides.
     */
    override fun onFirstVisibleToUser() {
        addEmptyView("暂无数据")
        setRefreshing(true)
        getData()
    }

    override fun pullDownRefresh() {
        super.pullDownRefresh()
        // A refresh restarts at page 1, and getData clears mData only when that page's response
        // arrives.
        pageIndex = 1
        getData()
    }

    override fun loadMore() {
        super.loadMore()
        // For example, from page 2 this requests page 3, and an empty or failed result steps
        // pageIndex back to 2.
        pageIndex++
        getData()
    }

    override fun setAdapter(): RecyclerView.Adapter<*> {
        adapter = AttentionAdapter(mData)
        adapter.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
            override fun onItemClick(view: View?, position: Int) {
                // The row is read from mData at tap time and captured, so the confirm callback
                // unfollows exactly that entry.
                val attention = mData[position]
                if (view?.id == R.id.iv_cancel) {
                    val dialog = MessageDialog("您确定要取消关注吗？", "确定", "取消")
                    dialog.show(childFragmentManager, "MessageDialog") //显示对话框
                    dialog.setMessageDialogAction(object : MessageDialog.MessageDialogAction {
                        override fun confirmOnClick() {
                            dialog.dismiss()
                            cancelFollowing(attention)
                        }

                        override fun cancelOnClick() {
                            dialog.dismiss()
                        }
                    })
                }
            }
        })
        // Adds 18dp of transparent spacing between rows, converted to pixels with the activity's
        // density.
        addItemDecoration(activity.dip(18), android.R.color.transparent)
        return adapter
    }

    fun cancelFollowing(attention: Attention) {
        HttpManager.userFollowing(userId, attention.id)
                .doOnSubscribe { showDialog() }
                .subscribe(object : ResultDataSubscriber<JsonObject>(this) {
                    override fun onSuccess(msg: String?, data: JsonObject?) {
                        // On success the row is removed locally and the list redrawn, without a
                        // reload and with pageIndex unchanged.
                        mData.remove(attention)
                        adapter.notifyDataSetChanged()
                    }
                })
    }

    private fun getData() {
        HttpManager.getFollowing(userId, pageIndex, type).subscribe(object : ResultDataSubscriber<ArrayList<Attention>>(this) {
            override fun onSuccess(msg: String?, data: ArrayList<Attention>?) {
                // Clearing waits for the page-1 response, so the old rows stay on screen while a
                // refresh is in flight.
                if (pageIndex == 1) mData.clear()
                // A null body only redraws: after a page-1 clear the list is left empty, and on
                // later pages it stays unchanged.
                data ?: return adapter.notifyDataSetChanged()
                if (data.isEmpty()) {
                    // An empty page past the first one: step back so the next load retries it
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
                setRefreshing(false)
            }

        })
    }
}
