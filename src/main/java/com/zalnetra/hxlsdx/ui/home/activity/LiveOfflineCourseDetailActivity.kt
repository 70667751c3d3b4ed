/*
 * Shows the details of a live course or an offline training course that arrives in the launching
 * intent, and runs its bottom actions: calling, chatting with the lecturer, entering a live stream
 * or signing up. onCreate reads the "type" and "data" extras and builds the title, the collection
 * icon, the start button state and a two-page intro/lecturer pager. Every other method reads the
 * shared data field, so it must be set before any click or onResume runs. Network actions go
 * through HttpManager behind a loading dialog and update data and the views on success.
 */
package com.zalnetra.hxlsdx.ui.home.activity

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.widget.TextView

import cn.sinata.xldutils_kotlin.activity.TitleActivity
import cn.sinata.xldutils_kotlin.rxutils.ResultDataSubscriber
import cn.sinata.xldutils_kotlin.utils.gone
import cn.sinata.xldutils_kotlin.utils.visible

import com.google.gson.JsonObject
import com.zalnetra.hxlsdx.R
import com.zalnetra.hxlsdx.net.HttpManager
import com.zalnetra.hxlsdx.ui.chat.ChatActivity
import com.zalnetra.hxlsdx.ui.home.fragment.CourseIntroFragment
import com.zalnetra.hxlsdx.ui.home.fragment.CourseTeacherFragment
import com.zalnetra.hxlsdx.ui.home.fragment.OfflineCourseIntroFragment
import com.zalnetra.hxlsdx.ui.home.model.CourseInfo
import com.zalnetra.hxlsdx.ui.live.VideoLiveActivity
import com.zalnetra.hxlsdx.ui.message.adapter.MyPagerAdapter
import com.zalnetra.hxlsdx.utils.AtyContainer
import com.zalnetra.hxlsdx.utils.HuaxiUtils
import com.zalnetra.hxlsdx.utils.extend.callPhone
import com.zalnetra.hxlsdx.utils.extend.getRole
import com.zalnetra.hxlsdx.utils.extend.getUserId
import com.tbruyelle.rxpermissions2.RxPermissions

import kotlinx.android.synthetic.main.activity_live_course_detail.*

