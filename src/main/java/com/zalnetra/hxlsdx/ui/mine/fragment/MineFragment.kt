/*
 * Shows the signed-in user's profile header and menu, with every value read from SPUtils under
 * Const.User keys rather than fetched. The title bar is built once in onFirstVisibleToUser. initUI
 * fills the header and runs both then and in onVisibleToUser, so the header follows the stored
 * values. initEvent binds each menu row to an activity. The lecturer and customer-service rows
 * check stored role and phone values when they are clicked.
 */
package com.zalnetra.hxlsdx.ui.mine.fragment

import android.Manifest
import android.text.TextUtils
import android.view.View
import cn.sinata.xldutils_kotlin.fragment.BaseFragment
import cn.sinata.xldutils_kotlin.utils.SPUtils
import com.zalnetra.hxlsdx.R
import com.zalnetra.hxlsdx.ui.mine.activity.LecturerActivity
import com.zalnetra.hxlsdx.ui.mine.activity.MoreActivity
import com.zalnetra.hxlsdx.ui.mine.activity.MyAttentionActivity
import com.zalnetra.hxlsdx.ui.mine.activity.MyCollectionActivity
import com.zalnetra.hxlsdx.ui.mine.activity.MyCourseActivity
import com.zalnetra.hxlsdx.ui.mine.activity.MyExamActivity
import com.zalnetra.hxlsdx.ui.mine.activity.MyPyCircleActivity
import com.zalnetra.hxlsdx.ui.mine.activity.MyScoreActivity
import com.zalnetra.hxlsdx.ui.mine.activity.PersonInfoActivity
import com.zalnetra.hxlsdx.utils.Const
import com.zalnetra.hxlsdx.utils.extend.callPhone
import com.tbruyelle.rxpermissions2.RxPermissions
import kotlinx.android.synthetic.main.fragment_mine.*
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.support.v4.startActivity
import org.jetbrains.anko.support.v4.toast

class MineFragment : BaseFragment() {

    override fun contentViewId(): Int = R.layout.fragment_mine

    override fun onFirstVisibleToUser() {

        titleBar.apply {
            setTitle("我的")
            showLeft(false)
            // The only right-side button is the more icon, and it opens MoreActivity.
            addRightButton(null, R.mipmap.ico_more, View.OnClickListener {
                startActivity<MoreActivity>()
            })
        }

        initUI()
    }

    /**
     * Re-reads the stored profile whenever the fragment becomes visible again, so values changed
     * in preferences while it was hidden appear on return.
     */
    override fun onVisibleToUser() {
        super.onVisibleToUser()
        initUI()
    }

    /**
     * Copies stored avatar, name, department and signature straight into the views; an absent
     * value is shown as whatever SPUtils returns for it.
     */
    private fun initUI() {
        val headUrl = SPUtils.instance().getString(Const.User.HEAD_URL)
        val nikeName = SPUtils.instance().getString(Const.User.NIKE_NAME)
        val department = SPUtils.instance().getString(Const.User.DEPARTMENT)
        val signature = SPUtils.instance().getString(Const.User.SIGNATURE)
        val sex = SPUtils.instance().getInt(Const.User.SEX)

        headImage.setImageURI(headUrl)
        tv_name.text = nikeName
        tv_department.text = department
        tv_signature.text = signature

        // Only sex 1 selects the man drawable, placed right of the name; any other value, for
        // example 0 or 2, shows the woman drawable.
        if (sex == 1) {
            tv_name.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    resources.getDrawable(R.mipmap.man), null)
        } else {
            tv_name.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    resources.getDrawable(R.mipmap.woman), null)
        }

    }

    override fun initEvent() {

        headImage.onClick { startActivity<PersonInfoActivity>() }

        tv_my_course.onClick {
            startActivity<MyCourseActivity>()
        }

        tv_my_test.onClick {
            startActivity<MyExamActivity>()
        }

        tv_my_attention.onClick {
            startActivity<MyAttentionActivity>()
        }

        tv_my_collection.onClick {
            startActivity<MyCollectionActivity>()
        }
        tv_my_pycircle.onClick {
            startActivity<MyPyCircleActivity>()
        }

        tv_my_credit.onClick {
            startActivity<MyScoreActivity>()
        }

        tv_teacher.onClick {
            // Role is read at click time, not cached, so a role stored after the view was built
            // still counts; only 2 opens LecturerActivity, anything else shows a toast.
            val role = SPUtils.instance().getInt(Const.User.ROLE)
            if (role == 2) {
                startActivity<LecturerActivity>()
            } else {
                toast("您还不是讲师哦~")
            }
        }

        tv_customer_service.onClick {
            val servicePhone = SPUtils.instance().getString(Const.User.SERVICE_PHONE)
            // With no stored number, the click does nothing and no permission prompt appears.
            if (TextUtils.isEmpty(servicePhone)) return@onClick
            // CALL_PHONE is requested on every click; the call is placed only when the result is
            // true, and a denial is silently ignored.
            RxPermissions(activity).request(Manifest.permission.CALL_PHONE)
                    .subscribe {
                        if (it)
                            activity.callPhone(servicePhone)
                    }
        }
    }
}
