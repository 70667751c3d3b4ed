/*
 * Lists the catalogue entries of one course, taken from a CourseInfo passed in as a parcelable
 * argument; pull-to-refresh and load-more are turned off. The adapter's selectItem marks the
 * current entry. Tapping an entry selects it and opens VideoActivity with the whole list when the
 * network is up. It also tells the host VideoCourseDetailActivity to change its play URL. Any
 * String posted on RxBus moves the selection one step forward. The casts mean the host must be
 * VideoCourseDetailActivity.
 */
package com.zalnetra.hxlsdx.ui.home.fragment

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View
import cn.sinata.xldutils_kotlin.adapter.BaseRecyclerAdapter
import cn.sinata.xldutils_kotlin.fragment.RecyclerFragment
import cn.sinata.xldutils_kotlin.fragment.addItemDecoration
import cn.sinata.xldutils_kotlin.rxutils.RxBus
import cn.sinata.xldutils_kotlin.view.SwipeRefreshRecyclerLayout
import com.zalnetra.hxlsdx.ui.home.activity.VideoCourseDetailActivity
import com.zalnetra.hxlsdx.ui.home.adapter.CourseDirectoryAdapter
import com.zalnetra.hxlsdx.ui.home.model.Catalogue
import com.zalnetra.hxlsdx.ui.home.model.CourseInfo
import com.zalnetra.hxlsdx.ui.live.VideoActivity
import com.netease.demo.live.util.network.NetworkUtils
import org.jetbrains.anko.support.v4.startActivity
import org.jetbrains.anko.toast

/**
 * Description:视频课程详情-目录
 */

class CourseDirectoryFragment : RecyclerFragment() {
    /**
     * This is set only in onFirstVisibleToUser when arguments exist. The RxBus handler reads it
     * later.
     */
    private lateinit var data: CourseInfo
    private var mData = ArrayList<Catalogue>()
    private lateinit var adapter: CourseDirectoryAdapter

    companion object {
        fun instance(courseInfo: CourseInfo): CourseDirectoryFragment {
            val fragment = CourseDirectoryFragment()
            val args = Bundle()
            args.putParcelable("data", courseInfo)
            fragment.arguments = args
            return fragment
        }
    }


    override fun onFirstVisibleToUser() {
        if (arguments != null) {
            data = arguments.getParcelable("data")
            // The adapter is lateinit, so setAdapter must have run before this list is filled and
            // the adapter notified.
            mData.addAll(data.catalogue)
            adapter.notifyDataSetChanged()
        }
        addEmptyView("暂无目录")
        //选中下一节
        val subscription = RxBus.get().toFlowable(String::class.java)
                .subscribe {
                    // The selection only moves while it is below the last index. With 5 entries it
                    // goes from 3 to 4 and then stays at 4. The String in the event is ignored.
                    if (adapter.selectItem != data.catalogue.size - 1) {
                        adapter.selectItem = adapter.selectItem + 1
                        adapter.notifyDataSetChanged()
                        (activity as VideoCourseDetailActivity).changePlayUrl(adapter.selectItem)
                    }
                }
        // The subscription is kept in compositeDisposable so it can be disposed along with the
        // fragment's other subscriptions.
        compositeDisposable.add(subscription)
    }

    override fun getMode(): SwipeRefreshRecyclerLayout.Mode {
        // No paging mode is used, because the rows come only from the arguments.
        return SwipeRefreshRecyclerLayout.Mode.None
    }

    override fun setAdapter(): RecyclerView.Adapter<*> {
        adapter = CourseDirectoryAdapter(mData)
        addItemDecoration(0, android.R.color.transparent, 10)
        adapter.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
            override fun onItemClick(view: View?, position: Int) {
                adapter.selectItem = position
                adapter.notifyDataSetChanged()
                // VideoActivity opens only when there is a connection; otherwise a toast is shown.
                // The host's play URL is switched in both cases.
                if (NetworkUtils.isNetworkConnected(false)) {
                    startActivity<VideoActivity>("data" to mData, "position" to position)
                } else {
                    activity.toast("当前无网络,请检查网络后开启")
                }
                (activity as VideoCourseDetailActivity).changePlayUrl(position)
            }
        })
        return adapter
    }
}
