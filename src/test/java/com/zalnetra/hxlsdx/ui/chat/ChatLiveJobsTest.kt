/*
 * Drives the chat and live screens end to end under Robolectric through the Drive helpers. It
 * covers a one-to-one chat opened from a lecturer page, sending text and a map location,
 * MainActivity's conversation tab, and a live room seen by a student and by a lecturer. Each test
 * starts BackendServer, clears preferences, sets user 1 with role 1 and grants the screens'
 * permissions; Drive.noFix runs after each. Messages from other users are injected through
 * EMClient's chat and chatroom managers, and BackendServer tables are read back to check what the
 * app wrote.
 */
package com.zalnetra.hxlsdx.ui.chat

import android.Manifest
import android.os.Looper
import android.view.View
import android.widget.TabHost
import android.widget.TextView
import backend.BackendServer
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.model.LatLng
import cn.sinata.xldutils_kotlin.utils.SPUtils
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMLocationMessageBody
import com.hyphenate.easeui.ui.EaseMapActivity
import com.netease.demo.live.liveStreaming.PublishParam
import com.zalnetra.hxlsdx.R
import com.zalnetra.hxlsdx.dialog.CommentActivity
import com.zalnetra.hxlsdx.drive.Drive
import com.zalnetra.hxlsdx.drive.Drive.open
import com.zalnetra.hxlsdx.drive.Drive.tap
import com.zalnetra.hxlsdx.net.API
import com.zalnetra.hxlsdx.net.HttpManager
import com.zalnetra.hxlsdx.ui.MainActivity
import com.zalnetra.hxlsdx.ui.home.activity.LiveOfflineCourseDetailActivity
import com.zalnetra.hxlsdx.ui.home.activity.TeacherDetailActivity
import com.zalnetra.hxlsdx.ui.home.model.CourseInfo
import com.zalnetra.hxlsdx.ui.live.VideoLiveActivity
import com.zalnetra.hxlsdx.ui.mine.activity.LecturerActivity
import com.zalnetra.hxlsdx.ui.pycircle.activity.UserHomeActivity
import com.zalnetra.hxlsdx.utils.Const
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The live room, one-to-one chat and the conversation list, over the chat and live stand-ins. */
@RunWith(RobolectricTestRunner::class)
class ChatLiveJobsTest {
    /**
     * These are getters, not stored values, so each use reads the current application and EMClient
     * instance.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val chats get() = EMClient.getInstance().chatManager()
    private val rooms get() = EMClient.getInstance().chatroomManager()

    @Before
    fun start() {
        BackendServer.start()
        SPUtils.instance().clear().apply()
        user(1, 1)
        // The permissions are granted up front so the screens' runtime permission checks find them
        // already granted.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE)
    }

    @After
    fun noFix() = Drive.noFix()

    /**
     * Saves the id and role that the screens read from preferences as the current user.
     */
    private fun user(id: Int, role: Int) {
        SPUtils.instance().put(Const.User.USER_ID, id).apply()
        SPUtils.instance().put(Const.User.ROLE, role).apply()
    }

    /** A chat's start: the lecturer's page (user 3), its chat button. */
    private fun chatWithLecturer(): ChatActivity {
        // The chat this leads to has user 3 as its peer; the later checks on conversation "3" and
        // the otherUserId extra rely on that.
        val page = open(TeacherDetailActivity::class.java, "lecturerID" to 3)
        Drive.click(page.findViewById(R.id.tv_online))
        return Drive.follow(ChatActivity::class.java)
    }

    @Test
    fun chatLogsInSendsReceivesAndOpensTheUserHome() {
        // Nothing logs in at setup; login happens only once a chat opens, as the currentUser check
        // after it shows.
        assertTrue(!EMClient.getInstance().isLoggedInBefore)
        val chat = chatWithLecturer()
        assertEquals("1", EMClient.getInstance().currentUser)
        assertTrue(Drive.until { Drive.shows(chat, "张老师") })
        Drive.type(chat.findViewById(R.id.ease_input), "老师您好")
        Drive.click(chat.findViewById(R.id.ease_send))
        assertTrue(Drive.shows(chat, "老师您好"))
        // Injects an incoming message from user 3; settling the looper lets the chat list refresh
        // before it is checked.
        chats.receiveTextMessage("3", "你好，请讲")
        Drive.settle(50)
        assertTrue(Drive.shows(chat, "你好，请讲"))
        Drive.click(chat.findViewById(R.id.ease_title_right))
        val home = Drive.started()!!
        // The title bar's right button opens the peer's home page, carrying the peer id 3 and
        // isChatIn set to true.
        assertEquals(UserHomeActivity::class.java.name, home.component!!.className)
        assertEquals(3, home.getIntExtra("otherUserId", 0))
        assertTrue(home.getBooleanExtra("isChatIn", false))
    }

