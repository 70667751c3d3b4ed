/*
 * Drives the lecturer, course, exam and chapter-player screens under Robolectric against the local
 * BackendServer, signed in as user 1, and checks what each screen shows and which intent each tap
 * starts. Every test begins from the same reset in start(): the backend is started, preferences
 * are cleared, the user id is written and the runtime permissions are granted. course() reaches a
 * detail screen the way a user does, through the catalogue list, and next() checks the class of
 * the activity a tap started. Figures that other tests can change, such as learner counts and
 * ratings, are read back through HttpManager during the test. A test that changes shared server
 * rows either toggles them back or deletes what it added.
 */
package com.zalnetra.hxlsdx.ui.home

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageInfo
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import backend.BackendServer
import cn.sinata.xldutils_kotlin.utils.SPUtils
import cn.sinata.xldutils_kotlin.view.TitleBar
import com.facebook.drawee.view.SimpleDraweeView
import com.netease.demo.live.liveplayer.NEVideoView
import com.zalnetra.hxlsdx.R
import com.zalnetra.hxlsdx.drive.Drive
import com.zalnetra.hxlsdx.drive.Drive.await
import com.zalnetra.hxlsdx.net.API
import com.zalnetra.hxlsdx.net.HttpManager
import com.zalnetra.hxlsdx.ui.chat.ChatActivity
import com.zalnetra.hxlsdx.ui.exam.activity.StartExamActivity
import com.zalnetra.hxlsdx.drive.Drive.open
import com.zalnetra.hxlsdx.drive.Drive.page
import com.zalnetra.hxlsdx.drive.Drive.tap
import com.zalnetra.hxlsdx.ui.home.activity.AllCourseActivity
import com.zalnetra.hxlsdx.ui.home.activity.LiveOfflineCourseDetailActivity
import com.zalnetra.hxlsdx.ui.home.activity.OnlineExamActivity
import com.zalnetra.hxlsdx.ui.home.activity.SignUpSuccessActivity
import com.zalnetra.hxlsdx.ui.home.activity.TeacherDetailActivity
import com.zalnetra.hxlsdx.ui.home.fragment.RelatedCourseFragment
import com.zalnetra.hxlsdx.ui.home.fragment.StudentCommentFragment
import com.zalnetra.hxlsdx.ui.home.activity.VideoCourseDetailActivity
import com.zalnetra.hxlsdx.ui.home.model.Catalogue
import com.zalnetra.hxlsdx.ui.live.VideoActivity
import com.zalnetra.hxlsdx.ui.live.VideoLiveActivity
import com.zalnetra.hxlsdx.utils.Const
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Lecturer and course details, chapter playback and sign-up, as user 1 drives them. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h2000dp")
class HomeDetailJobsTest {

    /**
     * A getter, so every use reads the application of the test that is running now.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun start() {
        BackendServer.start()
        // Clearing comes before writing the user id, so nothing from an earlier test survives,
        // such as the user id 3 that lecturerSeesNoFollowChatOrCallOnOwnPages writes.
        SPUtils.instance().clear().apply()
        SPUtils.instance().put(Const.User.USER_ID, 1).apply()
        // Grants the permissions to the test application before any screen is opened.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
    }

    /**
     * Only the latest toast counts, so the check fails if another toast replaced a matching one.
     */
    private fun toasted(text: String) = Drive.until { ShadowToast.getTextOfLatestToast() == text }

    private fun next(cls: Class<*>): Intent {
        // The !! throws at once when no activity was started, before the class-name check.
        val intent = Drive.started()!!
        assertEquals(cls.name, intent.component!!.className)
        return intent
    }

    private fun tab(activity: Activity, index: Int) {
        // Sets the pager page directly rather than tapping a tab header, then lets the new page
        // settle.
        activity.findViewById<ViewPager>(R.id.viewPager).currentItem = index
        Drive.settle(100)
    }