import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class LiveOfflineCourseDetailActivity : TitleActivity() {

    /**
     * Course kind from the "type" extra, defaulting to 0; only the value 2 takes the live path,
     * and any other value gets the offline layout.
     */
    var type = 0
    private lateinit var adapter: MyPagerAdapter
    /**
     * Tab titles; the order must match mFragments, with the intro page first and the lecturer page
     * second.
     */
    private val mTitles = arrayOf("简介", "讲师")
    private val mFragments = ArrayList<Fragment>()

    /**
     * Current course record, read by every click handler; getCourseInfo may replace it, and
     * collect and sign-up change its flags in place.
     */
    lateinit var data: CourseInfo
    /**
     * First right button of the title bar, kept so collectCourse can swap its icon after each
     * toggle.
     */
    lateinit var rightButton: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_live_course_detail)
        type = intent.getIntExtra("type", 0)

        // Type 2 gets the course-detail title; every other value, including the default 0, gets
        // the training title.
        title = when (type) {
            2 -> {
                "课程详情"
            }
            else -> {
                "培训详情"
            }
        }

        data = intent.getParcelableExtra("data")

        // The bottom action bar is hidden when the current user is this course's lecturer.
        if (isMine()) {
            rl_bottom.gone()
        } else {
            rl_bottom.visible()
        }

        // Tapping the collection button toggles the collected state on the server; the icon set
        // below only mirrors the state the course arrived with.
        titleBar
            .addRightButton(null, R.mipmap.icon_collection) {
                collectCourse(data.id)
            }

        rightButton = titleBar.getRightButton(0)
        if (data.isCollect == 1) {
            rightButton.setCompoundDrawablesWithIntrinsicBounds(
                null,
                null,
                ContextCompat.getDrawable(this, R.mipmap.icon_collection),
                null
            )
        } else {
            rightButton.setCompoundDrawablesWithIntrinsicBounds(
                null,
                null,
                ContextCompat.getDrawable(this, R.mipmap.icon_collection_no),
                null
            )
        }

        coverImg.setImageURI(data.imgUrl)

        // The start button's colour and label come from type and isBegin; for a live course any
        // isBegin other than 1 shows the waiting label.
        if (type == 2) {
            mFragments.add(CourseIntroFragment.instance(data, 2))
            if (data.isBegin == 1) {
                tv_start.backgroundColor = ContextCompat.getColor(this, R.color.color_theme)
                tv_start.text = "进入直播"
            } else {
                tv_start.backgroundColor = ContextCompat.getColor(this, R.color.color_button_gray)
                tv_start.text = "等待直播"
            }
        } else {
            // For offline courses isBegin 1 means sign-up is open and 3 means already signed up;
            // any other value only changes the label and keeps the default background.
            mFragments.add(OfflineCourseIntroFragment.instance(data, 3))
            if (data.isBegin == 1) {
                tv_start.backgroundColor = ContextCompat.getColor(this, R.color.color_theme)
                tv_start.text = "立即报名"
            } else if (data.isBegin == 3) {
                tv_start.backgroundColor = ContextCompat.getColor(this, R.color.color_button_gray)
                tv_start.text = "已报名"
            } else {
                tv_start.text = "不能报名"
            }
        }
        // The lecturer page is added for both types, so the pager always has two pages matching
        // mTitles.
        mFragments.add(CourseTeacherFragment.instance(data.lecturerID))
        adapter = MyPagerAdapter(this@LiveOfflineCourseDetailActivity.supportFragmentManager, mFragments, mTitles)
        viewPager.adapter = adapter
        st_tab.setViewPager(viewPager)

        // Registered with AtyContainer here and removed in onDestroy, so the two calls stay
        // paired.
        AtyContainer.getInstance().addActivity(this)
    }

    override fun initEvent() {
        super.initEvent()
        tv_call.onClick {
            // The phone call starts only if the CALL_PHONE permission is granted; a denial does
            // nothing.
            RxPermissions(this@LiveOfflineCourseDetailActivity)
                .request(Manifest.permission.CALL_PHONE)
                .subscribe {
                    if (it) {
                        callPhone(this@LiveOfflineCourseDetailActivity, data.phone)
                    }
                }
        }

        tv_online.onClick {
            startActivity<ChatActivity>("chatType" to 1, "userId" to HuaxiUtils.getChatID(data.lecturerID))
        }

        tv_start.onClick {
            // Taps do nothing unless isBegin is 1. For example, a type 0 course with isBegin 1
            // shows the sign-up label, but the tap calls neither branch, because sign-up needs
            // type 3.
            if (data.isBegin == 1) {
                if (type == 2) {
                    enterLive(data.id)
                } else if (type == 3) {
                    signLearn(data.id, 5)
                }
            }
        }
    }

    /**
     * Asks the server for the stream of this course. Missing "httpPullUrl" or "roomId" fields fall
     * back to empty strings, and an empty pull URL ends in a toast instead of opening the player.
     */
    private fun enterLive(courseID: Int) {
        HttpManager
            .enterLive(getUserId(this), courseID, getRole())
            .doOnSubscribe { showDialog() }
            .subscribe(object : ResultDataSubscriber<JsonObject>(this) {
                override fun onSuccess(msg: String?, data: JsonObject?) {
                    val pullUrl = data?.get("httpPullUrl")?.asString ?: ""
                    val roomId = data?.get("roomId")?.asString ?: ""
                    if (!TextUtils.isEmpty(pullUrl)) {
                        enterLiveRoom(pullUrl, roomId)
                    } else {
                        toast("直播地址获取失败")
                    }
                }
            })
    }

    private fun enterLiveRoom(pullUrl: String, chatroomId: String) {
        // RxPermissions emits true only when all four permissions are granted, so refusing any one
        // of them means the player never starts.
        RxPermissions(this@LiveOfflineCourseDetailActivity)
            .request(
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_PHONE_STATE
            ).subscribe {
                if (it) {
                    val intent = Intent()
                    intent.setClass(this@LiveOfflineCourseDetailActivity, VideoLiveActivity::class.java)
                    intent.putExtra("is_audience", true)
                    intent.putExtra("ROOM_ID", "10")
                    intent.putExtra("is_live", true)
                    intent.putExtra("is_soft_decode", true) // 是否是软解播放
                    intent.putExtra("extra_url", pullUrl)
                    intent.putExtra("chatroomId", chatroomId)
                    startActivity(intent)
                }
            }
    }

    /**
     * Sends a sign-up of the given kind; the tap handler passes 5, so the location and content
     * defaults of 0.0, 0.0 and an empty string are used.
     */
    private fun signLearn(
        courseId: Int,
        type: Int,
        lat: Double = 0.0,
        lon: Double = 0.0,
        content: String = ""
    ) {
        HttpManager.signLearn(
            getUserId(this),
            courseId,
            type,
            lat,
            lon,
            content
        ).doOnSubscribe { showDialog() }
            .subscribe(object : ResultDataSubscriber<JsonObject>(this) {
                override fun onSuccess(msg: String?, data: JsonObject?) {
                    toast(msg ?: "")
                    // Setting isBegin to 0 makes later taps no-ops, since the tap handler requires
                    // isBegin == 1.
                    this@LiveOfflineCourseDetailActivity.data.isBegin = 0
                    tv_start.backgroundColor = ContextCompat.getColor(this@LiveOfflineCourseDetailActivity, R.color.color_button_gray)
                    tv_start.text = "已报名"

                    startActivity<SignUpSuccessActivity>()
                }
            })
    }

    override fun onDestroy() {
        super.onDestroy()
        AtyContainer.getInstance().removeActivity(this)
    }

    /**
     * Toggles the local state after the server accepts the request: isCollect 1 becomes 2 and the
     * icon shows not-collected, while any other value becomes 1 and the icon shows collected.
     */
    private fun collectCourse(courseId: Int) {
        HttpManager
            .collectCourse(getUserId(this), courseId)
            .doOnSubscribe { showDialog() }
            .subscribe(object : ResultDataSubscriber<JsonObject>(this) {
                override fun onSuccess(msg: String?, data: JsonObject?) {
                    toast(msg ?: "")
                    if (this@LiveOfflineCourseDetailActivity.data.isCollect == 1) {
                        rightButton.setCompoundDrawablesWithIntrinsicBounds(
                            null,
                            null,
                            ContextCompat.getDrawable(this@LiveOfflineCourseDetailActivity, R.mipmap.icon_collection_no),
                            null
                        )
                        this@LiveOfflineCourseDetailActivity.data.isCollect = 2
                    } else {
                        rightButton.setCompoundDrawablesWithIntrinsicBounds(
                            null,
                            null,
                            ContextCompat.getDrawable(this@LiveOfflineCourseDetailActivity, R.mipmap.icon_collection),
                            null
                        )
                        this@LiveOfflineCourseDetailActivity.data.isCollect = 1
                    }
                }
            })
    }

    /**
     * Compares the lecturer id with the logged-in user's id to decide whether the viewer owns the
     * course.
     */
    private fun isMine(): Boolean = data.lecturerID == getUserId(this)

    /**
     * onCreate has already set data by this point. Live courses are fetched again on every resume,
     * so the start button follows the server's current isBegin.
     */
    override fun onResume() {
        super.onResume()
        if (type == 2) {
            getCourseInfo(type, data.id)
        }
    }

    /**
     * Only the type 2 branch acts. A null result leaves data unchanged, and the fragments and
     * collection icon keep the state from onCreate; only the start button is redrawn.
     */
    private fun getCourseInfo(type: Int, courseID: Int) {
        HttpManager
            .getCourseInfo(getUserId(this), type, courseID)
            .doOnSubscribe { showDialog() }
            .subscribe(object : ResultDataSubscriber<CourseInfo>(this) {
                override fun onSuccess(msg: String?, d: CourseInfo?) {
                    when (type) {
                        2 -> {
                            if (d != null) {
                                // Replacing data means later taps, collect toggles and sign-ups
                                // use the fetched record instead of the one from the intent.
                                data = d
                                if (data.isBegin == 1) {
                                    tv_start.backgroundColor = ContextCompat.getColor(this@LiveOfflineCourseDetailActivity, R.color.color_theme)
                                    tv_start.text = "进入直播"
                                } else {
                                    tv_start.backgroundColor = ContextCompat.getColor(this@LiveOfflineCourseDetailActivity, R.color.color_button_gray)
                                    tv_start.text = "等待直播"
                                }
                            }
                        }
                    }
                }
            })
    }
}
