/*
 * Shows one lecturer's profile screen, identified by the "lecturerID" intent extra. onCreate hides
 * the bottom bar when that id is the logged-in user's own, then requests the lecturer detail. On
 * success the response fills the title, stats and follow button, and builds the three tab pages.
 * The loaded LecturerDetail is kept in lecturerDetail, where the follow and phone click handlers
 * read it, so both do nothing until the request has succeeded.
 */
package com.zalnetra.hxlsdx.ui.home.activity

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.text.SpannableString
import android.text.Spanned
import cn.sinata.xldutils_kotlin.activity.TitleActivity
import cn.sinata.xldutils_kotlin.rxutils.ResultDataSubscriber
import cn.sinata.xldutils_kotlin.utils.SpanBuilder
import cn.sinata.xldutils_kotlin.utils.gone
import cn.sinata.xldutils_kotlin.utils.visible
import com.google.gson.JsonObject
import com.zalnetra.hxlsdx.R
import com.zalnetra.hxlsdx.custom.CenterImageSpan
import com.zalnetra.hxlsdx.net.HttpManager
import com.zalnetra.hxlsdx.ui.chat.ChatActivity
import com.zalnetra.hxlsdx.ui.home.fragment.LecturerDetailFragment
import com.zalnetra.hxlsdx.ui.home.fragment.RelatedCourseFragment
import com.zalnetra.hxlsdx.ui.home.fragment.StudentCommentFragment
import com.zalnetra.hxlsdx.ui.home.model.LecturerDetail
import com.zalnetra.hxlsdx.ui.message.adapter.MyPagerAdapter
import com.zalnetra.hxlsdx.utils.HuaxiUtils
import com.zalnetra.hxlsdx.utils.extend.callPhone
import com.zalnetra.hxlsdx.utils.extend.getUserId
import com.tbruyelle.rxpermissions2.RxPermissions
import java.util.Locale
import kotlinx.android.synthetic.main.activity_teacher_detail.*
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.textColor
import org.jetbrains.anko.toast