    /** Opens the course [name] from the catalogue of [type], as the list's tap does. */
    private fun <T : Activity> course(type: Int, name: String, cls: Class<T>): T {
        // The type is the catalogue kind that HomeJobsTest maps from the home shortcuts: 1 video,
        // 2 live, 3 offline, 4 library.
        val list = open(AllCourseActivity::class.java, "courseType" to type)
        assertTrue(Drive.until { page(list).contains(name) })
        tap(list, name)
        // follow returns the started detail screen as an activity of cls, so callers can read its
        // views.
        val detail = Drive.follow(cls)
        Drive.settle(200)
        return detail
    }

    @Test
    fun lecturerDetail() {
        // Lecturer 3 is 张华. Each test starts signed in as user 1, who follows him in the seed
        // data.
        val detail = open(TeacherDetailActivity::class.java, "lecturerID" to 3)
        assertTrue(Drive.until { Drive.shows(detail, "高级讲师") })
        assertTrue(Drive.shows(detail, "张华 icon"))
        // the figures the server counts now (other tests may have added learners or reviews)
        val d = await(HttpManager.getLecturerDetail(1, 3, 1)).data!!
        // The count sits under its label after a line break, so the test compares the whole text.
        assertEquals("课程\n${d.courseNum}", detail.findViewById<TextView>(R.id.tv_course).text.toString())
        assertEquals("学员\n${d.studentNum}", detail.findViewById<TextView>(R.id.tv_student).text.toString())
        // The rating shown is the mean of the three scores with one decimal in the Chinese locale.
        // For example, scores 5, 4 and 4 give 13 / 3 = 4.333, which shows as "评价\n4.3".
        assertEquals(String.format(Locale.CHINA, "评价\n%.1f", (d.nei + d.fang + d.xiao) / 3),
                detail.findViewById<TextView>(R.id.tv_comment).text.toString())
        assertTrue(Drive.until { page(detail).contains("心肺复苏基础") })
        // Page 0 holds the related courses, page 1 the student comments and page 2 the web
        // introduction. The casts below depend on that order.
        val pages = detail.findViewById<ViewPager>(R.id.viewPager).adapter as FragmentPagerAdapter
        // The lambda triggers paging on the related-course fragment, the list served by
        // GET_LECTURER_DETAIL.
        Drive.loadMoreAfterAFailure(API.GET_LECTURER_DETAIL) { (pages.getItem(0) as RelatedCourseFragment).loadMore() }
        tap(detail, "心肺复苏基础")
        // The course row passes the whole CourseInfo as a parcelable, so the id is read from the
        // "data" extra.
        assertEquals(2, next(VideoCourseDetailActivity::class.java).getParcelableExtra<com.zalnetra.hxlsdx.ui.home.model.CourseInfo>("data").id)
        tab(detail, 1)
        assertTrue(Drive.until { page(detail).contains("讲解清楚，示范到位。") })
        assertTrue(page(detail).contains("小王"))
        Drive.loadMoreAfterAFailure(API.GET_LECTURER_EVALUATE) { (pages.getItem(1) as StudentCommentFragment).loadMore() }
        tab(detail, 2)
        // view!! only holds if getItem hands back the fragment the pager has already attached on
        // page 2.
        val web = pages.getItem(2).view!!.findViewById<WebView>(R.id.webView)
        // The introduction is loaded as an HTML string with loadDataWithBaseURL, not from a URL,
        // so the check reads the loaded data.
        assertTrue(shadowOf(web).lastLoadDataWithBaseURL.data.contains("急诊科主任医师"))

        val follow = detail.findViewById<TextView>(R.id.tv_attention)
        // The seed starts followed. Two clicks unfollow and then follow again, which leaves the
        // server as it was.
        assertEquals("取消关注", follow.text.toString())
        Drive.click(follow)
        assertTrue(toasted("已取消关注"))
        assertEquals("关注", follow.text.toString())
        Drive.click(follow)
        assertTrue(toasted("关注成功"))
        assertEquals("取消关注", follow.text.toString())

        Drive.click(detail.findViewById(R.id.tv_online))
        val chat = next(ChatActivity::class.java)
        // chatType 1 and the lecturer id as a string are what the chat screen receives.
        assertEquals(1, chat.getIntExtra("chatType", 0))
        assertEquals("3", chat.getStringExtra("userId"))
        Drive.click(detail.findViewById(R.id.tv_phone))
        // The phone button starts a dial intent with a tel: URI that carries the lecturer's
        // number.
        assertEquals("tel:13900000003", Drive.started()!!.data.toString())
    }

