package com.zalnetra.hxlsdx.base

import android.os.Bundle
import android.support.annotation.ColorRes
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import cn.sinata.xldutils_kotlin.R
import cn.sinata.xldutils_kotlin.utils.SPUtils
import cn.sinata.xldutils_kotlin.view.SwipeRefreshRecyclerLayout
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration
import com.zalnetra.hxlsdx.utils.Const

/**
 * A titled list screen: contentViewId() (by default a bare list) must hold the
 * SwipeRefreshRecyclerLayout `mSwipeRefreshLayout`, which gets adapter()'s adapter; pulling down
 * calls pullDownRefresh(), reaching the end calls loadMore(). The refresh flag (`refresh` or
 * setRefresh) drives the spinner, and ResultDataSubscriber clears it when a request ends.
 */
abstract class RecyclerActivity : cn.sinata.xldutils_kotlin.activity.RecyclerActivity() {

    lateinit var mSwipeRefreshLayout: SwipeRefreshRecyclerLayout

    /**
     * The signed-in user's id. Its getter has its own JVM name: android-all's ContextWrapper has a
     * hidden getUserId() that a plain `userId` property would clash with.
     */
    @get:JvmName("signedInUserId")
    val userId: Int
        get() = SPUtils.instance().getInt(Const.User.USER_ID)

    open fun contentViewId(): Int = R.layout.xld_fragment_recycler

    abstract fun adapter(): RecyclerView.Adapter<*>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(contentViewId())
        mSwipeRefreshLayout = findViewById(R.id.mSwipeRefreshLayout)
        mSwipeRefreshLayout.setLayoutManager(LinearLayoutManager(this))
        mSwipeRefreshLayout.setOnRefreshListener(object : SwipeRefreshRecyclerLayout.OnRefreshListener {
            override fun onRefresh() {
                pullDownRefresh()
            }

            override fun onLoadMore() {
                loadMore()
            }
        })
        mSwipeRefreshLayout.setAdapter(adapter())
    }

    open fun pullDownRefresh() {
    }

    open fun loadMore() {
    }

    override fun setRefresh(refresh: Boolean) {
        super.setRefresh(refresh)
        if (::mSwipeRefreshLayout.isInitialized) mSwipeRefreshLayout.setRefreshing(refresh)
    }

    fun addEmptyView(text: String) {
        mSwipeRefreshLayout.setEmptyText(text)
    }

    /** A divider line of [size] px in [colorRes] under each row, [leftMargin] px in from the left. */
    fun addItemDecoration(@ColorRes colorRes: Int = R.color.dividing_line_color, size: Int = 1, leftMargin: Int = 0) {
        mSwipeRefreshLayout.addItemDecoration(HorizontalDividerItemDecoration.Builder(this)
                .size(size).color(ContextCompat.getColor(this, colorRes)).margin(leftMargin, 0).build())
    }
}
