/*
 * Hosts the app's four bottom tabs and starts chat and update checks. onCreate builds the tabs
 * from three parallel arrays, logs into chat, registers msgListener with the chat client and
 * schedules a delayed update check. onDestroy removes that listener. Command messages from the
 * chat client become system notifications through receivingNotification. The back key uses a
 * two-press exit guarded by appExit and handler.
 */
package com.zalnetra.hxlsdx.ui

import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v7.app.NotificationCompat
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import cn.sinata.xldutils_kotlin.activity.TitleActivity
import cn.sinata.xldutils_kotlin.utils.gone
import com.zalnetra.hxlsdx.R
import com.zalnetra.hxlsdx.custom.FragmentTabHost
import com.zalnetra.hxlsdx.ui.home.fragment.HomeFragment
import com.zalnetra.hxlsdx.ui.message.fragment.MessageFragment
import com.zalnetra.hxlsdx.ui.mine.fragment.MineFragment
import com.zalnetra.hxlsdx.ui.pycircle.fragment.PyCircleFragment
import com.zalnetra.hxlsdx.utils.HuaxiUtils
import com.hyphenate.EMMessageListener
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMMessage
import com.qihoo.appstore.common.updatesdk.lib.UpdateHelper
import org.jetbrains.anko.toast

class MainActivity : TitleActivity() {
    /**
     * The first back press sets this, and handler clears it two seconds later. A second press
     * while it is true finishes the activity.
     */
    private var appExit = false
    private val handler = @SuppressLint("HandlerLeak")
    /**
     * Acts only on what == 0, which is the delayed reset that onKeyDown posts.
     */
    object : Handler() {
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            if (msg?.what == 0) {
                appExit = false
            }
        }
    }
    private lateinit var mTabHost: FragmentTabHost
    private lateinit var inflater: LayoutInflater
    /**
     * fragmentArray, mTextviewArray and mImageViewArray are parallel: index i in each describes
     * the same tab. All three must keep the same length and order.
     */
    private lateinit var fragmentArray: Array<Class<*>>
    private lateinit var mTextviewArray : Array<String>
    private lateinit var mImageViewArray: IntArray

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        mTabHost = findViewById(android.R.id.tabhost) as FragmentTabHost
        inflater=LayoutInflater.from(this)
        gone(this,titleBar)

        //底部菜单
        mImageViewArray = intArrayOf(
                R.drawable.selector_tab_home,
                R.drawable.selector_tab_py_circle,
                R.drawable.selector_tab_message,
                R.drawable.selector_tab_mine)
        fragmentArray = arrayOf(HomeFragment::class.java,
                PyCircleFragment::class.java,
                MessageFragment::class.java,
                MineFragment::class.java)
        mTextviewArray = arrayOf("首页", "朋友圈", "消息", "我的")

        mTabHost.setup(this, supportFragmentManager, R.id.realtabcontent)
        // Loops over fragmentArray's indices and reads the other two arrays at the same index.
        // Each label also serves as the tab spec tag, so labels must be distinct.
        for (i in fragmentArray.indices){
            mTabHost.addTab(mTabHost.newTabSpec(mTextviewArray[i]).setIndicator(getTabItemView(i)), fragmentArray[i] ,null)
        }

        // Removes the divider drawn between tab indicators.
        mTabHost.tabWidget.dividerDrawable =null

        HuaxiUtils.loginChat()

        //监听环信信息
        EMClient.getInstance().chatManager().addMessageListener(msgListener)

        // The update request itself is deferred by 10 seconds inside checkUpdateSilent.
        checkUpdateSilent()
    }

    /**
     * Builds one tab indicator from the selector drawable and the label at index. Inflating with a
     * null parent and attachToRoot false returns the bare item view that setIndicator needs.
     */
    private fun getTabItemView(index: Int): View {
        val view = layoutInflater.inflate(R.layout.tab_item_view, null,false)
        val imageView = view.findViewById(R.id.imageview) as ImageView
        imageView.setImageResource(mImageViewArray[index])

        val textView = view.findViewById(R.id.textview) as TextView
        textView.text = mTextviewArray[index]

        return view
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The back key is always consumed by returning true. Other keys fall through to the
        // default handling.
        return if( KeyEvent.KEYCODE_BACK == keyCode ){
            if( appExit ){
                finish()
            }else{
                appExit = true
                toast("再按一次退出程序")
                // Example: a press at 0 s sets appExit. Another press at 1.5 s finishes the
                // activity. A press at 2.5 s comes after the reset, so it only shows the toast
                // again.
                handler.sendEmptyMessageDelayed(0 , 2000)
            }
            true
        }else{
            super.onKeyDown(keyCode, event)
        }
    }

    //获取版本信息
    private fun checkUpdateSilent() {
        // The app's package name is what autoUpdate receives as its first argument.
        val url = "com.zalnetra.hxlsdx"
        if (!TextUtils.isEmpty(url)) {
            //设置市场屏幕主题色,建议和app主题色相同
            UpdateHelper.getInstance().init(
                    applicationContext, Color.parseColor("#007a37"))
            UpdateHelper.getInstance().setDebugMode(true)
            //延时联网请求
            val delayTime: Long = 10000
            // Asks the update helper to check after delayTime, which is 10 000 ms.
            UpdateHelper.getInstance().autoUpdate(url, false, delayTime)
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // Pairs with addMessageListener in onCreate. msgListener holds a reference to this
        // activity, so without removal the chat manager keeps it and can still post notifications
        // after destruction.
        EMClient.getInstance().chatManager().removeMessageListener(msgListener)
    }

    // 环信监听信息
    private val msgListener = object : EMMessageListener{
        // Ordinary chat messages are only logged.
        override fun onMessageReceived(messages: MutableList<EMMessage>) {
            Log.e("收到消息","onMessageReceived: ${messages.toString()}")
        }

        override fun onCmdMessageReceived(messages: MutableList<EMMessage>) {
            Log.e("收到透传消息","onMessageReceived: ${messages.toString()}")
            // Each command message becomes one notification. The cmd:" prefix and every double
            // quote are removed from the body text, so cmd:"hello" becomes hello.
            messages.forEach {
                // 收到消息
                receivingNotification(this@MainActivity,content = it.body.toString().replace("cmd:\"","").replace("\"",""))
            }
        }

        // Read, delivery and change events are ignored.
        override fun onMessageRead(messages: MutableList<EMMessage>) {

        }

        override fun onMessageDelivered(message: MutableList<EMMessage>) {

        }

        override fun onMessageChanged(message: EMMessage, change: Any) {

        }
    }

    // 收到消息
    private fun receivingNotification(context: Context,from: String="示例应用",content: String) {
        // Every call uses notification ID 1, so each new notification replaces the previous one.
        // In a batch of command messages, only the last one stays visible.
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val builder =NotificationCompat.Builder(context)
        builder.setContentText(content)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(from)
        // Adds the default sound. The title is from, which falls back to the default name when the
        // caller omits it.
        builder.setDefaults(Notification.DEFAULT_SOUND)
        val notification = builder.build()
        manager.notify(1, notification)
    }

}