    @Test
    fun onlineExamOpensStartExam() {
        val exams = open(OnlineExamActivity::class.java)
        assertTrue(Drive.until { Drive.shows(exams, "静脉输液规范考核") })
        // The row shows the question count and the credits the exam awards.
        assertTrue(Drive.shows(exams, "共3道题") && Drive.shows(exams, "可获得5积分"))
        Drive.loadMoreAfterAFailure(API.GET_EXAM_LIST) { exams.loadMore() }
        tap(exams, "心肺复苏考核")
        val exam = next(StartExamActivity::class.java)
        // The exam row passes its whole ExamQuestion. 心肺复苏考核 carries 2 questions.
        assertEquals(2, exam.getParcelableExtra<com.zalnetra.hxlsdx.ui.exam.model.ExamQuestion>("data").questionList.size)
    }

    /**
     * Robolectric's drawable shadow records the resource id the drawable was built from, so icons
     * are compared by id rather than by pixels.
     */
    private fun iconOf(drawable: android.graphics.drawable.Drawable?) = shadowOf(drawable).createdFromResId

    @Test
    fun videoCourseDetail() {
        val detail = course(1, "静脉输液规范", VideoCourseDetailActivity::class.java)
        assertTrue(Drive.shows(detail, "课程详情"))
        // The category name and the category's course count are separated by two spaces in the
        // text.
        assertTrue(Drive.until { page(detail).contains("护理技能  2课程") })
        // The learner count comes from the server at run time, because other tests add learners.
        assertTrue(page(detail).contains("${await(HttpManager.getCourseInfo(1, 1, 1)).data!!.num}人学习"))
        // Button 0 on the right of the title bar is the collect toggle. compoundDrawables[2] is
        // the right-hand drawable, where its icon sits.
        val collect = detail.findViewById<TitleBar>(R.id.titleBar).getRightButton(0)
        assertEquals(R.mipmap.icon_collection_no, iconOf(collect.compoundDrawables[2]))
        // Collect and then uncollect, so course 1 ends uncollected as it began on this screen.
        Drive.click(collect)
        assertTrue(toasted("收藏成功"))
        assertEquals(R.mipmap.icon_collection, iconOf(collect.compoundDrawables[2]))
        Drive.click(collect)
        assertTrue(toasted("已取消收藏"))
        assertEquals(R.mipmap.icon_collection_no, iconOf(collect.compoundDrawables[2]))

        tab(detail, 1)
        // The catalogue tab lists each chapter as its title followed by its section label.
        assertTrue(page(detail).contains("物品准备与核对 第一节 输液前准备"))
        tap(detail, "穿刺角度与固定方法 第二节 穿刺与固定")
        val chapter = next(VideoActivity::class.java)
        // The second chapter taps to position 1, because positions count from 0. The whole
        // 3-chapter catalogue goes along, so the player can move on to the following chapters.
        assertEquals(1, chapter.getIntExtra("position", 0))
        assertEquals(3, chapter.getParcelableArrayListExtra<Catalogue>("data").size)
        tab(detail, 2)
        assertTrue(Drive.until { page(detail).contains("陈老师") })
        assertTrue(page(detail).contains("中级讲师"))
        val follow = detail.findViewById<ImageView>(R.id.iv_attention)
        // Lecturer 4 starts unfollowed here. Follow then unfollow restores that state.
        assertEquals(R.mipmap.ico_attention, iconOf(follow.drawable))
        Drive.click(follow)
        assertTrue(toasted("关注成功"))
        assertEquals(R.mipmap.btn_cancel_attention, iconOf(follow.drawable))
        Drive.click(follow)
        assertTrue(toasted("已取消关注"))

        Drive.click(detail.findViewById(R.id.tv_online))
        // The chat and call buttons target the course's lecturer, user 4, not lecturer 3.
        assertEquals("4", next(ChatActivity::class.java).getStringExtra("userId"))
        Drive.click(detail.findViewById(R.id.tv_call))
        assertEquals("tel:13900000004", Drive.started()!!.data.toString())
        Drive.click(detail.findViewById(R.id.iv_play))
        // The play button also opens the player at position 1.
        assertEquals(1, next(VideoActivity::class.java).getIntExtra("position", 0))
    }

