/*
 * Shows another user's profile details: instance() stores a UserInfo in the arguments under
 * "userInfo", and when the fragment first becomes visible it reads that object back and fills the
 * nickname, name, sex, department and duty text views.
 */
package com.zalnetra.hxlsdx.ui.pycircle.fragment

import android.os.Bundle

import cn.sinata.xldutils_kotlin.fragment.BaseFragment

import com.zalnetra.hxlsdx.R
import com.zalnetra.hxlsdx.ui.home.model.UserInfo

import kotlinx.android.synthetic.main.fragment_other_info.*

class OtherInfoFragment : BaseFragment() {
    override fun contentViewId() = R.layout.fragment_other_info

    /**
     * fragment 第一次可见的时候
     * */
    override fun onFirstVisibleToUser() {
        if (arguments != null) {
            val userInfo = arguments!!.getParcelable<UserInfo>("userInfo")
            tv_nickname.text = userInfo.nickname
            tv_name.text = userInfo.name //姓名
            // Only sex value 1 gives the first label; any other value, including 0, gives the
            // second.
            tv_sex.text = if (userInfo.sex == 1) "男" else "女" //性别
            tv_dept.text = userInfo.department //部门
            tv_post.text = userInfo.duty //岗位
        }
    }

    companion object {
        /**
         * 创建实例，用户信息放入arguments
         */
        fun instance(userInfo: UserInfo): OtherInfoFragment {
            val fragment = OtherInfoFragment()
            val bundle = Bundle()
            bundle.putParcelable("userInfo", userInfo)
            fragment.arguments = bundle
            fragment.userVisibleHint = true
            return fragment
        }
    }
}
