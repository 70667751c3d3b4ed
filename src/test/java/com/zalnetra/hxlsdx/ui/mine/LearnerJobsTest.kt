/*
 * Drives the mine tab as learner 5 (小赵) under Robolectric against the local BackendServer. It
 * covers my courses of each kind, evaluation, exams, follows, collection, circle posts and
 * credits. Each screen is reached through mine(), which clicks the tab entry on a fresh main
 * screen. The state() helper reads a course's applyState back from the server, so each button tap
 * is checked both on screen and on the server. Sign-in and sign-out are checked through a location
 * fix injected as system properties that fix() sets. @After runs noFix after every test, because
 * those properties are global to the JVM.
 */
package com.zalnetra.hxlsdx.ui.mine

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.RatingBar
import backend.BackendServer
import cn.sinata.xldutils_kotlin.activity.WebViewActivity
import com.zalnetra.hxlsdx.R
import com.zalnetra.hxlsdx.drive.Drive
import com.zalnetra.hxlsdx.net.API
import com.zalnetra.hxlsdx.net.HttpManager
import com.zalnetra.hxlsdx.ui.MainActivity
import com.zalnetra.hxlsdx.ui.chat.ChatActivity
import com.zalnetra.hxlsdx.ui.exam.activity.ExamActivity
import com.zalnetra.hxlsdx.ui.exam.model.QuestionList
import com.zalnetra.hxlsdx.ui.home.activity.LiveOfflineCourseDetailActivity
import com.zalnetra.hxlsdx.ui.home.activity.VideoCourseDetailActivity
import com.zalnetra.hxlsdx.ui.live.VideoLiveActivity
import com.zalnetra.hxlsdx.ui.mine.activity.ImmediateEvaActivity
import com.zalnetra.hxlsdx.ui.mine.activity.MyAttentionActivity
import com.zalnetra.hxlsdx.ui.mine.activity.MyCollectionActivity
import com.zalnetra.hxlsdx.ui.mine.activity.MyCourseActivity
import com.zalnetra.hxlsdx.ui.mine.activity.MyExamActivity
import com.zalnetra.hxlsdx.ui.mine.activity.MyPyCircleActivity
import com.zalnetra.hxlsdx.ui.mine.activity.MyScoreActivity
import com.zalnetra.hxlsdx.ui.mine.adapter.MyCourseAdapter
import com.zalnetra.hxlsdx.ui.mine.fragment.CourseFragment
import com.zalnetra.hxlsdx.ui.mine.model.Course
import com.google.gson.Gson
import com.zalnetra.hxlsdx.ui.mine.fragment.StudentOrTeacherFragment
import com.zalnetra.hxlsdx.drive.Drive.await
import com.zalnetra.hxlsdx.drive.Drive.button
import com.zalnetra.hxlsdx.drive.Drive.confirm
import com.zalnetra.hxlsdx.drive.Drive.dialog
import com.zalnetra.hxlsdx.drive.Drive.list
import com.zalnetra.hxlsdx.drive.Drive.row
import com.zalnetra.hxlsdx.drive.Drive.shows
import com.zalnetra.hxlsdx.drive.Drive.tab
import com.zalnetra.hxlsdx.drive.Drive.tap
import com.zalnetra.hxlsdx.utils.HuaxiUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** Mine jobs of a learner, as user 5 (小赵), from the mine tab. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp")
class LearnerJobsTest {

    @Before
    fun start() {
        BackendServer.start()
        // Signs in as user 5 before each test.
        Drive.signIn(5, 1)
    }

    @After
    fun noFix() = Drive.noFix()

    /** Opens a screen from the mine tab's entry. */
    private fun <T : Activity> mine(entry: Int, cls: Class<T>): T {
        // Each call builds a new main screen, so nothing carries over from an earlier screen.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        tab(main, "我的")
        Drive.click(main.findViewById(entry))
        return Drive.follow(cls)
    }

