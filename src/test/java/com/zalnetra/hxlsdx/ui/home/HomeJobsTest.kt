/*
 * Drives the main screen's home tab and the catalogue, library and lecturer-list screens it leads
 * to, under Robolectric against the local BackendServer, signed in as user 1. Each test resets
 * preferences and checks either the screen text or the intent a tap starts. The intents are
 * checked by class name and extras only; those activities are not opened. Paging is driven either
 * by a real drag on the list or by calling loadMore directly, and the checks confirm that an empty
 * next page adds no rows. Follow changes are reversed inside the test, so later tests see the seed
 * data.
 */
package com.zalnetra.hxlsdx.ui.home

import android.app.Activity
import android.widget.ImageView
import android.os.SystemClock
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import backend.BackendServer
import cn.sinata.xldutils_kotlin.activity.WebViewActivity
import cn.sinata.xldutils_kotlin.utils.SPUtils
import com.netease.demo.live.liveplayer.NEVideoView
import com.zalnetra.hxlsdx.R
import com.zalnetra.hxlsdx.drive.Drive
import com.zalnetra.hxlsdx.net.API
import com.zalnetra.hxlsdx.ui.MainActivity
import com.zalnetra.hxlsdx.ui.home.activity.AllCourseActivity
import com.zalnetra.hxlsdx.ui.home.activity.GoodTeacherActivity
import com.zalnetra.hxlsdx.ui.home.activity.LiveOfflineCourseDetailActivity
import com.zalnetra.hxlsdx.ui.home.activity.OnlineExamActivity
import com.zalnetra.hxlsdx.ui.home.activity.PdfActivity
import com.zalnetra.hxlsdx.ui.home.activity.TeacherDetailActivity
import com.zalnetra.hxlsdx.ui.home.fragment.LibraryFragment
import com.zalnetra.hxlsdx.ui.home.activity.VideoCourseDetailActivity
import com.zalnetra.hxlsdx.ui.home.model.CourseInfo
import com.zalnetra.hxlsdx.utils.Const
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
import com.zalnetra.hxlsdx.drive.Drive.open
import com.zalnetra.hxlsdx.drive.Drive.page
import com.zalnetra.hxlsdx.drive.Drive.tap
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The home tab and the screens its shortcuts open, as user 1 drives them. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h2000dp")
class HomeJobsTest {

    @Before
    fun start() {
        // The backend is started before the preferences are reset, and user 1 is signed in for
        // every test.
        BackendServer.start()
        SPUtils.instance().clear().apply()
        SPUtils.instance().put(Const.User.USER_ID, 1).apply()
    }