    @Test
    fun emptyOrZeroIdToastsAndCloses() {
        // Both an empty id and "0" count as no peer. The activity toasts and finishes without
        // adding its chat fragment, and never logs in.
        for (id in listOf("", "0")) {
            val chat = open(ChatActivity::class.java, "chatType" to 1, "userId" to id)
            assertEquals(" 聊天连接错误", ShadowToast.getTextOfLatestToast())
            assertTrue(chat.isFinishing)
            assertNull(chat.supportFragmentManager.findFragmentByTag("chat"))
            assertTrue(!EMClient.getInstance().isLoggedInBefore)
        }
    }

    @Test
    fun locationEntrySendsThePlacePickedOnTheMap() {
        // The fix the map screen receives is taken from these system properties.
        System.setProperty("amap.fix.latitude", "30.6570")
        System.setProperty("amap.fix.longitude", "104.0660")
        val chat = chatWithLecturer()
        Drive.click(chat.findViewById(R.id.ease_location))
        val request = Drive.started()!!
        val map = Robolectric.buildActivity(EaseMapActivity::class.java, request).setup().get()
        assertTrue(Drive.until { map.findViewById<TextView>(R.id.tv_address).text == "天府广场" })
        Drive.click(map.findViewById(R.id.btn_location_send))
        assertTrue(map.isFinishing)
        // The map activity was built by hand, so its result is handed back to the chat manually,
        // as the framework would on return.
        shadowOf(chat).receiveResult(request, shadowOf(map).resultCode, shadowOf(map).resultIntent)
        Drive.settle(50)
        assertTrue(Drive.shows(chat, "天府广场"))
        // The sent message is read back from conversation "3"; its coordinates must equal the fix
        // within 1e-6.
        val place = chats.getConversation("3").lastMessage.body as EMLocationMessageBody
        assertEquals(30.6570, place.latitude, 1e-6)
        assertEquals(104.0660, place.longitude, 1e-6)
    }