    private fun courses(screen: MyCourseActivity, type: Int): Pair<CourseFragment, RecyclerView> {
        // Kind 1 is the tab shown first, so only kinds 2 and 3 are tapped. The empty first entry
        // makes the array index equal the kind.
        if (type > 1) tap(screen.window.decorView, arrayOf("", "视频课程", "直播课程", "线下培训")[type])
        Drive.until { screen.supportFragmentManager.fragments.any { it is CourseFragment && it.type == type && it.view != null } }
        // first throws if no fragment of the kind exists, even if the wait above ran out.
        val f = screen.supportFragmentManager.fragments.first { it is CourseFragment && it.type == type } as CourseFragment
        return f to list(f)
    }

    private fun state(type: Int, courseID: Int) =
            await(HttpManager.getMyCourse(5, 1, type)).data!!.firstOrNull { it.id == courseID }?.applyState

    @Test
    fun videoCoursesChatAndDeleteRecord() {
        val (f, list) = courses(mine(R.id.tv_my_course, MyCourseActivity::class.java), 1)
        val row = row(list, "静脉输液规范")
        assertEquals("删除记录", row.button(R.id.tv_left).text.toString())
        Drive.click(row.button(R.id.tv_right))
        val chat = Drive.started()!!
        assertEquals(ChatActivity::class.java.name, chat.component!!.className)
        // The chat goes to lecturer 4's chat id as HuaxiUtils builds it.
        assertEquals(HuaxiUtils.getChatID(4), chat.getStringExtra("userId"))
        assertEquals(1, chat.getIntExtra("chatType", 0))
        Drive.click(row.button(R.id.tv_left))
        // The confirm dialog lives in the fragment's child manager and is matched by its message.
        confirm(f.childFragmentManager, "你确定要删除吗？")
        Drive.until { !list.shows("静脉输液规范") }
        assertFalse(list.shows("静脉输液规范"))
        assertEquals(null, state(1, 1))
    }

    @Test
    fun liveCoursesEnterLiveChatAndDeleteByState() {
        val (f, list) = courses(mine(R.id.tv_my_course, MyCourseActivity::class.java), 2)
        // A running live course offers the room on the right and a contact button on the left.
        val live = row(list, "院感防控直播课")
        assertEquals("联系讲师", live.button(R.id.tv_left).text.toString())
        Drive.click(live.button(R.id.tv_right))
        val room = Drive.started()!!
        assertEquals(VideoLiveActivity::class.java.name, room.component!!.className)
        assertTrue(room.getBooleanExtra("is_audience", false))
        assertTrue(room.getStringExtra("extra_url").endsWith("live/3.m3u8"))
        assertEquals("room3", room.getStringExtra("chatroomId"))
        val waiting = row(list, "急诊分诊讲座")
        // A course still waiting hides the left button and moves the contact button to the right.
        assertFalse(waiting.button(R.id.tv_left).isShown)
        assertEquals("联系讲师", waiting.button(R.id.tv_right).text.toString())
        val ended = row(list, "手卫生直播回放")
        assertEquals("删除记录", ended.button(R.id.tv_left).text.toString())
        Drive.click(ended.button(R.id.tv_left))
        confirm(f.childFragmentManager, "你确定要删除吗？")
        Drive.until { !list.shows("手卫生直播回放") }
        // Deleting the ended live course, id 8, removes it from the server list.
        assertEquals(null, state(2, 8))
    }

    /** A live-course row view reused for a not-yet-started course keeps no left button of the previous one. */
    @Test
    fun aRecycledLiveRowShowsOnlyTheButtonsOfItsState() {
        val (_, list) = courses(mine(R.id.tv_my_course, MyCourseActivity::class.java), 2)
        // Builds a course from JSON with id 90 + state, so state 3 gives id 93 and state 2 gives
        // id 92.
        fun course(state: Int) = Gson().fromJson("{\"id\":${90 + state},\"name\":\"n\",\"imgUrl\":\"\",\"classifyName\":\"\",\"phone\":\"\",\"liveUrl\":\"\",\"type\":2,\"auditState\":$state}", Course::class.java)
        val adapter = MyCourseAdapter(arrayListOf(course(3), course(2)), 2)
        val holder = adapter.onCreateViewHolder(list, adapter.getItemViewType(0))
        // Binding position 0 (state 3) and then position 1 (state 2) to one holder acts as a
        // recycled row. The left button must go from VISIBLE to GONE.
        adapter.onBindViewHolder(holder, 0)
        assertEquals(View.VISIBLE, holder.itemView.findViewById<View>(R.id.tv_left).visibility)
        adapter.onBindViewHolder(holder, 1)
        assertEquals(View.GONE, holder.itemView.findViewById<View>(R.id.tv_left).visibility)
        assertEquals("联系讲师", holder.itemView.button(R.id.tv_right).text.toString())
    }

