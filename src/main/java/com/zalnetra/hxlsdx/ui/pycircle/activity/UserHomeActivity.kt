/*
 * Shows another user's profile page. It reads the target user id and a chat-entry flag from the
 * intent, hides the bottom action bar when that id is the signed-in user's own, then loads the
 * profile from the server. When the profile arrives, the code fills the title, avatar, counters
 * and follow button, and only then builds the three pager tabs, because the info tab needs the
 * loaded user data. The follow and report taps go through HttpManager, and the chat tap either
 * opens ChatActivity or closes this page. After each follow request, otherUserInfo.isFollowing is
 * kept in step with the button so the next tap flips the other way.
 */
package com.zalnetra.hxlsdx.ui.pycircle.activity

import android.annotation.SuppressLint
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
import com.zalnetra.hxlsdx.dialog.ReportDialog
import com.zalnetra.hxlsdx.net.HttpManager
import com.zalnetra.hxlsdx.ui.chat.ChatActivity
import com.zalnetra.hxlsdx.ui.home.model.OtherUser
import com.zalnetra.hxlsdx.ui.message.adapter.MyPagerAdapter
import com.zalnetra.hxlsdx.ui.pycircle.fragment.OtherInfoFragment
import com.zalnetra.hxlsdx.ui.pycircle.fragment.OtherPyCircleFragment
import com.zalnetra.hxlsdx.ui.pycircle.fragment.StudyCourseFragment
import com.zalnetra.hxlsdx.utils.HuaxiUtils
import com.zalnetra.hxlsdx.utils.extend.getUserId

import kotlinx.android.synthetic.main.activity_user_home.*

import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.textColor
import org.jetbrains.anko.toast

class UserHomeActivity : TitleActivity() {

    /**
     * When true, the chat button finishes this page instead of starting another ChatActivity on
     * top of the chat it came from.
     */
    var isChatIn: Boolean = false

    /**
     * Stays null until getOtherUser succeeds. The follow button ignores taps while it is null.
     */
    var otherUserInfo: OtherUser? = null

    /**
     * Becomes 0 when the intent carries no "otherUserId" extra.
     */
    var otherUserId = 0

    private lateinit var adapter: MyPagerAdapter

    /**
     * The tab titles are matched to mFragments by position, so this order must follow the add
     * order in getOtherUser: courses, posts, profile.
     */
    private var mTitles = arrayOf("所学课程", "所发朋友圈", "个人资料")

