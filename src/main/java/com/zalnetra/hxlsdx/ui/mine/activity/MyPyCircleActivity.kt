/*
 * Shows the current user's own circle posts by placing a PyCircleFragment, created for this user's
 * id, into frameLayout under a fixed title.
 */
package com.zalnetra.hxlsdx.ui.mine.activity

import android.os.Bundle

import cn.sinata.xldutils_kotlin.activity.TitleActivity

import com.zalnetra.hxlsdx.R
import com.zalnetra.hxlsdx.ui.pycircle.fragment.PyCircleFragment
import com.zalnetra.hxlsdx.utils.extend.getUserId

/**
 * Description: 我的朋友圈
 */
class MyPyCircleActivity : TitleActivity() {

    lateinit var instance : PyCircleFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_py_circle)

        setTitle("我的朋友圈")

        val beginTransaction = supportFragmentManager.beginTransaction()
        // The fragment is built for the id returned by getUserId.
        instance = PyCircleFragment.instance(getUserId(this))
        beginTransaction.add(R.id.frameLayout, instance)
        beginTransaction.show(instance)
        // commit runs asynchronously, so the fragment is attached after onCreate returns.
        beginTransaction.commit()
    }
}