    private fun fix(lat: Double, lng: Double) {
        // The coordinates are stored as system property strings.
        System.setProperty("amap.fix.latitude", "$lat")
        System.setProperty("amap.fix.longitude", "$lng")
    }

    @Test
    fun offlineCancelSignInAndSignOutWithALocationFix() {
        val (f, list) = courses(mine(R.id.tv_my_course, MyCourseActivity::class.java), 3)
        // Cancel a sign-up, then delete the cancelled record.
        val cancel = row(list, "护理操作实训")
        assertEquals("签到学习", cancel.button(R.id.tv_right).text.toString())
        Drive.click(cancel.button(R.id.tv_left))
        // Cancelling turns the row to "已取消" and the server state to 6. The cancelled record can
        // then be deleted.
        confirm(f.childFragmentManager, "你确定要取消报名吗？")
        Drive.until { row(list, "护理操作实训").shows("已取消") }
        assertEquals(6, state(3, 5))
        Drive.click(row(list, "护理操作实训").button(R.id.tv_left))
        confirm(f.childFragmentManager, "你确定要删除吗？")
        Drive.until { !list.shows("护理操作实训") }
        assertEquals(null, state(3, 5))

        // With no fix, signing in says so and sends nothing.
        Drive.click(row(list, "换药技术实训").button(R.id.tv_right))
        confirm(f.childFragmentManager, "必须在指定上课地址附近才能成功签到")
        assertTrue(Drive.until { ShadowToast.getTextOfLatestToast() == "定位失败,请检查定位设置" })
        // A failed location leaves course 9 signed up, at state 1.
        assertEquals(1, state(3, 9))
        // Signing in far from the place is refused; near it, it is taken (the course is running).
        fix(30.70, 104.20)
        Drive.click(row(list, "换药技术实训").button(R.id.tv_right))
        confirm(f.childFragmentManager, "必须在指定上课地址附近才能成功签到")
        Drive.until { ShadowToast.getTextOfLatestToast() == "您不在上课地址附近" }
        assertEquals(1, state(3, 9))
        // A fix near the place signs in and moves the state from 1 to 3.
        fix(30.6421, 104.0639)
        Drive.click(row(list, "换药技术实训").button(R.id.tv_right))
        confirm(f.childFragmentManager, "必须在指定上课地址附近才能成功签到")
        Drive.until { ShadowToast.getTextOfLatestToast() == "签到成功" }
        assertEquals(3, state(3, 9))
        // In training: signing out waits for the course's end.
        f.pullDownRefresh()
        Drive.until { row(list, "换药技术实训").shows("培训中") }
        Drive.click(row(list, "换药技术实训").button(R.id.tv_right))
        // While the course runs, sign-out is refused at once with a toast and no dialog.
        assertEquals("课程尚未结束，不能签退！", ShadowToast.getTextOfLatestToast())
        // The lecturer ends the training; signing out then takes, and the row offers the evaluation.
        assertEquals(0, await(HttpManager.updateCourser(4, 9, 3)).code)
        f.pullDownRefresh()
        // Waits on the fragment's data for auditState 4, the ended course, before signing out.
        Drive.until { f.mData.any { it.id == 9 && it.auditState == 4 } }
        Drive.click(row(list, "换药技术实训").button(R.id.tv_right))
        confirm(f.childFragmentManager, "必须在指定上课地址附近才能成功签退")
        Drive.until { ShadowToast.getTextOfLatestToast() == "签退成功" }
        assertEquals(4, state(3, 9))
        // After sign-out the right button becomes the evaluation entry, which carries lecturer 4
        // and course 9.
        Drive.until { row(list, "换药技术实训").button(R.id.tv_right).text == "立即评价" }
        Drive.click(row(list, "换药技术实训").button(R.id.tv_right))
        val eva = Drive.started()!!
        assertEquals(ImmediateEvaActivity::class.java.name, eva.component!!.className)
        assertEquals(4, eva.getIntExtra("lecturerID", 0))
        assertEquals(9, eva.getIntExtra("courseID", 0))
    }

