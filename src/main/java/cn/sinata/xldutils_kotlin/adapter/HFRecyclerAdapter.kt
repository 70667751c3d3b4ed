/*
 * Adds an optional header row at adapter position 0 ahead of the base adapter's rows, shifting
 * every other position down by one so onBind and clicks still get data indexes.
 */
package cn.sinata.xldutils_kotlin.adapter

import android.view.View
import android.view.ViewGroup
import cn.sinata.xldutils_kotlin.adapter.util.ViewHolder

/**
 * 可带头部的列表适配器: 头部占第一行, onBind 与点击回调的 position 均为数据下标 (不含头部)。
 */
abstract class HFRecyclerAdapter<T>(mData: ArrayList<T>, itemResId: Int) : BaseRecyclerAdapter<T>(mData, itemResId) {

    companion object {
        private const val TYPE_HEADER = -100
    }

    var headerView: View? = null
        /**
         * Changing the header refreshes the whole list because the row count may change; the JVM
         * name keeps this setter from clashing with setHeaderView.
         */
        @JvmName("assignHeaderView") set(value) {
            field = value
            notifyDataSetChanged()
        }

    fun setHeaderView(view: View?) {
        headerView = view
    }

    private fun headerCount() = if (headerView == null) 0 else 1

    override fun getItemViewType(position: Int): Int =
            if (position < headerCount()) TYPE_HEADER else super.getItemViewType(position - headerCount())

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        if (viewType == TYPE_HEADER) {
            context = parent.context
            val header = headerView!!
            (header.parent as? ViewGroup)?.removeView(header)
            if (header.layoutParams == null) {
                header.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            }
            return ViewHolder(header)
        }
        return super.onCreateViewHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The header row is not bound; e.g. with a header, position 3 binds data index 2.
        if (position >= headerCount()) bindItem(holder, position - headerCount())
    }

    override fun getItemCount(): Int = mData.size + headerCount()
}
