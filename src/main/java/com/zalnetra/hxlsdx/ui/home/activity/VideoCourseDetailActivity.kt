/*
 * Shows one video course, passed in as a parcel under "data", with its cover image, three tabbed
 * fragments, a collect toggle in the title bar and a play button. The course is read once in
 * onCreate and kept in data, which the click handlers and the collect callback read or change
 * later. position records the selected catalogue entry, which changePlayUrl sets from outside and
 * the play button hands to the player. The call and chat bar is hidden when the current user is
 * the course's lecturer.
 */
package com.zalnetra.hxlsdx.ui.home.activity

import android.Manifest
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.TextView
import cn.sinata.xldutils_kotlin.activity.TitleActivity
import cn.sinata.xldutils_kotlin.rxutils.ResultDataSubscriber
import cn.sinata.xldutils_kotlin.utils.gone
import cn.sinata.xldutils_kotlin.utils.visible
import com.facebook.drawee.view.SimpleDraweeView
import com.google.gson.JsonObject
import com.zalnetra.hxlsdx.R
import com.zalnetra.hxlsdx.net.HttpManager
import com.zalnetra.hxlsdx.ui.chat.ChatActivity
import com.zalnetra.hxlsdx.ui.home.fragment.CourseDirectoryFragment
import com.zalnetra.hxlsdx.ui.home.fragment.CourseIntroFragment
import com.zalnetra.hxlsdx.ui.home.fragment.CourseTeacherFragment
import com.zalnetra.hxlsdx.ui.home.model.CourseInfo
import com.zalnetra.hxlsdx.ui.live.VideoActivity
import com.zalnetra.hxlsdx.ui.message.adapter.MyPagerAdapter
import com.zalnetra.hxlsdx.utils.HuaxiUtils
import com.zalnetra.hxlsdx.utils.extend.callPhone
import com.zalnetra.hxlsdx.utils.extend.getUserId
import com.netease.demo.live.util.network.NetworkUtils
import com.tbruyelle.rxpermissions2.RxPermissions
import kotlinx.android.synthetic.main.activity_video_course_detail.*
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class VideoCourseDetailActivity : TitleActivity() {
    /**
     * Set from the intent in onCreate; its isCollect field is flipped locally after each
     * successful collect request.
     */
    lateinit var data: CourseInfo
    /**
     * Catalogue index given to VideoActivity; starts at the first entry and changes only through
     * changePlayUrl.
     */
    private var position: Int = 0
    private lateinit var adapter: MyPagerAdapter
    /**
     * The order must match the fragments added in onCreate, since the adapter pairs titles and
     * fragments by index.
     */
    private val mTitles = arrayOf("简介", "目录", "讲师")
    private val mFragments = ArrayList<Fragment>()
    private lateinit var rightButton: TextView
    /**
     * Holds the play URL of the selected catalogue entry; it is set only when the catalogue has at
     * least one entry.
     */
    private var playUrl: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_course_detail)
        setTitle("课程详情")
        data = intent.getParcelableExtra("data")
        // The lecturer viewing their own course gets no call or chat buttons.
        if (isMine()) {
            ll_bottom.gone()
        } else {
            ll_bottom.visible()
        }
        titleBar.addRightButton(null, R.mipmap.icon_collection, View.OnClickListener {
            collectCourse(data.id)
        })
        // Index 0 is the collect button added just above, because it is the only right button
        // added here.
        rightButton = titleBar.getRightButton(0)
        // Only the value 1 counts as collected; any other value shows the empty icon.
        if (data.isCollect == 1) {
            rightButton.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(this, R.mipmap.icon_collection), null)
        } else {
            rightButton.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(this, R.mipmap.icon_collection_no), null)
        }
        val view = findViewById<SimpleDraweeView>(R.id.coverImg)
        view.setImageURI(data.imgUrl)
        // The tab order of intro, directory and teacher follows mTitles.
        mFragments.add(CourseIntroFragment.instance(data, 1))
        mFragments.add(CourseDirectoryFragment.instance(data))
        mFragments.add(CourseTeacherFragment.instance(data.lecturerID))
        adapter = MyPagerAdapter(supportFragmentManager, mFragments, mTitles)
        viewPager.adapter = adapter
        st_tab.setViewPager(viewPager)
        val catalogue = data.catalogue
        // Guards the index below, so an empty catalogue leaves playUrl unchanged.
        if (catalogue.size > 0) {
            playUrl = catalogue[0].playUrl
        }
    }

    override fun initEvent() {
        super.initEvent()
        tv_call.onClick {
            RxPermissions(this@VideoCourseDetailActivity).request(Manifest.permission.CALL_PHONE)
                    .subscribe {
                        // A denied permission does nothing, with no message shown.
                        if (it) {
                            callPhone(this@VideoCourseDetailActivity, data.phone)
                        }
                    }
        }
        tv_online.onClick {
            startActivity<ChatActivity>("chatType" to 1,
                    "userId" to HuaxiUtils.getChatID(data.lecturerID))
        }
        iv_play.onClick {
            // An empty catalogue stops here with a toast; otherwise playback also needs a network
            // connection.
            if (data.catalogue.size == 0) {
                toast("暂无视频课程")
            } else {
                if (NetworkUtils.isNetworkConnected(false)) {
                    // Passes the whole catalogue plus the index, so after changePlayUrl(2) the
                    // player opens at the third entry.
                    startActivity<VideoActivity>("data" to data.catalogue, "position" to position)
                } else {
                    toast("当前无网络,请检查网络后开启")
                }
            }
        }
    }

    /**
     * index must be a valid catalogue index, otherwise the lookup throws.
     */
    fun changePlayUrl(index: Int) {
        val catalogue = data.catalogue
        // For a three-entry catalogue, valid indexes are 0 to 2.
        playUrl = catalogue[index].playUrl
        position = index
    }

    private fun collectCourse(courseId: Int) {
        HttpManager.collectCourse(getUserId(this), courseId)
                .doOnSubscribe {
                    // The progress dialog appears when the request is subscribed, before any
                    // response arrives.
                    showDialog()
                }
                .subscribe(object : ResultDataSubscriber<JsonObject>(this) {
                    override fun onSuccess(msg: String?, data: JsonObject?) {
                        toast(msg ?: "")
                        // Toggle the icon and the local collect state after the server confirms
                        if (this@VideoCourseDetailActivity.data.isCollect == 1) {
                            rightButton.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(this@VideoCourseDetailActivity, R.mipmap.icon_collection_no), null)
                            // The uncollected state is stored as 2, not 0, and a later toggle from
                            // 2 returns it to 1.
                            this@VideoCourseDetailActivity.data.isCollect = 2
                        } else {
                            rightButton.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(this@VideoCourseDetailActivity, R.mipmap.icon_collection), null)
                            this@VideoCourseDetailActivity.data.isCollect = 1
                        }
                    }
                })
    }

    private fun isMine(): Boolean {
        // Compares the course's lecturer id with the logged-in user's id.
        return data.lecturerID == getUserId(this)
    }
}
