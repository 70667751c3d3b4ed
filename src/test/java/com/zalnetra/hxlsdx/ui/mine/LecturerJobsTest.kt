/*
 * Robolectric UI tests that drive the lecturer centre and the course publishing screens against
 * the local BackendServer. They check each result twice: once on screen and once in the server's
 * own record. centre() walks from MainActivity's mine tab into LecturerActivity and returns its
 * type-0 course list, and release() goes one step further to ReleaseCourseActivity. Child screens
 * are reached by reading the intent that was just started. The test either follows it, or builds
 * the activity from it and hands that activity's result back with receiveResult. So each child
 * must finish before its parent takes the result. auditState reads lecturer 6's first page from
 * the server, so state changes can be checked without the UI.
 */
package com.zalnetra.hxlsdx.ui.mine

import android.app.Activity
import android.content.Intent
import android.os.SystemClock
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import backend.BackendServer
import cn.sinata.xldutils_kotlin.activity.SelectPhotoDialog
import cn.sinata.xldutils_kotlin.view.SwipeRefreshRecyclerLayout
import com.netease.demo.live.liveStreaming.PublishParam
import com.zalnetra.hxlsdx.R
import com.zalnetra.hxlsdx.database.AdHistoryManager
import com.zalnetra.hxlsdx.drive.Drive
import com.zalnetra.hxlsdx.net.HttpManager
import com.zalnetra.hxlsdx.ui.MainActivity
import com.zalnetra.hxlsdx.ui.live.VideoLiveActivity
import com.zalnetra.hxlsdx.ui.mine.activity.ClassLocationActivity
import com.zalnetra.hxlsdx.ui.mine.activity.CourseDesActivity
import com.zalnetra.hxlsdx.ui.mine.activity.LecturerActivity
import com.zalnetra.hxlsdx.ui.mine.activity.ReleaseCourseActivity
import com.zalnetra.hxlsdx.ui.mine.activity.SearchLocationActivity
import com.zalnetra.hxlsdx.ui.mine.activity.SelectLocationActivity
import com.zalnetra.hxlsdx.ui.mine.activity.SignUpStudentActivity
import com.zalnetra.hxlsdx.ui.mine.fragment.LecturerCourseFragment
import com.zalnetra.hxlsdx.drive.Drive.await
import com.zalnetra.hxlsdx.drive.Drive.button
import com.zalnetra.hxlsdx.drive.Drive.confirm
import com.zalnetra.hxlsdx.drive.Drive.dialog
import com.zalnetra.hxlsdx.drive.Drive.list
import com.zalnetra.hxlsdx.drive.Drive.photo
import com.zalnetra.hxlsdx.drive.Drive.row
import com.zalnetra.hxlsdx.drive.Drive.shows
import com.zalnetra.hxlsdx.drive.Drive.tab
import com.zalnetra.hxlsdx.drive.Drive.tap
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
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