class TeacherDetailActivity : TitleActivity() {
    /**
     * Falls back to 0 when the extra is missing; it is then used for every request and for the
     * chat id.
     */
    var lecturerID = 0
    /**
     * Stays null until fetchLecturerDetail succeeds; userFollowing later flips its isFollowing
     * flag in place.
     */
    var lecturerDetail: LecturerDetail? = null
    /**
     * Tab titles in the same order the fragments are added in fetchLecturerDetail: related
     * courses, student comments, lecturer info.
     */
    private var mTitles = arrayOf("相关课程", "学员评价", "讲师资料")
    private var mFragments = ArrayList<Fragment>()
    /**
     * Assigned only inside the fetch success callback, so reading it before a successful load
     * throws.
     */
    private lateinit var adapter: MyPagerAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_teacher_detail)
        lecturerID = intent.getIntExtra("lecturerID", 0)
        // Own profile: the bottom bar is hidden.
        if (isMine()) {
            gone(ll_bottom)
        } else {
            visible(ll_bottom)
        }
        fetchLecturerDetail()

    }

    override fun initEvent() {
        super.initEvent()
        tv_attention.onClick {
            if (lecturerDetail != null) {
                userFollowing()
            }
        }
        tv_online.onClick {
            // Does not need lecturerDetail, so chat opens even before the detail has loaded; the
            // chat id is derived from lecturerID.
            startActivity<ChatActivity>("chatType" to 1, "userId" to HuaxiUtils.getChatID(lecturerID))
        }
        tv_phone.onClick {
            if (lecturerDetail != null) {
                // Permission is requested at tap time and the call is placed only if it is
                // granted; a null phone becomes an empty string.
                RxPermissions(this@TeacherDetailActivity).request("android.permission.CALL_PHONE")
                        .subscribe { if (it) callPhone(lecturerDetail?.phone ?: "") }
            }
        }
    }

    private fun fetchLecturerDetail() {
        HttpManager.getLecturerDetail(getUserId(this), lecturerID, 1)
                .doOnSubscribe { showDialog() }
                .subscribe(object : ResultDataSubscriber<LecturerDetail>(this) {
                    override fun onSuccess(msg: String?, data: LecturerDetail?) {
                        // Cached for the click handlers and the follow toggle.
                        lecturerDetail = data
                        //顶部
                        val guidanceString = data?.name ?: ""
                        // A space plus four placeholder letters; the span covers exactly those
                        // four, e.g. name "Li" gives "Li icon" with the span from 3 to 7, so the
                        // letters are drawn as the gender icon.
                        val imgString = " icon"
                        // Only sex 1 picks the male icon; any other value, or a null response,
                        // picks the female one.
                        val resId = if (data?.sex == 1) R.mipmap.man_white else R.mipmap.woman_white
                        val spanImg = CenterImageSpan(this@TeacherDetailActivity, resId)
                        val spanText = SpannableString(guidanceString + imgString)
                        spanText.setSpan(spanImg, guidanceString.length + 1, guidanceString.length + 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        titleBar.titleView.text = spanText
                        headImage.setImageURI(data?.headUrl)
                        tv_grade.text = data?.getGradeString()
                        //信息
                        val course = "课程\n${data?.courseNum}"
                        val student = "学员\n${data?.studentNum}"
                        // One decimal with Locale.CHINA, e.g. a score of 4.56 gives "评价\n4.6".
                        val comment = String.format(Locale.CHINA, "评价\n%.1f", data?.getScore())
                        tv_course.text = SpanBuilder(course).color(this@TeacherDetailActivity, 2, course.length, R.color.textColor22).size(2, course.length, 24).build()
                        tv_student.text = SpanBuilder(student).color(this@TeacherDetailActivity, 2, student.length, R.color.textColor22).size(2, student.length, 24).build()
                        tv_comment.text = SpanBuilder(comment).color(this@TeacherDetailActivity, 2, comment.length, R.color.textColor22).size(2, comment.length, 24).build()
                        // Only 1 counts as followed: gray "unfollow" text; any other value shows
                        // the red follow state.
                        if (data?.isFollowing == 1) {
                            tv_attention.text = "取消关注"
                            tv_attention.textColor = ContextCompat.getColor(this@TeacherDetailActivity, R.color.color_button_gray)
                            tv_attention.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(this@TeacherDetailActivity, R.mipmap.ico_attent_no), null, null)
                        } else {
                            tv_attention.text = "关注"
                            tv_attention.textColor = ContextCompat.getColor(this@TeacherDetailActivity, R.color.color_red)
                            tv_attention.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(this@TeacherDetailActivity, R.mipmap.ico_attent), null, null)
                        }
                        //tabs
                        mFragments.add(RelatedCourseFragment.instance(lecturerID))
                        // Missing scores default to 0.0 so the fragment always receives three
                        // numbers.
                        mFragments.add(StudentCommentFragment.instance(lecturerID, data?.nei
                                ?: 0.0, data?.fang ?: 0.0, data?.xiao ?: 0.0))
                        mFragments.add(LecturerDetailFragment.instance(data?.intro ?: ""))
                        adapter = MyPagerAdapter(supportFragmentManager, mFragments, mTitles)
                        viewPager.adapter = adapter
                        // The tab strip is bound after the pager has its adapter, so it can read
                        // the page titles.
                        st_tab.setViewPager(viewPager)
                    }
                })
    }

    /**
     * Calls the same endpoint to follow or unfollow; the button is updated only after a successful
     * response.
     */
    private fun userFollowing() {
        HttpManager.userFollowing(getUserId(this), lecturerID)
                .doOnSubscribe { showDialog() }
                .subscribe(object : ResultDataSubscriber<JsonObject>(this) {
                    override fun onSuccess(msg: String?, data: JsonObject?) {
                        toast(msg ?: "")
                        // The new state comes from the cached flag: 0 becomes 1, and any other
                        // value becomes 0.
                        if (lecturerDetail?.isFollowing == 0) {
                            lecturerDetail?.isFollowing = 1
                            tv_attention.text = "取消关注"
                            tv_attention.textColor = ContextCompat.getColor(this@TeacherDetailActivity, R.color.color_button_gray)
                            tv_attention.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(this@TeacherDetailActivity, R.mipmap.ico_attent_no), null, null)
                        } else {
                            lecturerDetail?.isFollowing = 0
                            tv_attention.text = "关注"
                            tv_attention.textColor = ContextCompat.getColor(this@TeacherDetailActivity, R.color.color_red)
                            tv_attention.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(this@TeacherDetailActivity, R.mipmap.ico_attent), null, null)
                        }
                    }
                })
    }

    /**
     * True when the displayed lecturer is the logged-in user.
     */
    private fun isMine() = lecturerID == getUserId(this)
}