    @Test
    fun evaluateALecturerThenTheListReloads() {
        val screen = mine(R.id.tv_my_course, MyCourseActivity::class.java)
        val (_, list) = courses(screen, 3)
        Drive.click(row(list, "新员工入职培训").button(R.id.tv_right))
        val started = Drive.started()!!
        // The evaluation screen is built from the captured intent, so its result can be handed
        // back below.
        val eva = Robolectric.buildActivity(ImmediateEvaActivity::class.java, started).setup().get()
        Drive.type(eva.findViewById<EditText>(R.id.et_comment), "讲得很好 100%")
        // The text has 9 characters, the space and % included, and the screen shows 191 left, so
        // 200 are allowed.
        assertTrue(Drive.shows(eva, "还可以输入191字"))
        Drive.click(eva.titleBar.getRightButton(0))
        // Sending with no ratings, or with only two of the three, keeps the screen open.
        assertFalse(eva.isFinishing)
        eva.findViewById<RatingBar>(R.id.rb_nei).rating = 5f
        eva.findViewById<RatingBar>(R.id.rb_fang).rating = 4f
        Drive.click(eva.titleBar.getRightButton(0))
        assertFalse(eva.isFinishing)
        // The bars step by whole points, as the score is sent: 3.5 stands as 4.
        eva.findViewById<RatingBar>(R.id.rb_xiao).rating = 3.5f
        assertTrue(Drive.shows(eva, "4.0分"))
        Drive.click(eva.titleBar.getRightButton(0))
        Drive.until { eva.isFinishing }
        assertEquals("评价成功", ShadowToast.getTextOfLatestToast())
        val review = await(HttpManager.getLecturerEvaluate(5, 3, 1)).data!!.first { it.evaluateName == "小赵" }
        // The server stores the comment URL-encoded, so it is decoded before comparing. The space
        // and % check that round trip.
        assertEquals("讲得很好 100%", java.net.URLDecoder.decode(review.content, "utf-8"))
        // Hands the evaluation's result to MyCourseActivity as if it came back from the started
        // activity, which makes the list reload.
        shadowOf(screen).receiveResult(started, shadowOf(eva).resultCode, shadowOf(eva).resultIntent)
        Drive.until { row(list, "新员工入职培训").shows("已参加") }
        assertEquals("删除记录", row(list, "新员工入职培训").button(R.id.tv_left).text.toString())
    }

    @Test
    fun myExamsReviewAPaperAndDelete() {
        val exams = mine(R.id.tv_my_test, MyExamActivity::class.java)
        val list = exams.mSwipeRefreshLayout.mRecyclerView
        Drive.click(row(list, "静脉输液规范考核").findViewById(R.id.tv_see_exam))
        val review = Drive.started()!!
        assertEquals(ExamActivity::class.java.name, review.component!!.className)
        // Opens the exam screen in review mode with the answered questions.
        assertTrue(review.getBooleanExtra("showTestPager", false))
        val questions = review.getSerializableExtra("question") as ArrayList<*>
        // isSelectRight per question. Question 3 is multiple choice with A and B chosen.
        assertEquals(listOf(1, 2, 1), questions.map { (it as QuestionList).isSelectRight })
        assertTrue((questions[2] as QuestionList).optionList.filter { it.isSelect }.map { it.optionName } == listOf("A", "B"))
        Drive.click(row(list, "静脉输液规范考核").findViewById(R.id.tv_delete))
        // Deleting asks through a MessageDialog in the activity's fragment manager.
        val d = dialog(exams.supportFragmentManager, "MessageDialog")
        Drive.click(d.findViewById(R.id.confirm_btn))
        Drive.until { !list.shows("静脉输液规范考核") }
        // After deleting, user 5's exam list on the server is empty.
        assertTrue(await(HttpManager.getUserExamList(5, 1)).data!!.isEmpty())
    }

