/*
 * Extension functions that add horizontal divider decorations to a RecyclerFragment's list through
 * its mSwipeRefreshLayout. Two overloads build the divider from a thickness and a colour resource,
 * and one also adds a side margin. The third overload passes a ready-made decoration straight
 * through.
 */
package cn.sinata.xldutils_kotlin.fragment

import android.support.annotation.ColorRes
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import cn.sinata.xldutils_kotlin.R
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration
import org.jetbrains.anko.dip

//扩展函数
fun RecyclerFragment.addItemDecoration(size: Int = 1, @ColorRes colorRes: Int = R.color.dividing_line_color) {
    // size goes to the builder unconverted, and the colour resource is resolved against the
    // fragment's context.
    val itemDe = HorizontalDividerItemDecoration.Builder(context)
            .size(size).color(ContextCompat.getColor(context, colorRes)).build()
    mSwipeRefreshLayout.addItemDecoration(itemDe)
}


/**
 * margin is given in dp and converted with activity.dip before being applied to both the left and
 * right inset. For example, margin = 10 becomes dip(10) pixels on each side, while size stays in
 * raw pixels.
 */
fun RecyclerFragment.addItemDecoration(size: Int = 1, @ColorRes colorRes: Int = R.color.dividing_line_color, margin: Int = 10) {
    val itemDe = HorizontalDividerItemDecoration.Builder(context)
            .size(size).color(ContextCompat.getColor(context, colorRes)).margin(activity.dip(margin), activity.dip(margin)).build()

    mSwipeRefreshLayout.addItemDecoration(itemDe)
}


fun RecyclerFragment.addItemDecoration(itemDecoration: RecyclerView.ItemDecoration) {
    mSwipeRefreshLayout.addItemDecoration(itemDecoration)
}
