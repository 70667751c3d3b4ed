/*
 * Drives the friend-circle screens in Robolectric against the in-process backend, and checks both
 * what the views show and what the server stores afterwards. Each test starts after start() has
 * reset shared prefs to hold only user id 1, so the app acts as that user. feed() opens the main
 * screen on the circle tab, and post() reads the server's copy of a post by blocking on an
 * HttpManager call. When the app starts another screen, the test reads the started intent, builds
 * that activity itself and, where a result is needed, hands it back with receiveResult.
 */
package com.zalnetra.hxlsdx.ui.pycircle

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import backend.BackendServer
import cn.sinata.xldutils_kotlin.activity.SelectPhotoActivity
import cn.sinata.xldutils_kotlin.fragment.RecyclerFragment
import cn.sinata.xldutils_kotlin.utils.SPUtils
import com.zalnetra.hxlsdx.R
import com.zalnetra.hxlsdx.dialog.CommentActivity
import com.zalnetra.hxlsdx.drive.Drive
import com.zalnetra.hxlsdx.drive.Drive.await
import com.zalnetra.hxlsdx.drive.Drive.confirm
import com.zalnetra.hxlsdx.drive.Drive.dialog
import com.zalnetra.hxlsdx.drive.Drive.list
import com.zalnetra.hxlsdx.drive.Drive.photo
import com.zalnetra.hxlsdx.drive.Drive.row
import com.zalnetra.hxlsdx.drive.Drive.shows
import com.zalnetra.hxlsdx.drive.Drive.tab
import com.zalnetra.hxlsdx.drive.Drive.tap
import com.zalnetra.hxlsdx.net.API
import com.zalnetra.hxlsdx.net.HttpManager
import com.zalnetra.hxlsdx.ui.MainActivity
import com.zalnetra.hxlsdx.ui.chat.ChatActivity
import com.zalnetra.hxlsdx.ui.home.activity.VideoCourseDetailActivity
import com.zalnetra.hxlsdx.ui.mine.activity.MyPyCircleActivity
import com.zalnetra.hxlsdx.ui.pycircle.activity.EvaluateDetailActivity
import com.zalnetra.hxlsdx.ui.pycircle.activity.ReleaseDynamicActivity
import com.zalnetra.hxlsdx.ui.pycircle.activity.UserHomeActivity
import com.zalnetra.hxlsdx.ui.pycircle.adapter.PyCircleAdapter
import com.zalnetra.hxlsdx.ui.pycircle.model.PycircleModel
import com.google.gson.Gson
import com.zalnetra.hxlsdx.utils.Const
import com.zalnetra.hxlsdx.utils.HuaxiUtils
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
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.net.URLDecoder

