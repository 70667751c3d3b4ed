/*
 * Inflates the title-bar layout into itself and keeps its title view, left view and right button
 * group. The left view goes back in the hosting Activity unless leftClick replaces its listener.
 * addRightButton appends buttons to the right group in call order, so getRightButton(0) is the
 * first one added.
 */
package cn.sinata.xldutils_kotlin.view

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import cn.sinata.xldutils_kotlin.R

/**
 * 标题栏: 左侧返回 (默认关闭所在Activity)、居中标题、右侧按钮组。
 */
class TitleBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : RelativeLayout(context, attrs) {

    val titleView: TextView
    val leftView: View
    private val rightLayout: LinearLayout

    init {
        LayoutInflater.from(context).inflate(R.layout.xld_title_bar, this, true)
        titleView = findViewById(R.id.xld_title_text)
        leftView = findViewById(R.id.xld_title_left)
        rightLayout = findViewById(R.id.xld_title_right)
        // Does nothing when the context is not an Activity, for example a wrapped context.
        leftView.setOnClickListener { (getContext() as? Activity)?.onBackPressed() }
        // A background from the layout attributes wins; the default color applies only when none
        // was set.
        if (background == null) setBackgroundResource(R.color.xld_title_bg)
    }

    fun setTitle(title: CharSequence?) {
        titleView.text = title
    }

    fun showLeft(show: Boolean) {
        leftView.visibility = if (show) View.VISIBLE else View.GONE
    }

    fun leftClick(click: () -> Unit) {
        leftView.setOnClickListener { click() }
    }

    /**
     * 添加右侧按钮: 文字 (可为null) 与图标 (0 为无图标)。
     */
    fun addRightButton(text: String?, iconRes: Int, listener: View.OnClickListener) {
        val button = LayoutInflater.from(context).inflate(R.layout.xld_title_button, rightLayout, false) as TextView
        button.text = text
        // The icon is placed to the right of the text.
        if (iconRes != 0) button.setCompoundDrawablesWithIntrinsicBounds(0, 0, iconRes, 0)
        button.setOnClickListener(listener)
        rightLayout.addView(button)
    }

    fun getRightButton(index: Int): TextView = rightLayout.getChildAt(index) as TextView
}