    @Test
    fun chapterPlaybackReportsStudyAndOpensTheExam() {
        val detail = course(1, "静脉输液规范", VideoCourseDetailActivity::class.java)
        Drive.click(detail.findViewById(R.id.iv_play))
        // The player comes from the play button, so it gets the course's chapter list.
        val player = Drive.follow(VideoActivity::class.java)
        val video = player.findViewById<NEVideoView>(R.id.video_view)
        val title = player.findViewById<TextView>(R.id.file_name)
        assertTrue(Drive.until { video.isPlaying })
        assertEquals("第一节 输液前准备", title.text.toString())
        // complete() ends the current chapter. Chapter 1 has no exam, so a toast appears and the
        // player moves on to chapter 2 by itself.
        video.complete()
        assertTrue(toasted("没有试题"))
        assertTrue(Drive.until { title.text.toString() == "第二节 穿刺与固定" && video.isPlaying })
        video.complete()
        // Ending chapter 2 opens its exam, exam 1, instead of moving on.
        val exam = next(StartExamActivity::class.java)
        assertEquals(1, exam.getParcelableExtra<com.zalnetra.hxlsdx.ui.exam.model.ExamQuestion>("data").id)
        // study start and end of both chapters reached the server
        val studies = BackendServer.table("studies").map { it.asJsonObject }
                .filter { it["userID"].asInt == 1 && it["courseID"].asInt == 1 }.map { it["catalogueID"].asInt to it["isEnd"].asInt }
        // Each study row is read as a (catalogueID, isEnd) pair. containsAll lets rows that other
        // tests left in the table stay without failing the check.
        assertTrue(studies.containsAll(listOf(1 to 1, 1 to 2, 2 to 1, 2 to 2)))
        // Back from the start-exam screen plays the next chapter.
        Robolectric.buildActivity(StartExamActivity::class.java, exam).setup().get().onBackPressed()
        assertTrue(Drive.until { title.text.toString() == "第三节 输液反应处理" && video.isPlaying })

        // A playback failure shows an alert whose message is the error text. Its positive button
        // finishes the player.
        video.fail("网络中断")
        Drive.settle(50)
        val dialog = ShadowDialog.getLatestDialog() as android.support.v7.app.AlertDialog
        assertEquals("网络中断", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        Drive.click(dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE))
        assertTrue(player.isFinishing)
    }

    @Test
    fun liveCourseEntersTheRoomAsAudience() {
        val waiting = course(2, "急诊分诊讲座", LiveOfflineCourseDetailActivity::class.java)
        // A course that has not started shows "等待直播". Its start button starts nothing, as the null
        // peek shows.
        assertTrue(Drive.shows(waiting, "等待直播"))
        Drive.click(waiting.findViewById(R.id.tv_start))
        Drive.settle(100)
        assertEquals(null, shadowOf(app).peekNextStartedActivity())

        val live = course(2, "院感防控直播课", LiveOfflineCourseDetailActivity::class.java)
        assertTrue(Drive.shows(live, "课程详情") && Drive.shows(live, "进入直播"))
        Drive.click(live.findViewById(R.id.tv_start))
        val room = next(VideoLiveActivity::class.java)
        assertTrue(room.getBooleanExtra("is_audience", false))
        // Live course 3 plays its own stream and joins chat room room3 as audience.
        assertTrue(room.getStringExtra("extra_url").endsWith("live/3.m3u8"))
        assertEquals("room3", room.getStringExtra("chatroomId"))
    }