    @Test
    fun myFollowsByKindAndUnfollow() {
        val follows = mine(R.id.tv_my_attention, MyAttentionActivity::class.java)
        Drive.until { follows.supportFragmentManager.fragments.any { it is StudentOrTeacherFragment && it.view != null } }
        val f = follows.supportFragmentManager.fragments.first { it is StudentOrTeacherFragment } as StudentOrTeacherFragment
        val students = list(f)
        row(students, "小王")
        // The lambda triggers paging on the followed-students list, the list served by
        // GET_FOLLOWING.
        Drive.loadMoreAfterAFailure(API.GET_FOLLOWING) { f.loadMore() }
        val wang = row(students, "小王")
        assertFalse(students.shows("张老师"))
        Drive.click(wang.findViewById(R.id.iv_cancel))
        confirm(f.childFragmentManager, "您确定要取消关注吗？")
        Drive.until { !students.shows("小王") }
        // User 2, 小王, is no longer among the students user 5 follows.
        assertTrue(await(HttpManager.getFollowing(5, 1, 1)).data!!.none { it.id == 2 })
        // The lecturer tab lists followed lecturers separately from the students.
        tap(follows.window.decorView, "讲师")
        Drive.until { Drive.shows(follows, "张老师") }
        assertTrue(Drive.shows(follows, "张老师"))
    }

    @Test
    fun myCollectionOpensEachKind() {
        val collection = mine(R.id.tv_my_collection, MyCollectionActivity::class.java)
        val list = collection.mSwipeRefreshLayout.mRecyclerView
        row(list, "静脉输液规范")
        Drive.loadMoreAfterAFailure(API.GET_COLLECT) { collection.loadMore() }
        Drive.click(row(list, "静脉输液规范"))
        assertEquals(VideoCourseDetailActivity::class.java.name, Drive.started()!!.component!!.className)
        // A live course from the collection opens the shared detail screen with type 2.
        Drive.click(row(list, "急诊分诊讲座"))
        val live = Drive.started()!!
        assertEquals(LiveOfflineCourseDetailActivity::class.java.name, live.component!!.className)
        assertEquals(2, live.getIntExtra("type", 0))
    }

    @Test
    fun myCircleShowsOwnPostsWithDelete() {
        val mine = mine(R.id.tv_my_pycircle, MyPyCircleActivity::class.java)
        val own = list(mine.instance)
        val post = row(own, "第一次参加换药实训")
        // Only user 5's own posts are listed.
        assertFalse(own.shows("今天参加了护理操作实训"))
        assertTrue(post.findViewById<View>(R.id.iv_delete).isShown)
        // Own posts show a delete icon and hide the author info.
        assertFalse(post.findViewById<View>(R.id.rl_info).isShown)
        assertTrue(post.shows("暂无评论"))
    }

    @Test
    fun myCreditsTotalRecordsAndHelpPage() {
        val credits = mine(R.id.tv_my_credit, MyScoreActivity::class.java)
        val list = credits.mSwipeRefreshLayout.mRecyclerView
        // Credit rows show their sign and one decimal.
        assertTrue(row(list, "培训旷课：护理操作实训").shows("-2.0分"))
        assertTrue(row(list, "通过考试：静脉输液规范考核").shows("+5.0分"))
        // The header shows how many credits are still missing for the year.
        assertTrue(Drive.shows(credits, "还差17学分即可修满本年度学分"))
        Drive.click(credits.findViewById(R.id.tv_more))
        val help = Drive.started()!!
        assertEquals(WebViewActivity::class.java.name, help.component!!.className)
        assertEquals("了解学分", help.getStringExtra("title"))
        // The help link opens the HTML page with id 3 and the title "了解学分".
        assertEquals(API.HTML_URL + "3", help.getStringExtra("url"))
    }
}