    /** A finger drags the list up, as a user does to see more. */
    private fun dragUp(list: View) {
        // One shared start time keeps the event times in order. The finger goes down at y 600,
        // then moves to y 500, 400, 300, 200 and 100 in steps of 60 ms (for y = 5 that is t + 60
        // at 500, for y = 1 t + 300 at 100), and lifts at y 100 at t + 400.
        val t = SystemClock.uptimeMillis()
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100f, 600f, 0))
        // Each move is sent to the list view itself, so the list handles the drag as its own.
        for (y in 5 downTo 1) list.dispatchTouchEvent(MotionEvent.obtain(t, t + 60L * (6 - y), MotionEvent.ACTION_MOVE, 100f, 100f * y, 0))
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, 100f, 100f, 0))
        Drive.settle(100)
    }

    private fun home(): MainActivity {
        // setup() runs the activity through create, start and resume. The wait for a known course
        // row means the first page has loaded.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertTrue(Drive.until { Drive.shows(main, "新员工入职培训") })
        return main
    }

    @Test
    fun homeTabShortcutsBannerCoursesAndPaging() {
        // The promo URL must be stored before home() builds the screen. start() returns the
        // server's base URL, which the file path is appended to.
        SPUtils.instance().put(Const.User.PLAY_URL, BackendServer.start() + "files/promo.mp4").apply()
        val main = home()
        val video = main.findViewById<NEVideoView>(R.id.video_view)
        assertTrue(Drive.until { video.isPlaying })
        // Once the promo ends, the video view hides and the banner takes its place.
        video.complete()
        Drive.settle(50)
        assertFalse(video.isShown)
        assertTrue(main.findViewById<View>(R.id.banner).isShown)

        // Each catalogue shortcut passes its kind as courseType. The same numbers are used by the
        // course() helpers in the other tests.
        val shortcuts = listOf("视频课程" to 1, "直播课程" to 2, "线下培训" to 3, "图书馆" to 4)
        for ((name, type) in shortcuts) {
            tap(main, name)
            val intent = Drive.started()!!
            assertEquals(AllCourseActivity::class.java.name, intent.component!!.className)
            assertEquals(type, intent.getIntExtra("courseType", 0))
        }
        tap(main, "精选讲师")
        assertEquals(GoodTeacherActivity::class.java.name, Drive.started()!!.component!!.className)
        tap(main, "在线考试")
        assertEquals(OnlineExamActivity::class.java.name, Drive.started()!!.component!!.className)

        // banner 0 is a web page, banner 1 the video course 1
        val pager = (main.findViewById<ViewGroup>(R.id.banner)).getChildAt(0) as ViewPager
        // Children of the banner's inner ViewPager are clicked as the pages.
        Drive.click(pager.getChildAt(0))
        val web = Drive.started()!!
        assertEquals(WebViewActivity::class.java.name, web.component!!.className)
        assertTrue(web.getStringExtra("url").endsWith("getHtml?type=1"))
        Drive.click(pager.getChildAt(1))
        val banned = Drive.started()!!
        assertEquals(VideoCourseDetailActivity::class.java.name, banned.component!!.className)
        // The course banner passes the whole CourseInfo, so the id is read from the "data" extra.
        assertEquals(1, banned.getParcelableExtra<CourseInfo>("data").id)

        // a live course opens the live detail, with the signed-in user's state
        tap(main, "院感防控直播课")
        val live = Drive.started()!!
        assertEquals(LiveOfflineCourseDetailActivity::class.java.name, live.component!!.className)
        // type 2 tells the shared live/offline detail screen to show the live layout.
        assertEquals(2, live.getIntExtra("type", 0))
        assertEquals(3, live.getParcelableExtra<CourseInfo>("data").id)
        tap(main, "心肺复苏基础")
        val course = Drive.started()!!
        assertEquals(VideoCourseDetailActivity::class.java.name, course.component!!.className)
        // The home list carries user 1's collect flag for course 1 inside the intent.
        assertEquals(1, course.getParcelableExtra<CourseInfo>("data").isCollect)

        // scrolling to the end asks for page 2, which is empty
        val list = main.findViewById<RecyclerView>(cn.sinata.xldutils_kotlin.R.id.xld_recycler)
        // A drag to the end asks for page 2. The count of exactly one 心肺复苏基础 row proves the empty
        // page added no repeated rows.
        dragUp(list)
        assertTrue(Drive.until { Drive.shows(main, "没有更多了") })
        assertEquals(1, Drive.texts(main).count { it == "心肺复苏基础" })
    }

    @Test
    fun catalogueByKindWithCategoryTabs() {
        val screen = open(AllCourseActivity::class.java, "courseType" to 1)
        assertTrue(Drive.until { Drive.shows(screen, "静脉输液规范") })
        // The screen title follows the kind. The category tabs start with "全部课程".
        assertTrue(Drive.shows(screen, "视频课程"))
        assertTrue(Drive.shows(screen, "全部课程") && Drive.shows(screen, "医院管理"))
        assertTrue(page(screen).contains("心肺复苏基础"))
        // Kind 1 lists only video courses, so the live course is absent.
        assertFalse(page(screen).contains("院感防控直播课"))
        tap(screen, "护理技能")
        // Tapping a category reloads the list with only that category's courses.
        assertTrue(Drive.until { page(screen).contains("静脉输液规范") })
        assertFalse(page(screen).contains("心肺复苏基础"))
        tap(screen, "静脉输液规范")
        val course = Drive.started()!!
        assertEquals(VideoCourseDetailActivity::class.java.name, course.component!!.className)
        // The catalogue row passes the full course, including its 3 chapters.
        assertEquals(3, course.getParcelableExtra<CourseInfo>("data").catalogue.size)

        val live = open(AllCourseActivity::class.java, "courseType" to 2)
        assertTrue(Drive.until { page(live).contains("院感防控直播课") })
        assertFalse(page(live).contains("静脉输液规范"))
    }

    @Test
    fun libraryOpensPdfAtItsLastPageAndRefusesOtherFiles() {
        val library = open(AllCourseActivity::class.java, "courseType" to 4)
        // Kind 4 is the library, which uses LibraryFragment and the book-list endpoint.
        assertTrue(Drive.until { Drive.shows(library, "医院管理概论") })
        assertTrue(Drive.shows(library, "全部图书") && Drive.shows(library, "基础护理学"))
        val books = library.supportFragmentManager.fragments.filterIsInstance<LibraryFragment>().first()
        Drive.loadMoreAfterAFailure(API.GET_BOOK_LIST) { books.loadMore() }
        tap(library, "医院管理概论")
        // A book whose file is not a PDF is refused with a toast, and nothing starts.
        assertEquals("格式不正确", ShadowToast.getTextOfLatestToast())
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity())
        // a PDF the server no longer has: the download dialog closes and nothing opens
        tap(library, "护理文书规范")
        val dialog = ShadowDialog.getLatestDialog()
        // The download shows the library's loading dialog until the request ends.
        assertEquals("下载中...", dialog.findViewById<TextView>(cn.sinata.xldutils_kotlin.R.id.xld_loading_text).text.toString())
        assertTrue(Drive.until { !dialog.isShowing })
        Drive.settle(100)
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity())

        tap(library, "基础护理学")
        var pdf = Drive.follow(PdfActivity::class.java)
        assertTrue(Drive.shows(pdf, "图书详情"))
        // The first opening starts at page 1 of 2.
        assertEquals("1/2", pdf.findViewById<TextView>(R.id.text).text.toString())
        val path = pdf.intent.getStringExtra("path")
        // The stored value is saved under the file name, the last segment of the path. Storing 1
        // makes the next opening start on page 2, so the value counts from 0.
        SPUtils.instance().put(path.substringAfterLast('/'), 1).apply()
        tap(library, "基础护理学")
        pdf = Drive.follow(PdfActivity::class.java)
        // The second tap reuses the same local path.
        assertEquals(path, pdf.intent.getStringExtra("path"))
        assertEquals("2/2", pdf.findViewById<TextView>(R.id.text).text.toString())
    }

    @Test
    fun lecturerListFollowsFromTheRow() {
        var list = open(GoodTeacherActivity::class.java)
        assertTrue(Drive.until { Drive.shows(list, "陈静") })
        assertTrue(Drive.shows(list, "精选讲师") && Drive.shows(list, "高级讲师") && Drive.shows(list, "中级讲师"))
        // The lambda triggers paging on the lecturer list, the list served by GET_LECTURER_LIST.
        Drive.loadMoreAfterAFailure(API.GET_LECTURER_LIST) { list.loadMore() }
        fun icon(name: String): ImageView {
            val found = ArrayList<View>()
            // Finds the name's text view, then walks up through its parents until one contains the
            // row's follow icon. first() throws when the name is not on screen.
            list.window.decorView.findViewsWithText(found, name, View.FIND_VIEWS_WITH_TEXT)
            var row = found.first().parent as View
            while (row.findViewById<View>(R.id.iv_attention) == null) row = row.parent as View
            return row.findViewById(R.id.iv_attention)
        }
        fun followIcon(name: String) = shadowOf(icon(name).drawable).createdFromResId
        // The seed has user 1 following 张华 but not 陈静.
        assertEquals(R.mipmap.btn_cancel_attention, followIcon("张华"))
        assertEquals(R.mipmap.ico_attention, followIcon("陈静"))
        Drive.click(icon("陈静"))
        assertTrue(Drive.until { ShadowToast.getTextOfLatestToast() == "关注成功" })
        // Tapping the icon only follows the lecturer. It does not open the detail screen.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity())
        // the server keeps it: a fresh list shows 陈静 followed
        list = open(GoodTeacherActivity::class.java)
        assertTrue(Drive.until { Drive.shows(list, "陈静") })
        assertEquals(R.mipmap.btn_cancel_attention, followIcon("陈静"))
        Drive.click(icon("陈静"))
        // Unfollowing here puts 陈静 back as the seed had it.
        assertTrue(Drive.until { ShadowToast.getTextOfLatestToast() == "已取消关注" })
        assertEquals(R.mipmap.ico_attention, followIcon("陈静"))

        tap(list, "张华")
        val detail = Drive.started()!!
        assertEquals(TeacherDetailActivity::class.java.name, detail.component!!.className)
        // Tapping the row itself opens the detail screen of 张华, lecturer 3.
        assertEquals(3, detail.getIntExtra("lecturerID", 0))
    }
}
