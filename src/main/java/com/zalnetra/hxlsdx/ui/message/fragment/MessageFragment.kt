/*
 * Builds the message screen: on first visibility it gives three child fragments and three tab
 * titles to a pager adapter, sets that adapter on the view pager, then binds the tab strip to the
 * pager.
 */
package com.zalnetra.hxlsdx.ui.message.fragment

import android.support.v4.app.Fragment
import cn.sinata.xldutils_kotlin.fragment.BaseFragment
import com.zalnetra.hxlsdx.R
import com.zalnetra.hxlsdx.ui.message.adapter.MyPagerAdapter
import kotlinx.android.synthetic.main.fragment_message.*

/**
 * Function:消息
 */
class MessageFragment : BaseFragment() {

    private var mTitles = arrayOf("聊天", "资讯", "系统")
    // Kept in the same order as mTitles, since both lists go to the adapter together.
    private var mFragments: ArrayList<Fragment> = arrayListOf(ChatConversationFragment(), OrationFragment(), SystemFragment())

    private lateinit var adapter: MyPagerAdapter

    override fun contentViewId(): Int = R.layout.fragment_message

    override fun onFirstVisibleToUser() {
        adapter = MyPagerAdapter(childFragmentManager, mFragments, mTitles)
        viewPager.adapter = adapter
        st_tab.setViewPager(viewPager)
    }
}