/** Friend circle jobs, as user 1 (小李), from the circle tab, the mine tab and users' pages. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp")
class CircleJobsTest {

    @Before
    fun start() {
        BackendServer.start()
        // Prefs are cleared before the user id is written, so no login state or cached value from
        // an earlier test reaches this one.
        SPUtils.instance().clear().apply()
        SPUtils.instance().put(Const.User.USER_ID, 1).apply()
        // Granting these up front lets the app's permission checks pass with no system prompt for
        // Robolectric to get stuck on.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE)
    }

    /**
     * setup() takes the activity through create, start and resume. The tab's fragment gets its
     * view only after the tab switch, so the wait has to finish before list() reads the fragment's
     * RecyclerView.
     */
    private fun feed(): Pair<MainActivity, RecyclerView> {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        tab(main, "朋友圈")
        Drive.until { main.supportFragmentManager.findFragmentByTag("朋友圈")?.view != null }
        return main to list(main.supportFragmentManager.findFragmentByTag("朋友圈") as RecyclerFragment)
    }

    /**
     * The call is blocked on through await. first throws when no post contains the text, and !!
     * fails on a null data field. The tests pass 0 for the shared feed and 1 for user 1's own
     * post.
     */
    private fun post(userID2: Int, text: String): PycircleModel =
            await(HttpManager.getCommunityList(1, 1, userID2)).data!!.first { it.content.contains(text) }

    @Test
    fun feedPagedWithPhotosAndFirstComments() {
        // (The own list, from the mine tab, is in LearnerJobsTest.)
        val (_, list) = feed()
        val first = row(list, "今天参加了护理操作实训")
        assertTrue(first.shows("小王") && first.shows("药剂科"))
        // The seeded post's photo grid has two items.
        assertEquals(2, (first.findViewById<View>(R.id.rv_img) as RecyclerView).adapter!!.itemCount)
        // The first two comments (newest first), and "more" when there are others.
        val comments = post(0, "今天参加了护理操作实训").evaluateList
        // Each comment line reads nickname, full-width colon, then content. The server keeps
        // content URL-encoded, so it is decoded before comparing.
        for (c in comments.take(2)) assertTrue(first.shows("${c.evaluateName}：${URLDecoder.decode(c.content, "utf-8")}"))
        // "More" appears exactly when the post has over two comments: 3 comments show it, 2 hide
        // it.
        assertEquals(comments.size > 2, first.findViewById<View>(R.id.tv_more_comment).isShown)
        assertTrue(row(list, "本周院感防控直播").shows("张老师"))
        // Swiping past the last post asks for page 2, which is empty.
        list.scrollBy(0, 100_000)
        Drive.until { list.shows("没有更多了") }
        assertTrue(list.shows("没有更多了"))
    }

    /** A row view reused for another post shows only that post's comments (1 after 3, then none). */
    @Test
    fun aRecycledRowKeepsNoCommentOfThePreviousPost() {
        val (_, list) = feed()
        // model(n) builds a post with id 90+n and n comments u1..un with texts t1..tn. For
        // example, model(3) has id 93 and three comment lines.
        fun model(n: Int) = Gson().fromJson("{\"id\":${90 + n},\"content\":\"c$n\",\"headUrl\":\"\",\"nickname\":\"\",\"department\":\"\",\"imgList\":[],\"evaluateList\":[" +
                (1..n).joinToString(",") { "{\"evaluateName\":\"u$it\",\"content\":\"t$it\"}" } + "]}", PycircleModel::class.java)
        // The adapter is not attached to the list. The list only serves as the parent that
        // onCreateViewHolder inflates into.
        val adapter = PyCircleAdapter(arrayListOf(model(3), model(1), model(0)))
        // One holder bound three times stands in for a row being recycled.
        val holder = adapter.onCreateViewHolder(list, adapter.getItemViewType(0))
        val row = holder.itemView
        fun shown(id: Int) = row.findViewById<View>(id).visibility == View.VISIBLE
        adapter.onBindViewHolder(holder, 0)
        assertTrue(shown(R.id.tv_content2) && shown(R.id.tv_more_comment))
        adapter.onBindViewHolder(holder, 1)
        assertEquals("u1：t1", row.findViewById<TextView>(R.id.tv_content1).text.toString())
        // After a bind with one comment, the second line and "more" left over from the
        // three-comment bind must be hidden again.
        assertFalse(shown(R.id.tv_content2) || shown(R.id.tv_more_comment))
        adapter.onBindViewHolder(holder, 2)
        // With no comments, even the first line and its separator line are hidden.
        assertFalse(shown(R.id.tv_content1) || shown(R.id.line))
    }

    @Test
    fun likeAndUnlikeFromARow() {
        val (_, list) = feed()
        val before = post(0, "本周院感防控直播")
        val like = row(list, "本周院感防控直播").findViewById<TextView>(R.id.tv_like)
        Drive.click(like)
        // The count changes only when the like request comes back, so the test waits on the text
        // rather than reading it right away.
        Drive.until { like.text == "${before.likeTotal + 1}" }
        assertEquals("${before.likeTotal + 1}", like.text.toString())
        assertEquals(app().getColor(R.color.color_text_like), like.currentTextColor)
        assertEquals(1, post(0, "本周院感防控直播").isLike)
        // The row is looked up again, because a refresh may have bound the post to a different
        // view.
        Drive.click(row(list, "本周院感防控直播").findViewById(R.id.tv_like))
        // This waits on the server's flag, not the view, so the count check below reads settled
        // data.
        Drive.until { post(0, "本周院感防控直播").isLike == 0 }
        assertEquals("${before.likeTotal}", row(list, "本周院感防控直播").findViewById<TextView>(R.id.tv_like).text.toString())
        assertEquals(before.likeTotal, post(0, "本周院感防控直播").likeTotal)
    }

    private fun app() = RuntimeEnvironment.getApplication()

    /** Writes the comment in the comment input the app started and hands its result back. */
    private fun comment(from: Activity, text: String) {
        // Robolectric records a started activity but does not run it. The input screen is built
        // from the recorded intent, filled in and submitted, and its result code and intent are
        // then delivered to `from` as if the system returned them.
        val started = Drive.started()!!
        assertEquals(CommentActivity::class.java.name, started.component!!.className)
        val input = Robolectric.buildActivity(CommentActivity::class.java, started).setup().get()
        Drive.type(input.findViewById<EditText>(R.id.et_comment), text)
        Drive.click(input.findViewById(R.id.tv_action))
        assertTrue(input.isFinishing)
        shadowOf(from).receiveResult(started, shadowOf(input).resultCode, shadowOf(input).resultIntent)
        // settle lets the caller's request, made on receiving the result, finish before the test
        // checks anything.
        Drive.settle()
    }

    @Test
    fun commentFromARow() {
        val (main, list) = feed()
        Drive.click(row(list, "心肺复苏考核差一点就通过了").findViewById(R.id.tv_comment_num))
        comment(main, "加油 100%")
        Drive.until { ShadowToast.getTextOfLatestToast() == "评论成功" }
        // The new comment shows in the row under user 1's nickname.
        assertTrue(row(list, "心肺复苏考核差一点就通过了").shows("小李：加油 100%"))
        assertTrue(post(0, "心肺复苏考核差一点就通过了").evaluateList.any { it.evaluateName == "小李" })
    }

    @Test
    fun postDetailWithCommentsLikeCommentAndFollowThenTheAuthorsHome() {
        val (main, list) = feed()
        Drive.click(row(list, "今天参加了护理操作实训"))
        // follow builds the activity the click started and returns it.
        val detail = Drive.follow(EvaluateDetailActivity::class.java)
        val comments = detail.mSwipeRefreshLayout.mRecyclerView
        // The call is used only for its lookup of the first comment's row.
        row(comments, "继续加油")
        assertTrue(row(comments, "真棒").shows("小李"))
        // The detail endpoint and the detail's loadMore are handed to the shared Drive check of
        // paging after a failed request.
        Drive.loadMoreAfterAFailure(API.GET_COMMUNITY_INFO) { detail.loadMore() }
        // User 1 starts out liking this post, so the first click lowers the count by one and the
        // second brings it back.
        val likes = post(0, "今天参加了护理操作实训").likeTotal
        val like = detail.findViewById<TextView>(R.id.tv_like)
        Drive.click(like)
        Drive.until { like.text == "${likes - 1}" }
        assertEquals(0, post(0, "今天参加了护理操作实训").isLike)
        Drive.click(like)
        Drive.until { like.text == "$likes" }
        Drive.click(detail.findViewById(R.id.tv_add_comment))
        comment(detail, "学习了")
        row(comments, "学习了")
        // The server keeps comment text percent-encoded, so the match is on the encoded form
        // rather than on what was typed.
        assertTrue(post(0, "今天参加了护理操作实训").evaluateList.any { it.content == "%E5%AD%A6%E4%B9%A0%E4%BA%86" })
        // Unfollow and follow the author from the header.
        Drive.click(detail.iv_attention)
        Drive.until { ShadowToast.getTextOfLatestToast() == "已取消关注" }
        assertTrue(await(HttpManager.getFollowing(1, 1, 1)).data!!.none { it.id == 2 })
        Drive.click(detail.iv_attention)
        Drive.until { ShadowToast.getTextOfLatestToast() == "关注成功" }
        assertTrue(await(HttpManager.getFollowing(1, 1, 1)).data!!.any { it.id == 2 })

        // The feed list from the main screen is still live. Tapping the author area starts the
        // user home with the author's id.
        Drive.click(row(list, "今天参加了护理操作实训").findViewById(R.id.rl_info))
        val home = Drive.started()!!
        assertEquals(UserHomeActivity::class.java.name, home.component!!.className)
        assertEquals(2, home.getIntExtra("otherUserId", 0))
    }

    @Test
    fun deleteAnOwnPost() {
        // The post is made on the server first. Code 0 is the success reply.
        assertEquals(0, await(HttpManager.releaseCommunity(1, "要删掉的动态", "")).code)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        tab(main, "我的")
        Drive.click(main.findViewById(R.id.tv_my_pycircle))
        val mine = Drive.follow(MyPyCircleActivity::class.java)
        val own = list(mine.instance)
        Drive.click(row(own, "要删掉的动态").findViewById(R.id.iv_delete))
        // The delete confirmation lives in the fragment's child fragment manager, not the
        // activity's.
        confirm(mine.instance.childFragmentManager, "您确定要删除这条朋友圈")
        Drive.until { !own.shows("要删掉的动态") }
        assertFalse(own.shows("要删掉的动态"))
        // Only the deleted post leaves the list; user 1's other posts stay.
        assertTrue(own.shows("心肺复苏考核差一点就通过了"))
        assertTrue(await(HttpManager.getCommunityList(1, 1, 1)).data!!.none { it.content == "要删掉的动态" })
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun publishWithPhotosPickedAddedAndRemoved() {
        val (main, _) = feed()
        // The circle fragment's first right title-bar button opens the publish screen.
        Drive.click((main.supportFragmentManager.findFragmentByTag("朋友圈")!!.view!!
                .findViewById<cn.sinata.xldutils_kotlin.view.TitleBar>(R.id.titleBar)).getRightButton(0))
        val release = Drive.follow(ReleaseDynamicActivity::class.java)
        val grid = (release.findViewById<ViewGroup>(R.id.pickerView)).getChildAt(0) as RecyclerView
        // "+" opens the photo picker with the limit and the current selection.
        Drive.click((grid.getChildAt(0) as ViewGroup).getChildAt(0))
        val pick = Drive.started()!!
        assertEquals(SelectPhotoActivity::class.java.name, pick.component!!.className)
        // The picker is asked for at most 9 photos.
        assertEquals(9, pick.getIntExtra(SelectPhotoActivity.MAX, 0))
        val picked = arrayListOf(photo("a", 0xffff0000.toInt()), photo("b", 0xff00ff00.toInt()), photo("c", 0xff0000ff.toInt()))
        shadowOf(release).receiveResult(pick, Activity.RESULT_OK, Intent().putStringArrayListExtra("selectList", picked))
        // Three photos plus the "+" cell make four children.
        Drive.until { grid.childCount == 4 }
        // The delete icon of the second picture removes "b".
        Drive.click((grid.getChildAt(1) as ViewGroup).getChildAt(1))
        Drive.until { grid.childCount == 3 }
        // The removal keeps the order of the other photos: a, then c.
        assertEquals(listOf(picked[0], picked[2]), release.selectImages)

        Drive.click(release.titleBar.getRightButton(0))
        // Publishing with empty text is refused with a toast, and the screen stays open.
        assertEquals("发布内容不能为空", ShadowToast.getTextOfLatestToast())
        Drive.type(release.findViewById<EditText>(R.id.et_content), "春天的院子")
        Drive.click(release.titleBar.getRightButton(0))
        Drive.until { release.isFinishing }
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast())
        val posted = post(1, "春天的院子")
        assertEquals(2, posted.imgList.size)
        // The uploaded names end in _a.jpg and _c.jpg in that order, so both the order and the
        // removal of b reach the server.
        assertTrue(posted.imgList[0].imgUrl.endsWith("_a.jpg") && posted.imgList[1].imgUrl.endsWith("_c.jpg"))
    }

    @Test
    fun anotherUsersHome() {
        // The home of user 2 is opened directly, with the id passed as the otherUserId extra.
        val home = Robolectric.buildActivity(UserHomeActivity::class.java,
                Intent(app(), UserHomeActivity::class.java).putExtra("otherUserId", 2)).setup().get()
        // The button reads "unfollow" once the profile has loaded and shows that user 1 follows
        // user 2.
        Drive.until { Drive.shows(home, "取消关注") }
        val root = home.window.decorView
        assertTrue(home.titleBar.titleView.text.startsWith("小王"))
        // Another user's credit count is shown masked as "**".
        assertTrue(root.shows("学分\n**"))
        // Studied courses: open one.
        val studied = home.supportFragmentManager.fragments.first { it is com.zalnetra.hxlsdx.ui.pycircle.fragment.StudyCourseFragment } as RecyclerFragment
        val courses = list(studied)
        Drive.loadMoreAfterAFailure(API.GET_OTHER_USER) { studied.loadMore() }
        Drive.click(row(courses, "心肺复苏基础"))
        val course = Drive.started()!!
        assertEquals(VideoCourseDetailActivity::class.java.name, course.component!!.className)
        // Their posts, then their profile (duty kept private).
        tap(root, "所发朋友圈")
        Drive.until { root.shows("今天参加了护理操作实训") }
        tap(root, "个人资料")
        Drive.until { root.shows("王芳") }
        // The profile shows the name but not the duty, which that user keeps private.
        assertFalse(root.shows("药剂师"))
        // Follow and unfollow.
        val follow = home.findViewById<TextView>(R.id.tv_attention)
        assertEquals("取消关注", follow.text.toString())
        Drive.click(follow)
        Drive.until { follow.text == "关注" }
        assertTrue(await(HttpManager.getFollowing(1, 1, 1)).data!!.none { it.id == 2 })
        Drive.click(follow)
        Drive.until { follow.text == "取消关注" }
        assertTrue(await(HttpManager.getFollowing(1, 1, 1)).data!!.any { it.id == 2 })
        // Chat.
        Drive.click(home.findViewById(R.id.tv_online))
        val chat = Drive.started()!!
        assertEquals(ChatActivity::class.java.name, chat.component!!.className)
        // The chat screen gets the id that HuaxiUtils.getChatID derives from user id 2, not the
        // raw number.
        assertEquals(HuaxiUtils.getChatID(2), chat.getStringExtra("userId"))
        // Report with a cause.
        Drive.click(home.findViewById(R.id.tv_report))
        // The report dialog is found by its fragment tag. Picking a cause sends the report at
        // once.
        val report = dialog(home.supportFragmentManager, "ReportDialog")
        Drive.click(report.findViewById(R.id.option2))
        Drive.until { ShadowToast.getTextOfLatestToast() == "举报成功，我们会尽快处理" }
        assertEquals("举报成功，我们会尽快处理", ShadowToast.getTextOfLatestToast())
    }
}
