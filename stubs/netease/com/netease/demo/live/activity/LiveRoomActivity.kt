// Stand-in for the live demo module's LiveRoomActivity (com.netease.demo.live.activity): the live room.
// An audience member (extra is_audience true) watches the stream extra_url on the player stand-in; the
// lecturer pushes to the PublishParam (extra_params) pushUrl with the camera stand-in showing its preview.
// Both join the chat room chatroomId of the chat SDK: ChatRoomInfoFragment shows the lecturer and the
// members at the top, ChatRoomMessageFragment (hxChatRoomFragment) the messages; the input button calls
// startInputActivity(). The lecturer's close button (or back) asks showConfirmDialog; normalFinishLive()
// stops the push and calls endLive(); initEndViewData shows the end view (teacherImg, tv_finish_operate,
// tv_finish_tip, tv_people_count, tv_total_time), whose back button closes the room. The open members
// show no UI of their own: the app's subclass does.
package com.netease.demo.live.activity

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.facebook.drawee.view.SimpleDraweeView
import com.hyphenate.EMValueCallBack
import com.hyphenate.chat.EMChatRoom
import com.hyphenate.chat.EMClient
import com.netease.demo.live.R
import com.netease.demo.live.fragment.ChatRoomInfoFragment
import com.netease.demo.live.fragment.ChatRoomMessageFragment
import com.netease.demo.live.liveStreaming.PublishParam
import com.netease.demo.live.liveplayer.NEVideoView
import com.netease.demo.live.liveplayer.PlayerContract
import com.netease.demo.live.liveplayer.VideoPlayerController

open class LiveRoomActivity : AppCompatActivity(), PlayerContract.PlayerUi {
    // The getter's JVM name matches the framework's hidden ContextWrapper.getUserId() that android-all
    // exposes; it returns the framework's value (user 0) here.
    open val userId: Int
        @Suppress("ACCIDENTAL_OVERRIDE")
        get() = 0

    /** The audience count, set by ChatRoomInfoFragment on the lecturer's side. */
    @JvmField
    var peopleNum: Int = 0

    var hxChatRoomFragment: ChatRoomMessageFragment? = null

    lateinit var videoView: NEVideoView
    lateinit var teacherImg: SimpleDraweeView
    lateinit var tv_finish_operate: TextView
    lateinit var tv_finish_tip: TextView
    lateinit var tv_people_count: TextView
    lateinit var tv_total_time: TextView
    private lateinit var loadingView: View
    private lateinit var finishLayout: View

    protected var isAudience = true
    protected var roomId: String? = null
    protected var isLive = false
    protected var isSoftDecode = false
    protected var url: String? = null
    protected var chatroomId: String? = null
    protected var publishParam: PublishParam? = null

    private var player: VideoPlayerController? = null
    private var joined = false
    private var finished = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.live_room_activity)
        isAudience = intent.getBooleanExtra("is_audience", true)
        roomId = intent.getStringExtra("ROOM_ID")
        isLive = intent.getBooleanExtra("is_live", false)
        isSoftDecode = intent.getBooleanExtra("is_soft_decode", false)
        url = intent.getStringExtra("extra_url")
        chatroomId = intent.getStringExtra("chatroomId")
        publishParam = intent.getSerializableExtra("extra_params") as PublishParam?

        videoView = findViewById(R.id.video_view)
        loadingView = findViewById(R.id.buffering_prompt)
        finishLayout = findViewById(R.id.live_finish_layout)
        teacherImg = finishLayout.findViewById(R.id.teacherImg)
        tv_finish_operate = finishLayout.findViewById(R.id.tv_finish_operate)
        tv_finish_tip = finishLayout.findViewById(R.id.tv_finish_tip)
        tv_people_count = finishLayout.findViewById(R.id.tv_people_count)
        tv_total_time = finishLayout.findViewById(R.id.tv_total_time)
        findViewById<View>(R.id.iv_live_close).setOnClickListener { close() }
        findViewById<View>(R.id.tv_live_input).setOnClickListener { startInputActivity() }
        findViewById<View>(R.id.btn_finish_back).setOnClickListener { finish() }

        if (isAudience) {
            player = VideoPlayerController(this, this, videoView, null, url, 1, isLive, !isSoftDecode)
            player?.initVideo()
        } else {
            videoView.startPreview(publishParam?.pushUrl)
        }
        if (!EMClient.getInstance().isLoggedInBefore) {
            login()
        }
        joinChatRoom()
    }

    private fun joinChatRoom() {
        EMClient.getInstance().chatroomManager().joinChatRoom(chatroomId, object : EMValueCallBack<EMChatRoom> {
            override fun onSuccess(value: EMChatRoom?) {
                runOnUiThread {
                    joined = true
                    val messages = ChatRoomMessageFragment.getInstance(chatroomId)
                    hxChatRoomFragment = messages
                    supportFragmentManager.beginTransaction()
                            .replace(R.id.chat_room_info_container, ChatRoomInfoFragment.getInstance(isAudience, chatroomId))
                            .replace(R.id.chat_room_message_container, messages)
                            .commitAllowingStateLoss()
                }
            }

            override fun onError(error: Int, errorMsg: String?) {
                runOnUiThread { Toast.makeText(this@LiveRoomActivity, "加入聊天室失败", Toast.LENGTH_SHORT).show() }
            }
        })
    }

    private fun close() {
        if (isAudience || finished) {
            finish()
        } else {
            showConfirmDialog("确定结束直播吗？", "取消")
        }
    }

    override fun onBackPressed() {
        close()
    }

    /** Opens the comment input; the subclass does. */
    open fun startInputActivity() {
    }

    /** Asks whether to end the live; the subclass shows the dialog. */
    open fun showConfirmDialog(tip: String?, cancelTxt: String?) {
    }

    /** Signs in to the chat; the subclass does. */
    open fun login() {
    }

    /** Ends the live the lecturer chose to end (once). */
    fun normalFinishLive() {
        if (finished) return
        finished = true
        endLive()
    }

    /** Stops the push (or the playback). */
    open fun endLive() {
        videoView.stopPreview()
        player?.onActivityDestroy()
    }

    /** Shows the end view; the subclass fills it. */
    open fun initEndViewData(liveTime: Long) {
        finishLayout.visibility = View.VISIBLE
    }

    override fun onResume() {
        super.onResume()
        player?.onActivityResume()
    }

    override fun onPause() {
        super.onPause()
        player?.onActivityPause()
    }

    override fun onDestroy() {
        player?.onActivityDestroy()
        if (joined) {
            EMClient.getInstance().chatroomManager().leaveChatRoom(chatroomId)
        }
        super.onDestroy()
    }

    override fun onBufferingUpdate() {
    }

    override fun onSeekComplete() {
    }

    override fun onCompletion(): Boolean {
        Toast.makeText(this, "直播已结束", Toast.LENGTH_SHORT).show()
        return true
    }

    override fun onError(errorInfo: String?): Boolean {
        Toast.makeText(this, errorInfo ?: "", Toast.LENGTH_SHORT).show()
        return true
    }

    override fun setFileName(name: String?) {
    }

    override fun showLoading(show: Boolean) {
        loadingView.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun showAudioAnimate(show: Boolean) {
    }
}
