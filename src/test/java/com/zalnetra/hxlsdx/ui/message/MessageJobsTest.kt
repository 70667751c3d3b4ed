/*
 * Drives the message tab of the main screen, with its chat, news and system pages, under
 * Robolectric against the local BackendServer, as user 1 with role 1. The tests reach the pages by
 * clicking real tab views, the TabHost tab for the message tab and the title strip for each page.
 * The fragment helper then finds the page's fragment to trigger paging and read its data. The
 * checks cover filtering by role and by user, how an empty next page ends the list, and what
 * happens when a page is shown again.
 */
package com.zalnetra.hxlsdx.ui.message

import android.view.View
import android.webkit.WebView
import android.widget.TabHost
import backend.BackendServer
import cn.sinata.xldutils_kotlin.utils.SPUtils
import cn.sinata.xldutils_kotlin.utils.toShortTime
import com.zalnetra.hxlsdx.R
import com.zalnetra.hxlsdx.drive.Drive
import com.zalnetra.hxlsdx.net.API
import com.zalnetra.hxlsdx.ui.MainActivity
import com.zalnetra.hxlsdx.ui.message.activity.OrationDetailActivity
import com.zalnetra.hxlsdx.ui.message.fragment.MessageFragment
import com.zalnetra.hxlsdx.ui.message.fragment.OrationFragment
import com.zalnetra.hxlsdx.ui.message.fragment.SystemFragment
import com.zalnetra.hxlsdx.utils.Const
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Messages: the message tab of the main screen, its news and system message pages. */
@RunWith(RobolectricTestRunner::class)
class MessageJobsTest {

    @Before
    fun start() {
        BackendServer.start()
        SPUtils.instance().clear().apply()
        SPUtils.instance().put(Const.User.USER_ID, 1).apply()
        // The role is stored as well, because the news list is filtered by it, as the absent
        // lecturer notice shows.
        SPUtils.instance().put(Const.User.ROLE, 1).apply()
    }

    /**
     * Set by messageTab(), which must run before tab(), page() or fragment() are used.
     */
    private lateinit var main: MainActivity

    /**
     * Tabs count from 0: 0 is home and 2 is messages.
     */
    private fun tab(i: Int) = Drive.click(main.findViewById<TabHost>(android.R.id.tabhost).tabWidget.getChildTabViewAt(i))

    /** Taps the page title [title] in the message tab's strip. */
    private fun page(title: String) {
        val found = ArrayList<View>()
        main.findViewById<View>(R.id.st_tab).findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT)
        // single() fails if the title is missing from the strip or appears more than once.
        Drive.click(found.single())
    }

    private fun messageTab() {
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        tab(2)
    }

    /**
     * The pages are child fragments of the one MessageFragment, so each lookup goes through its
     * child manager. Both single() calls fail on zero or several matches.
     */
    private inline fun <reified T> fragment() = main.supportFragmentManager.fragments.filterIsInstance<MessageFragment>()
            .single().childFragmentManager.fragments.filterIsInstance<T>().single()

    @Test
    fun messageTabSwitchesItsPages() {
        messageTab()
        // Each title is also the assertion message, so a failure names the missing title.
        for (t in listOf("聊天", "资讯", "系统")) assertTrue(t, Drive.shows(main, t))
        assertTrue(Drive.until { Drive.shows(main, "暂无聊天") })
        page("资讯")
        assertTrue(Drive.until { Drive.shows(main, "元旦假期培训安排") })
        page("系统")
        assertTrue(Drive.until { Drive.shows(main, "考试提醒") })
        // Away to the home tab and back: the pages are still there.
        tab(0)
        tab(2)
        assertTrue(Drive.shows(main, "考试提醒"))
        page("聊天")
        assertTrue(Drive.shows(main, "暂无聊天"))
    }

    @Test
    fun newsListForTheRoleOpensTheNoticePage() {
        messageTab()
        page("资讯")
        val news = fragment<OrationFragment>()
        val rows = news.mSwipeRefreshLayout.mRecyclerView
        assertTrue(Drive.until { Drive.shows(main, "关于年度继续教育学分的通知") })
        // The expected time is formatted with the same toShortTime extension the screen uses.
        assertTrue(Drive.shows(main, 1797292800000L.toShortTime()))
        assertFalse("a lecturer's notice", Drive.shows(main, "讲师课程发布须知"))
        // Paged: the next page is empty, so the list ends and stays as it was.
        news.loadMore()
        // The empty next page sets the footer to "没有更多了" and leaves pageIndex at 1 and the rows
        // unchanged.
        assertTrue(Drive.until { news.mSwipeRefreshLayout.loadMoreText == "没有更多了" })
        assertEquals(1, news.pageIndex)
        assertTrue(Drive.shows(main, "元旦假期培训安排") && Drive.shows(main, "关于年度继续教育学分的通知"))
        // The first row is 元旦假期培训安排, notice 2. Its detail loads the notice URL with that id.
        Drive.click(rows.getChildAt(0))
        val detail = Drive.follow(OrationDetailActivity::class.java)
        for (t in listOf("资讯详情", "元旦假期培训安排", 1797292800000L.toShortTime())) assertTrue(t, Drive.shows(detail, t))
        assertEquals(API.NOTICE_DETAIL_URL + "2", shadowOf(detail.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
    }

    @Test
    fun systemMessagesForTheUserWithTimes() {
        messageTab()
        page("系统")
        assertTrue(Drive.until { Drive.shows(main, "您的心肺复苏考核未通过，可再次参加。") })
        for (t in listOf("考试提醒", "欢迎使用", 1796868000000L.toShortTime(), 1793494800000L.toShortTime()))
            assertTrue(t, Drive.shows(main, t))
        // A message addressed to another user must not appear.
        assertFalse("another user's message", Drive.shows(main, "报名成功"))
        val system = fragment<SystemFragment>()
        system.loadMore()
        assertTrue(Drive.until { system.mSwipeRefreshLayout.loadMoreText == "没有更多了" })
        // Shown again, it reloads from the first page without doubling the rows.
        page("资讯")
        page("系统")
        Drive.settle()
        // Two rows and page 1 after showing the page again mean it reloaded from the start and
        // replaced the rows instead of appending them.
        assertEquals(2, system.mData.size)
        assertEquals(1, system.pageIndex)
    }
}
