/*
 * Supplies a fixed list of fragments to a ViewPager. Each page's title is taken from a parallel
 * array at the same position.
 */
package com.zalnetra.hxlsdx.ui.message.adapter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

import java.util.ArrayList

class MyPagerAdapter(var fm: FragmentManager, var mFragments: ArrayList<Fragment>, var mTitles: Array<String>) : FragmentPagerAdapter(fm) {
    override fun getItem(position: Int): Fragment {
        return mFragments[position]
    }

    override fun getCount(): Int {
        return mFragments.size
    }

    /**
     * mTitles needs at least as many entries as mFragments, or this index fails for the last
     * pages.
     */
    override fun getPageTitle(position: Int): CharSequence {
        return mTitles[position]
    }
}