    /**
     * Filled only in getOtherUser's success callback, which onCreate triggers once.
     */
    private var mFragments = ArrayList<Fragment>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_home)

        otherUserId = intent.getIntExtra("otherUserId", 0)
        isChatIn = intent.getBooleanExtra("isChatIn", false)

        // isMine reads otherUserId, so this check must come after the extra is read above.
        if (isMine()) {
            gone(ll_bottom)
        } else {
            visible(ll_bottom)
        }

        getOtherUser()
    }

    override fun initEvent() {
        super.initEvent()

        tv_attention.onClick {
            // userFollowing reads otherUserInfo.isFollowing to choose the new state, so taps are
            // dropped until the profile has loaded.
            if (otherUserInfo != null) {
                userFollowing()
            }
        }

        tv_online.onClick {
            if (isChatIn) {
                finish()
            } else {
                // Passes the chat id from HuaxiUtils.getChatID, not the raw user id.
                startActivity<ChatActivity>("chatType" to 1, "userId" to HuaxiUtils.getChatID(otherUserId))
            }
        }

        tv_report.onClick {
            ReportDialog().apply {
                show(supportFragmentManager, "ReportDialog")
                // The callback is set after show and runs when the user picks a reason. It sends
                // that reason and then closes the dialog.
                this.reportCause = {
                    addReport(it)
                    this.dismiss()
                }
            }
        }
    }

    @SuppressLint("CheckResult")
    fun addReport(content: String) {
        HttpManager.addReport(getUserId(this), otherUserId, content)
                .doOnSubscribe { showDialog() }
                .subscribe(object : ResultDataSubscriber<JsonObject>(this@UserHomeActivity) {
                    override fun onSuccess(msg: String?, data: JsonObject?) {
                        // Toasts the server's message, or an empty string when the server gives
                        // none.
                        toast(msg ?: "")
                    }
                })
    }

    @SuppressLint("SetTextI18n", "CheckResult")
    private fun getOtherUser() {
        HttpManager.getOtherUser(getUserId(this), otherUserId, 1)
                .doOnSubscribe { showDialog() }
                .subscribe(object : ResultDataSubscriber<OtherUser>(this) {
                    override fun onSuccess(msg: String?, data: OtherUser?) {
                        otherUserInfo = data

                        val userInfo = data?.userInfo
                        // Falls back to an empty nickname so the span offsets below still fall
                        // inside the string.
                        val user = userInfo?.nickname ?: ""

                        // Sex 1 picks the male icon. Any other value, including a missing
                        // userInfo, picks the female icon.
                        val imgSpan = CenterImageSpan(this@UserHomeActivity,
                                if (userInfo?.sex == 1) R.mipmap.man_white else R.mipmap.woman_white)

                        val spanString = SpannableString("$user icon")

                        // The span covers the four characters of "icon" after the name and a
                        // space. For the name "Amy", the text is "Amy icon" and the span runs from
                        // 4 to 8, so the word is drawn as the gender icon.
                        spanString.setSpan(imgSpan, user.length + 1, user.length + 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

                        titleBar.titleView.text = spanString

                        headImage.setImageURI(userInfo?.headUrl)
                        tv_signature.text = userInfo?.signature

                        val study = "学习\n${userInfo?.studyNum}"
                        val pycircle = "朋友圈\n${userInfo?.communityNum}"
                        // The credit value is shown only when isCredit() is 2 (the privacy screen's
                        // "show" value); any other value shows "**".
                        val score = if (userInfo?.isCredit() == 2) "学分\n${userInfo.credit}" else "学分\n**"

                        // Styling starts at index 2, just past the two-character label, so the
                        // newline and the number are colored and sized at 20. The same applies to
                        // the credit text below.
                        tv_study.text = SpanBuilder(study)
                                .color(this@UserHomeActivity, 2, study.length, R.color.textColor22)
                                .size(2, study.length, 20)
                                .build()

                        // The label here has three characters, so styling starts at index 3.
                        tv_pycircle.text = SpanBuilder(pycircle)
                                .color(this@UserHomeActivity, 3, pycircle.length, R.color.textColor22)
                                .size(3, pycircle.length, 20)
                                .build()

                        tv_score.text = SpanBuilder(score)
                                .color(this@UserHomeActivity, 2, score.length, R.color.textColor22)
                                .size(2, score.length, 20)
                                .build()

                        // A value of 1 shows the unfollow state in gray. Any other value, or no
                        // data, shows the follow state in red.
                        if (data?.isFollowing == 1) {
                            tv_attention.text = "取消关注"
                            tv_attention.textColor = ContextCompat.getColor(this@UserHomeActivity, R.color.color_button_gray)
                            tv_attention.setCompoundDrawablesWithIntrinsicBounds(null,
                                    ContextCompat.getDrawable(this@UserHomeActivity, R.mipmap.ico_attent_no), null, null)
                        } else {
                            tv_attention.text = "关注"
                            tv_attention.textColor = ContextCompat.getColor(this@UserHomeActivity, R.color.color_red)
                            tv_attention.setCompoundDrawablesWithIntrinsicBounds(
                                    null,
                                    ContextCompat.getDrawable(this@UserHomeActivity, R.mipmap.ico_attent),
                                    null,
                                    null)
                        }
                        // The fragments are built here because OtherInfoFragment needs the loaded
                        // userInfo. The !! throws if the response has no userInfo.
                        mFragments.run {
                            add(StudyCourseFragment.instance(otherUserId))
                            add(OtherPyCircleFragment.instance(otherUserId))
                            add(OtherInfoFragment.instance(userInfo!!))
                        }

                        adapter = MyPagerAdapter(supportFragmentManager, mFragments, mTitles)
                        viewPager.adapter = adapter

                        // Runs after the adapter is set, so the tab strip can take its pages and
                        // titles from it.
                        st_tab.setViewPager(viewPager)
                    }
                })
    }

    @SuppressLint("SetTextI18n", "CheckResult")
    private fun userFollowing() {
        HttpManager.userFollowing(getUserId(this), otherUserId)
                .doOnSubscribe { showDialog() }
                .subscribe(object : ResultDataSubscriber<JsonObject>(this) {
                    override fun onSuccess(msg: String?, data: JsonObject?) {
                        toast(msg ?: "")

                        // The state is flipped locally once the request succeeds, not read back
                        // from the response. A value of 0 becomes 1, and any other value becomes
                        // 0.
                        if (otherUserInfo?.isFollowing == 0) {
                            otherUserInfo?.isFollowing = 1
                            tv_attention.text = "取消关注"
                            tv_attention.textColor = ContextCompat.getColor(this@UserHomeActivity, R.color.color_button_gray)
                            tv_attention.setCompoundDrawablesWithIntrinsicBounds(null,
                                    ContextCompat.getDrawable(this@UserHomeActivity, R.mipmap.ico_attent_no), null, null)
                        } else {
                            otherUserInfo?.isFollowing = 0
                            tv_attention.text = "关注"
                            tv_attention.textColor = ContextCompat.getColor(this@UserHomeActivity, R.color.color_red)
                            tv_attention.setCompoundDrawablesWithIntrinsicBounds(
                                    null,
                                    ContextCompat.getDrawable(this@UserHomeActivity, R.mipmap.ico_attent),
                                    null,
                                    null)
                        }
                    }
                })
    }

    private fun isMine(): Boolean {
        // Compares against the signed-in user's id from getUserId, so a profile of oneself shows
        // no follow, chat or report bar.
        return otherUserId == getUserId(this)
    }

}