/** Lecturer centre and publishing a course, as lecturer 6 (刘老师), from the mine tab. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp")
class LecturerJobsTest {

    @Before
    fun start() {
        // The backend is started before Drive.signIn(6, 2), and every later HttpManager call and
        // screen in these tests reads from it.
        BackendServer.start()
        Drive.signIn(6, 2)
    }

    /**
     * JUnit runs this after every test, whether the test passed or failed.
     */
    @After
    fun noFix() = Drive.noFix()

    /**
     * Returns the centre activity together with its type-0 LecturerCourseFragment.
     */
    private fun centre(): Pair<LecturerActivity, LecturerCourseFragment> {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        tab(main, "我的")
        Drive.click(main.findViewById(R.id.tv_teacher))
        val centre = Drive.follow(LecturerActivity::class.java)
        // Fragments attach after setup returns, so the helper waits until one
        // LecturerCourseFragment has a view. first() throws if none of them has type 0.
        Drive.until { centre.supportFragmentManager.fragments.any { it is LecturerCourseFragment && it.view != null } }
        return centre to centre.supportFragmentManager.fragments.first { it is LecturerCourseFragment && it.type == 0 } as LecturerCourseFragment
    }

    /**
     * Returns null when the course is no longer on page 1, and the tests read that as deleted.
     * Traced for course 11: 3 after starting live, 4 after ending, null after deleting. The data!!
     * throws if the response has no data.
     */
    private fun auditState(courseID: Int) = await(HttpManager.getMyLecturer(6, 1)).data!!.firstOrNull { it.id == courseID }?.auditState

    @Test
    fun lecturerCentreCancelLiveAndTrainingThroughTheirStates() {
        val (_, f) = centre()
        val list = list(f)
        // On this row the left button cancels. It goes through a confirm dialog hosted in the
        // fragment's child manager, after which the server holds state 5 for course 10.
        Drive.click(row(list, "围手术期护理").button(R.id.tv_left))
        confirm(f.childFragmentManager, "您确定要取消吗？")
        Drive.until { row(list, "围手术期护理").shows("已取消") }
        assertEquals(5, auditState(10))

        // Start live: the live room opens as the pushing lecturer.
        Drive.click(row(list, "外科缝合直播").button(R.id.tv_right))
        // Only the intent is inspected and no live room is built. The default of true in the
        // is_audience lookup means a missing extra would also fail the test.
        val room = Drive.started()!!
        assertEquals(VideoLiveActivity::class.java.name, room.component!!.className)
        assertFalse(room.getBooleanExtra("is_audience", true))
        assertTrue((room.getSerializableExtra("extra_params") as PublishParam).pushUrl.endsWith("live/push/11"))
        assertEquals("room11", room.getStringExtra("chatroomId"))
        assertEquals(11, room.getIntExtra("courseID", 0))
        assertEquals(3, auditState(11))
        // The list is reloaded by hand, and the wait below holds until the reloaded row's left
        // button reads 结束直播.
        f.pullDownRefresh()
        Drive.until { row(list, "外科缝合直播").button(R.id.tv_left).text == "结束直播" }
        Drive.click(row(list, "外科缝合直播").button(R.id.tv_left))
        confirm(f.childFragmentManager, "您确定要结束直播？")
        Drive.until { row(list, "外科缝合直播").button(R.id.tv_left).text == "删除记录" }
        assertEquals(4, auditState(11))
        Drive.click(row(list, "外科缝合直播").button(R.id.tv_left))
        confirm(f.childFragmentManager, "您确定要删除吗？")
        Drive.until { !list.shows("外科缝合直播") }
        assertEquals(null, auditState(11))

        // A training: its sign-up list, start, end, delete.
        Drive.click(row(list, "无菌操作培训").button(R.id.tv_left))
        // The left button of a training row opens its sign-up list. The centre's list is still
        // driven afterwards, because the earlier activity stays alive under Robolectric.
        val students = Drive.follow(SignUpStudentActivity::class.java)
        assertTrue(row(students.mSwipeRefreshLayout.mRecyclerView, "小赵").shows("外科"))
        // For a training the right button toggles with no confirm dialog. The first click gives
        // 结束培训 and state 3, and the second gives 删除记录 on the left and state 4.
        Drive.click(row(list, "无菌操作培训").button(R.id.tv_right))
        Drive.until { row(list, "无菌操作培训").button(R.id.tv_right).text == "结束培训" }
        assertEquals(3, auditState(12))
        Drive.click(row(list, "无菌操作培训").button(R.id.tv_right))
        Drive.until { row(list, "无菌操作培训").button(R.id.tv_left).text == "删除记录" }
        assertEquals(4, auditState(12))
        Drive.click(row(list, "无菌操作培训").button(R.id.tv_left))
        confirm(f.childFragmentManager, "您确定要删除吗？")
        Drive.until { !list.shows("无菌操作培训") }
        assertEquals(null, auditState(12))
    }

    /** Drags a wheel by [rows] rows, as a finger does. */
    private fun spin(wheel: View, rows: Int) {
        // One row is taken as 40 dp in pixels. At density 2 that is 80 px, so rows = 2 moves the
        // finger from y = 500 up to 340. A negative count drags down.
        val h = 40 * wheel.resources.displayMetrics.density
        val t = SystemClock.uptimeMillis()
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10f, 500f, 0))
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10f, 500f - rows * h, 0))
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10f, 500f - rows * h, 0))
    }

    /**
     * Spins wv_year by [day] rows and wv_hour by [hour] rows, then confirms. It waits until the
     * dialog is removed so the next pick finds a fresh SelectDateDialog.
     */
    private fun pickDate(release: ReleaseCourseActivity, field: Int, day: Int, hour: Int) {
        Drive.click(release.findViewById(field))
        val d = dialog(release.supportFragmentManager, "SelectDateDialog")
        spin(d.findViewById(R.id.wv_year), day)
        spin(d.findViewById(R.id.wv_hour), hour)
        Drive.click(d.findViewById(R.id.tv_sure))
        Drive.until { release.supportFragmentManager.findFragmentByTag("SelectDateDialog") == null }
    }

    private fun release(): Pair<LecturerActivity, ReleaseCourseActivity> {
        val (centre, _) = centre()
        Drive.click(centre.titleBar.getRightButton(0))
        return centre to Drive.follow(ReleaseCourseActivity::class.java)
    }

    /**
     * Depth-first search for the first EditText. A leaf that is not a ViewGroup throws
     * ClassCastException, which the nested runCatching turns into a skip. If no EditText exists at
     * all, the outer first() throws NoSuchElementException.
     */
    private fun firstEdit(v: View): EditText =
            if (v is EditText) v else (0 until (v as ViewGroup).childCount).asSequence()
                    .mapNotNull { runCatching { firstEdit(v.getChildAt(it)) }.getOrNull() }.first()

    /** Opens the description editor from the publish screen, writes [text] and a picture, hands the HTML back. */
    private fun describe(release: ReleaseCourseActivity, text: String): String {
        Drive.click(release.findViewById(R.id.tv_course_des))
        val started = Drive.started()!!
        val des = Robolectric.buildActivity(CourseDesActivity::class.java, started).setup().get()
        Drive.click(des.titleBar.getRightButton(0))
        // Saving with an empty editor is refused first with 请添加课程描述.
        assertEquals("请添加课程描述", ShadowToast.getTextOfLatestToast())
        Drive.type(firstEdit(des.findViewById(R.id.richEditor)), text)
        Drive.click(des.findViewById(R.id.ll_add_pic))
        val pick = Drive.started()!!
        assertEquals(SelectPhotoDialog::class.java.name, pick.component!!.className)
        // Feeds back a photo path as if it had been picked, and the editor inserts it as a new
        // child view.
        shadowOf(des).receiveResult(pick, Activity.RESULT_OK, Intent().putExtra(SelectPhotoDialog.PATH, photo("des", -0x100)))
        val editor = des.findViewById<ViewGroup>(R.id.richEditor)
        // The picture is added asynchronously, so the child count is taken before and the test
        // waits until it grows.
        val before = editor.childCount
        Drive.until { editor.childCount > before }
        Drive.click(des.titleBar.getRightButton(0))
        assertTrue(des.isFinishing)
        // Hands the description's result to the publish screen under the same intent it started,
        // which turns its label into 修改课程描述.
        shadowOf(release).receiveResult(started, shadowOf(des).resultCode, shadowOf(des).resultIntent)
        return shadowOf(des).resultIntent.getStringExtra("data")
    }

    /**
     * The confirm button validates fields in a fixed order: cover, title, description, category,
     * start time, end time, credit. check() clicks confirm and expects the toast for the first
     * empty field.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun publishALiveCourseWithEveryFieldChecked() {
        val (centre, release) = release()
        val confirm = release.findViewById<View>(R.id.btn_confirm)
        fun check(toast: String) {
            Drive.click(confirm)
            assertEquals(toast, ShadowToast.getTextOfLatestToast())
        }
        check("课程封面不能为空")
        Drive.click(release.findViewById(R.id.coverImg))
        val pick = Drive.started()!!
        shadowOf(release).receiveResult(pick, Activity.RESULT_OK, Intent().putExtra(SelectPhotoDialog.PATH, photo("cover", -0xff0100)))
        // The cover loads asynchronously, so confirm is clicked repeatedly until validation moves
        // on to the title.
        Drive.until { Drive.click(confirm); ShadowToast.getTextOfLatestToast() == "课程标题不能为空" }
        Drive.type(release.findViewById<EditText>(R.id.et_title), "腹腔镜入门直播")
        // The seven characters of 腹腔镜入门直播 give the counter 7/60.
        assertTrue(Drive.shows(release, "7/60"))
        check("课程描述不能为空")
        val html = describe(release, "腹腔镜基本操作")
        assertTrue(html.contains("腹腔镜基本操作") && html.contains("<img src=") && html.contains("files/"))
        assertEquals("修改课程描述", release.findViewById<TextView>(R.id.tv_course_des).text.toString())
        check("课程分类不能为空")

        Drive.click(release.findViewById(R.id.tv_course_style))
        Drive.click(dialog(release.supportFragmentManager, "SelectCourseStyleDialog").findViewById(R.id.tv_live))
        // Picking the live style hides the address row.
        assertFalse(release.findViewById<View>(R.id.ll_address).isShown)
        Drive.click(release.findViewById(R.id.tv_course_sort))
        val sort = dialog(release.supportFragmentManager, "SelectItemDialog")
        // One row down the category wheel selects 急救医学.
        spin(sort.findViewById(R.id.wheelview), 1)
        Drive.click(sort.findViewById(R.id.tv_sure))
        assertEquals("急救医学", release.findViewById<TextView>(R.id.tv_course_sort).text.toString())
        check("开始时间不能为空")

        // Day 0 hour 0 lies before now, so it is refused. Day 1 hour 10 is accepted as the start.
        pickDate(release, R.id.tv_start_time, 0, 0)
        assertEquals("选择的时间不能小于当前时间", ShadowToast.getTextOfLatestToast())
        pickDate(release, R.id.tv_start_time, 1, 10)
        check("结束时间不能为空")
        // An end at hour 9 is before the start at 10 and is refused. Hour 12 is then taken.
        pickDate(release, R.id.tv_end_time, 1, 9)
        assertEquals("开始时间应小于结束时间", ShadowToast.getTextOfLatestToast())
        pickDate(release, R.id.tv_end_time, 1, 12)
        // A start moved past the end is refused: the course keeps 10 to 12.
        pickDate(release, R.id.tv_start_time, 1, 13)
        // Credit is checked last: empty, then 0, both refused, then 3 passes.
        check("学分不能为空")
        Drive.type(release.findViewById<EditText>(R.id.et_add_score), "0")
        check("学分必须大于0")
        Drive.type(release.findViewById<EditText>(R.id.et_add_score), "3")
        Drive.click(confirm)
        Drive.until { release.isFinishing }
        assertEquals("发布成功，请等待审核", ShadowToast.getTextOfLatestToast())
        // The server record carries type 2 for the live style, and 2 × 3,600,000 ms for the kept
        // 10 to 12 slot.
        val course = await(HttpManager.getMyLecturer(6, 1, 1)).data!!.first { it.name == "腹腔镜入门直播" }
        assertEquals(2, course.type)
        assertEquals("急救医学", course.classifyName)
        assertEquals(2L * 3600_000, course.endTime - course.beginTime)
        // The new course is listed under the 待审核 tab, which holds the type-1 fragment.
        tap(centre.window.decorView, "待审核")
        val pending = centre.supportFragmentManager.fragments.first { it is LecturerCourseFragment && it.type == 1 } as LecturerCourseFragment
        Drive.until { pending.view != null }
        assertTrue(row(list(pending), "腹腔镜入门直播").shows("待审核"))
    }

    /**
     * The place screen chain runs release → ClassLocationActivity → SearchLocationActivity →
     * SelectLocationActivity. Results are handed back up in the reverse order.
     */
    @Test
    fun classPlaceFromTheMapOrAKeywordWithHistory() {
        val (_, release) = release()
        Drive.click(release.findViewById(R.id.tv_address))
        val placeIntent = Drive.started()!!
        val place = Robolectric.buildActivity(ClassLocationActivity::class.java, placeIntent).setup().get()
        // Saving before any place is chosen is refused.
        Drive.click(place.titleBar.getRightButton(0))
        assertEquals("请选择上课地点", ShadowToast.getTextOfLatestToast())

        // The map centres on the fix and lists the places around it, nearest first.
        System.setProperty("amap.fix.latitude", "30.6571")
        // The coordinates are set as system properties before the map screen is built.
        System.setProperty("amap.fix.longitude", "104.0661")
        Drive.click(place.findViewById(R.id.tv_address))
        val searchIntent = Drive.started()!!
        val search = Robolectric.buildActivity(SearchLocationActivity::class.java, searchIntent).setup().get()
        val nearby = search.findViewById<SwipeRefreshRecyclerLayout>(R.id.rv_address).mRecyclerView
        assertTrue(row(nearby, "天府广场").shows("青羊区人民南路一段"))
        // The first child of the nearby list is 天府广场.
        assertTrue(nearby.getChildAt(0).shows("天府广场"))

        // A keyword search through the input tips; the picked place is kept in the history.
        AdHistoryManager.clearTable(search)
        // The history table was emptied above, so it holds only the place picked in this test.
        Drive.click(search.findViewById(R.id.tv_search))
        val selectIntent = Drive.started()!!
        var select = Robolectric.buildActivity(SelectLocationActivity::class.java, selectIntent).setup().get()
        Drive.type(select.findViewById<EditText>(R.id.et_search_content), "医院")
        val tips = select.findViewById<RecyclerView>(R.id.rv_history)
        // Picking a tip finishes the screen at once and stores that place as the only history
        // entry.
        Drive.click(row(tips, "市第一医院教学楼"))
        assertTrue(select.isFinishing)
        assertEquals(listOf("市第一医院教学楼"), AdHistoryManager.getLocations(select, 10, "").map { it.name })
        shadowOf(search).receiveResult(selectIntent, shadowOf(select).resultCode, shadowOf(select).resultIntent)
        assertTrue(search.isFinishing)
        shadowOf(place).receiveResult(searchIntent, shadowOf(search).resultCode, shadowOf(search).resultIntent)
        assertEquals("市第一医院教学楼", place.findViewById<TextView>(R.id.tv_address).text.toString())
        Drive.click(place.titleBar.getRightButton(0))
        // A place alone is not enough: the floor and room must be filled in too.
        assertEquals("请填写楼层教室", ShadowToast.getTextOfLatestToast())
        Drive.type(place.findViewById<EditText>(R.id.et_floor), "2楼示教室")
        Drive.click(place.titleBar.getRightButton(0))
        shadowOf(release).receiveResult(placeIntent, shadowOf(place).resultCode, shadowOf(place).resultIntent)
        assertEquals("市第一医院教学楼", release.findViewById<TextView>(R.id.tv_address).text.toString())
        assertEquals("2楼示教室", release.findViewById<TextView>(R.id.tv_floor).text.toString())

        // The history is listed on the next search, and cleared.
        select = Robolectric.buildActivity(SelectLocationActivity::class.java, selectIntent).setup().get()
        // Rebuilt from the same intent, the screen lists the stored history. The clear button then
        // empties both the list and the table.
        val history = select.findViewById<RecyclerView>(R.id.rv_history)
        row(history, "市第一医院教学楼")
        Drive.click(select.findViewById(R.id.tv_clear))
        Drive.until { history.childCount == 0 }
        assertTrue(AdHistoryManager.getLocations(select, 10, "").isEmpty())
    }
}
