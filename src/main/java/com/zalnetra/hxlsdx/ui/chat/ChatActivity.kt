/*
 * Opens a chat screen for the user named by the "userId" extra. onCreate checks that id and makes
 * sure the chat client is logged in, logging in first when needed. It then calls skip, which asks
 * for runtime permissions and places an EaseChatFragment in the container. The fragment's
 * right-layout click opens the other user's home page for chatType 1, and onResume attaches that
 * listener again to a fragment that already exists. A KeyboardPatch on the container is enabled in
 * onCreate and disabled in onDestroy, which also clears the application's request map.
 */
package com.zalnetra.hxlsdx.ui.chat

import android.Manifest
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.Toast

import cn.sinata.xldutils_kotlin.activity.BaseActivity

import com.zalnetra.hxlsdx.R
import com.zalnetra.hxlsdx.base.HApplication
import com.zalnetra.hxlsdx.ui.pycircle.activity.UserHomeActivity
import com.zalnetra.hxlsdx.utils.HuaxiUtils
import com.zalnetra.hxlsdx.utils.KeyboardPatch
import com.hyphenate.chat.EMClient
import com.hyphenate.easeui.ui.EaseChatFragment
import com.tbruyelle.rxpermissions2.RxPermissions

import io.reactivex.functions.Consumer

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class ChatActivity : BaseActivity() {
    private val TAG = "ChatActivity"
    var fragment: EaseChatFragment? = null
    lateinit var keyboardPatch: KeyboardPatch

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat)
        val statusBar = findViewById<View>(R.id.statusBar)
        initStatusBar(statusBar)
        // This runs before the userId check, so keyboardPatch is set even when that check calls
        // finish(); onDestroy reads it, and reading an unset lateinit would throw.
        keyboardPatch = KeyboardPatch(this, findViewById<FrameLayout>(R.id.container))
        keyboardPatch.enable()

        val userId = intent.getStringExtra("userId")
        Log.e(TAG, "onCreate: $userId")
        // A null, empty or "0" id ends the screen with a toast before any login or permission
        // request.
        if (TextUtils.isEmpty(userId) || userId == "0") {
            Toast.makeText(this, " 聊天连接错误", Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        // A session from an earlier login goes straight to skip; otherwise loginChat must succeed
        // first, and a failure closes the activity.
        if (EMClient.getInstance().isLoggedInBefore) {
            skip()
        } else {
            HuaxiUtils.loginChat(object : OnLoginCallBack {
                override fun onCallBack(success: Boolean) {
                    // The callback's work is posted to the main thread, because skip changes
                    // fragments and both branches show toasts or finish the activity.
                    runOnUiThread {
                        if (success) {
                            skip()
                        } else {
                            Toast.makeText(
                                    this@ChatActivity,
                                    "聊天服务器登录失败!",
                                    Toast.LENGTH_SHORT
                            ).show()
                            finish()
                        }
                    }

                }
            })
        }
    }

    /**
     * RxPermissions emits one Boolean for the whole request, which is true only when all six
     * permissions are granted; any denial shows a toast and finishes.
     */
    fun skip() {
        RxPermissions(this)
                .request(
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.CAMERA,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                )
                .subscribe(Consumer {
                    if (it) {
                        fragment = EaseChatFragment()
                        //set arguments
                        fragment?.arguments = intent.extras
                        fragment?.setUserVisibleHint(true)
                        // A fragment made after onResume (a login that answers later) gets it here.
                        fragment?.setRightLayoutClickListener(rightLayoutClickListener)

                        // commitAllowingStateLoss lets the replace go through even when the
                        // permission result comes after the activity's state was saved, where
                        // commit would throw.
                        supportFragmentManager.beginTransaction()
                                .replace(com.netease.demo.live.R.id.container, fragment!!, "chat")
                                .commitAllowingStateLoss()
                    } else {
                        toast("缺少必要权限,请在设置中打开!")
                        finish()
                    }
                }, Consumer {
                    // Errors are only printed, and the activity then stays open without a chat
                    // fragment.
                    it.printStackTrace()
                })
    }

    /**
     * Reads the intent on each click; only chatType 1 opens UserHomeActivity, passing the id as an
     * Int, and a missing chatType (-1) does nothing.
     */
    private val rightLayoutClickListener = View.OnClickListener {
        val chatType = intent.getIntExtra("chatType", -1)
        val otherUserId = intent.getStringExtra("userId")
        if (chatType == 1) {
            startActivity<UserHomeActivity>(
                    "otherUserId" to otherUserId.toInt(), "isChatIn" to true)
        }
    }

    override fun onResume() {
        super.onResume()
        // This does nothing until skip has created the fragment.
        fragment?.setRightLayoutClickListener(rightLayoutClickListener)
    }

    override fun onDestroy() {
        super.onDestroy()
        HApplication.app.clearRequestMap()
        keyboardPatch.disable()
    }

    override fun onBackPressed() {
        //若此时有键盘，则先隐藏键盘
        hideKeyboard()
        super.onBackPressed()
    }

}
