package cn.sinata.xldutils_kotlin.activity

import android.os.Bundle
import android.view.ViewGroup
import cn.sinata.xldutils_kotlin.R

/**
 * 以对话框形式显示的Activity (浮在上一页之上, 宽度占满)。
 */
open class DialogActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.xld_DialogActivity)
        super.onCreate(savedInstanceState)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // The floating theme sizes the window once the content is set, so the width is widened here.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }
}
