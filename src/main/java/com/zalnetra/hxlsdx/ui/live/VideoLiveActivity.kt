/*
 * Ties a live-room screen to this app's server, stored user data and dialogs. Ending a live runs
 * the parent step first. It then reports the end to the server with the cached user id and the
 * course id from the launching intent, and fills the end screen with the returned live time.
 * Comments typed in CommentActivity come back through onActivityResult and go to the chat room
 * fragment. The confirm dialog ends the live from its cancel callback, and login also signs in the
 * chat account through the application object.
 */
package com.zalnetra.hxlsdx.ui.live

import android.app.Activity
import android.content.Intent

import cn.sinata.xldutils_kotlin.sysErr
import cn.sinata.xldutils_kotlin.data.ResultData
import cn.sinata.xldutils_kotlin.utils.SPUtils
import cn.sinata.xldutils_kotlin.utils.intervalHHMMSS

import com.google.gson.JsonObject
import com.zalnetra.hxlsdx.base.HApplication
import com.zalnetra.hxlsdx.dialog.CommentActivity
import com.zalnetra.hxlsdx.dialog.MessageDialog
import com.zalnetra.hxlsdx.net.HttpManager
import com.zalnetra.hxlsdx.utils.Const
import com.netease.demo.live.activity.LiveRoomActivity

import io.reactivex.subscribers.DisposableSubscriber

import org.jetbrains.anko.startActivityForResult

@Suppress("ACCIDENTAL_OVERRIDE")
class VideoLiveActivity : LiveRoomActivity() {
    /**
     * 结束直播
     */
    override fun endLive() {
        super.endLive()
        // If the extra is absent, courseID is 0, and that 0 is still sent to the server.
        val courseID = intent.getIntExtra("courseID", 0)
        HttpManager.endLive(userId, courseID)
                .subscribe(object : DisposableSubscriber<ResultData<JsonObject>>() {
                    override fun onNext(t: ResultData<JsonObject>?) {
                        // A missing response, data object or key gives null here, so the end
                        // screen then shows a time of 0.
                        val liveTime = t?.data?.get("liveTime")?.asLong
                        initEndViewData(liveTime?: 0)
                    }

                    override fun onError(t: Throwable?) {
                        // Errors are only logged, and the end view is not filled in that case.
                        sysErr(t?.message)
                    }

                    override fun onComplete() {
                    }
                })
    }

    /**
     * 跳转评论界面
     */
    override fun startInputActivity() {
        super.startInputActivity()
        // The request code lets onActivityResult tell this result apart from others.
        startActivityForResult<CommentActivity>(Const.RequestCode.ADD_COMMENT)
    }

    /**
     * 获取评论信息
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A comment screen closed without RESULT_OK, or with no intent, sends nothing to the chat.
        if (data != null && resultCode == Activity.RESULT_OK) {
            if (requestCode == Const.RequestCode.ADD_COMMENT) {
                val content = data.getStringExtra("content")
                // If the chat fragment is null, the comment is dropped without error.
                hxChatRoomFragment?.sendMessage(content)
            }
        }
    }

    /**
     * 显示结束界面
     */
    override fun initEndViewData(liveTime:Long) {
        super.initEndViewData(liveTime)
        // The head image and nickname come from stored preferences, not from the end-live
        // response.
        val headUrl = SPUtils.instance().getString(Const.User.HEAD_URL)
        teacherImg.setImageURI(headUrl)
        val nikeName = SPUtils.instance().getString(Const.User.NIKE_NAME)
        tv_finish_operate.text = nikeName
        val classifyName = intent.getStringExtra("classifyName")
        tv_finish_tip.text = classifyName
        tv_people_count.text = peopleNum.toString()
        // liveTime is treated as seconds and scaled to milliseconds before formatting, so 90
        // becomes 90000.
        tv_total_time.text = (1000 * liveTime).intervalHHMMSS()
    }

    /**
     * 点击直播相关操作后弹出对话框，是否结束直播
     */
    override fun showConfirmDialog(tip: String?, cancelTxt: String?) {
        super.showConfirmDialog(tip, cancelTxt)
        // Both texts are force-unwrapped, so a null tip or cancel text throws here.
        val dialog = MessageDialog(tip!!, cancelTxt!!, "确定")
        dialog.show(supportFragmentManager, "MessageDialog")
        dialog.setMessageDialogAction(object : MessageDialog.MessageDialogAction {
            override fun confirmOnClick() {
                dialog.dismiss()
            }

            // The cancel callback, not confirm, is the one that finishes the live before closing
            // the dialog.
            override fun cancelOnClick() {
                normalFinishLive()
                dialog.dismiss()
            }
        })
    }

    /**
     *  登录网易云信账号
     */
    override fun login() {
        super.login()
        HApplication.app.loginChat()
    }

    /**
     * Read from preferences once, on first access, and reused for every later endLive call.
     */
    override val userId: Int by lazy { SPUtils.instance().getInt(Const.User.USER_ID) }
}
