/*
 * Wraps every subclass layout in a frame under a shared title bar. onCreate sets the frame layout
 * through the superclass, and the setContentView overrides then fill only the content frame,
 * replacing what was there. The activity title is mirrored to the bar, and initEvent runs from
 * onPostCreate.
 */
package cn.sinata.xldutils_kotlin.activity

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import cn.sinata.xldutils_kotlin.R
import cn.sinata.xldutils_kotlin.view.TitleBar

/**
 * 带标题栏的Activity: 内容放在 titleBar 下方; setTitle 显示在 titleBar 上;
 * initEvent 在子类 onCreate (及其 setContentView) 之后执行。
 */
open class TitleActivity : BaseActivity() {

    lateinit var titleBar: TitleBar
    private lateinit var contentContainer: FrameLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Calls the superclass version because the overrides need contentContainer, which is only
        // set just below.
        super.setContentView(R.layout.xld_activity_title)
        titleBar = findViewById(R.id.titleBar)
        contentContainer = findViewById(R.id.xld_title_content)
        titleBar.setTitle(title)
    }

    override fun setContentView(layoutResID: Int) {
        contentContainer.removeAllViews()
        layoutInflater.inflate(layoutResID, contentContainer, true)
    }

    override fun setContentView(view: View) {
        contentContainer.removeAllViews()
        contentContainer.addView(view)
    }

    override fun setContentView(view: View, params: ViewGroup.LayoutParams) {
        contentContainer.removeAllViews()
        contentContainer.addView(view, params)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        initEvent()
    }

    override fun setTitle(title: CharSequence?) {
        super.setTitle(title)
        // setTitle can run before onCreate sets the bar, so the check avoids touching it
        // uninitialised.
        if (::titleBar.isInitialized) titleBar.setTitle(title)
    }

    open fun initEvent() {
    }
}