    @Test
    fun offlineTrainingMapNavigationAndSignUp() {
        // The offline training is course 5, the id checked in the applies table below.
        val detail = course(3, "护理操作实训", LiveOfflineCourseDetailActivity::class.java)
        assertTrue(Drive.shows(detail, "培训详情") && Drive.shows(detail, "立即报名"))
        assertTrue(page(detail).contains("成都市武侯区健康路1号 教学楼"))
        val map = detail.findViewById<SimpleDraweeView>(R.id.map)
        // The static map URL puts longitude before latitude. The navigation URI below puts lat
        // first.
        assertTrue(map.controller!!.toString().contains("location=104.0637,30.6419"))
        Drive.click(map)
        // With the map app absent, tapping the map only shows a toast asking the user to install
        // it.
        assertTrue(toasted("您的手机未安装高德地图软件，建议下载高德地图进行导航。"))
        // Once the package is registered in the shadow package manager, the location button starts
        // navigation with the course coordinates.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.autonavi.minimap" })
        Drive.click(detail.findViewById(R.id.iv_loc))
        assertTrue(Drive.started()!!.dataString.contains("lat=30.6419&lon=104.0637"))

        Drive.click(detail.findViewById(R.id.tv_start))
        // Signing up writes applyState 1 for user 1 and course 5, and the button turns into "已报名".
        assertTrue(toasted("报名成功"))
        assertTrue(Drive.shows(detail, "已报名"))
        assertTrue(BackendServer.table("applies").map { it.asJsonObject }
                .any { it["userID"].asInt == 1 && it["courseID"].asInt == 5 && it["applyState"].asInt == 1 })
        val success = Drive.follow(SignUpSuccessActivity::class.java)
        assertTrue(Drive.shows(success, "报名成功"))
        // Reopened from the catalogue, the course again shows "已报名", so that state comes from the
        // server.
        val again = course(3, "护理操作实训", LiveOfflineCourseDetailActivity::class.java)
        assertTrue(Drive.shows(again, "已报名"))
        Drive.click(success.findViewById(R.id.tv_home))
        // The home button closes the success screen together with both detail screens.
        assertTrue(success.isFinishing && detail.isFinishing && again.isFinishing)
        // the seed's state back for other tests
        HttpManager.deleteCourse(1, 5).subscribe()
        // Gives the delete request time to reach the server before the next test starts.
        Drive.settle(300)
    }

    @Test
    fun lecturerSeesNoFollowChatOrCallOnOwnPages() {
        // User 3 is lecturer 3, so these are the lecturer's own pages.
        SPUtils.instance().put(Const.User.USER_ID, 3).apply()
        val own = open(TeacherDetailActivity::class.java, "lecturerID" to 3)
        assertFalse(own.findViewById<View>(R.id.ll_bottom).isShown)
        // 心肺复苏基础 is a course of lecturer 3, so its bottom bar and its follow icon are hidden as
        // well.
        val course = course(1, "心肺复苏基础", VideoCourseDetailActivity::class.java)
        assertFalse(course.findViewById<View>(R.id.ll_bottom).isShown)
        tab(course, 2)
        assertTrue(Drive.until { page(course).contains("张老师") })
        assertFalse(course.findViewById<View>(R.id.iv_attention).isShown)
        val other = open(TeacherDetailActivity::class.java, "lecturerID" to 4)
        // Another lecturer's page keeps the bottom bar for this same user.
        assertTrue(other.findViewById<View>(R.id.ll_bottom).isShown)
        assertTrue(Drive.until { Drive.shows(other, "陈静") })
    }
}