    @Test
    fun mapSendsNothingWithoutAFixAndKeepsThePointPicked() {
        val none = Robolectric.buildActivity(EaseMapActivity::class.java).setup()
        Drive.settle(50)
        assertFalse(none.get().findViewById<View>(R.id.btn_location_send).isEnabled)
        none.destroy()
        System.setProperty("amap.fix.latitude", "30.6570")
        System.setProperty("amap.fix.longitude", "104.0660")
        val map = Robolectric.buildActivity(EaseMapActivity::class.java).setup().get()
        val address = map.findViewById<TextView>(R.id.tv_address)
        assertTrue(Drive.until { address.text == "天府广场" })
        // Moving the camera makes the address follow the camera's centre rather than the device
        // fix.
        map.findViewById<MapView>(R.id.mMapView).map.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(30.6583, 104.058), 16f))
        assertTrue(Drive.until { address.text == "人民公园" })
        // The next periodic fix, a little off the first, leaves the point picked.
        System.setProperty("amap.fix.latitude", "30.6571")
        // 31 seconds of looper time covers the next periodic fix. The picked address must survive
        // it, and the sent latitude is the picked 30.6583, not the fix.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31))
        assertEquals("人民公园", address.text.toString())
        Drive.click(map.findViewById(R.id.btn_location_send))
        assertEquals(30.6583, shadowOf(map).resultIntent.getDoubleExtra("latitude", 0.0), 1e-6)
    }

    @Test
    fun conversationListShowsLastMessagesAndOpensTheChat() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The first name lookup fails; the list's next showing asks again.
        BackendServer.failNext(API.GET_USERS)
        chats.receiveTextMessage("3", "明天八点上课")
        // Index 2 is the third of MainActivity's tabs.
        Drive.click(main.findViewById<TabHost>(android.R.id.tabhost).tabWidget.getChildTabViewAt(2))
        // Waits both for the message to show and for BackendServer to report a GET_USERS call.
        assertTrue(Drive.until { Drive.shows(main, "明天八点上课") && BackendServer.takeCall(API.GET_USERS) != null })
        Drive.settle()
        // User 3's name is still missing here; it appears only after the next message, from user
        // 2, brings the list up again.
        assertFalse(Drive.shows(main, "张老师"))
        chats.receiveTextMessage("2", "一起去吗")
        assertTrue(Drive.until { Drive.shows(main, "一起去吗") && Drive.shows(main, "小王") && Drive.shows(main, "张老师") })
        tap(main, "明天八点上课")
        val chat = Drive.follow(ChatActivity::class.java)
        assertEquals("3", chat.intent.getStringExtra("userId"))
        assertTrue(Drive.shows(chat, "明天八点上课"))
    }

    /** Answers of the app's own calls, as the screens that open the next one get them. */
    private fun courseInfo(courseID: Int): CourseInfo {
        // Subscribes to HttpManager.getCourseInfo and waits until the answer's data is set; info!!
        // fails if it never arrives.
        var info: CourseInfo? = null
        HttpManager.getCourseInfo(1, 2, courseID).subscribe { info = it.data }
        Drive.until { info != null }
        return info!!
    }

    @Test
    fun audienceWatchesAndChatsInTheRoom() {
        // The lecturer (user 3) has opened live course 3's room; another student is in it.
        rooms.createChatRoom("room3", "3")
        rooms.memberJoined("room3", "2")
        val detail = open(LiveOfflineCourseDetailActivity::class.java, "data" to courseInfo(3), "type" to 2)
        Drive.click(detail.findViewById(R.id.tv_start))
        val room = Drive.follow(VideoLiveActivity::class.java)
        assertTrue(Drive.until { Drive.shows(room, "张老师") && Drive.shows(room, "2人") })
        Drive.click(room.findViewById(R.id.tv_live_input))
        val request = Drive.started()!!
        // CommentActivity is built from the intent the room started, and its result is then passed
        // back to the room by hand.
        val comment = Robolectric.buildActivity(CommentActivity::class.java, request).setup().get()
        Drive.type(comment.findViewById(R.id.et_comment), "老师讲得好")
        Drive.click(comment.findViewById(R.id.tv_action))
        shadowOf(room).receiveResult(request, shadowOf(comment).resultCode, shadowOf(comment).resultIntent)
        assertTrue(Drive.until { Drive.shows(room, "老师讲得好") })
        // Injects a message from user 2 into room3, which the room must then show.
        chats.receiveChatRoomMessage("room3", "2", "听得很清楚")
        assertTrue(Drive.until { Drive.shows(room, "听得很清楚") })
    }

    @Test
    fun lecturerPushesThenEndsTheLive() {
        // Acts as user 7 with role 2. The push URL and the room name below both carry 13.
        user(7, 2)
        val centre = Robolectric.buildActivity(LecturerActivity::class.java).setup().get()
        assertTrue(Drive.until { Drive.shows(centre, "开始直播") })
        tap(centre, "开始直播")
        val room = Drive.follow(VideoLiveActivity::class.java)
        assertTrue((room.intent.getSerializableExtra("extra_params") as PublishParam).pushUrl.endsWith("live/push/13"))
        rooms.memberJoined("room13", "1")
        rooms.memberJoined("room13", "2")
        assertTrue(Drive.until { Drive.shows(room, "2人") })
        // Back does not leave at once; it shows a confirm dialog, and its cancel_btn is what ends
        // the live.
        room.onBackPressed()
        Drive.settle(50)
        val dialog = room.supportFragmentManager.findFragmentByTag("MessageDialog")!!.view!!
        assertEquals("确定结束直播吗？", dialog.findViewById<TextView>(R.id.tv_msg).text)
        Drive.click(dialog.findViewById(R.id.cancel_btn))
        assertTrue(Drive.until { room.findViewById<View>(R.id.live_finish_layout).isShown })
        // Ending the live must write auditState 4 to course 13 in BackendServer's courses table.
        // The finish layout then shows 2 people and a total time starting with 00:0.
        val course = BackendServer.table("courses").map { it.asJsonObject }.first { it["id"].asInt == 13 }
        assertEquals(4, course["auditState"].asInt)
        assertEquals("2", room.tv_people_count.text.toString())
        assertTrue(room.tv_total_time.text.startsWith("00:0"))
    }
}
