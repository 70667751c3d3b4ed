/*
 * Lists the one-to-one chat conversations held by the chat manager, newest last message first.
 * pullDownRefresh rebuilds mData from the chat manager each time and tells the adapter; it runs on
 * first view, on each later show, on pull-down, and when the message listener hears of received or
 * delivered messages. The listener is added on first visibility and removed in onDestroy.
 */
package com.zalnetra.hxlsdx.ui.message.fragment

import android.support.v7.widget.RecyclerView
import android.view.View
import cn.sinata.xldutils_kotlin.adapter.BaseRecyclerAdapter
import cn.sinata.xldutils_kotlin.adapter.HFRecyclerAdapter
import cn.sinata.xldutils_kotlin.adapter.util.ViewHolder
import cn.sinata.xldutils_kotlin.fragment.RecyclerFragment
import cn.sinata.xldutils_kotlin.utils.toShortTime
import cn.sinata.xldutils_kotlin.view.SwipeRefreshRecyclerLayout
import com.facebook.drawee.view.SimpleDraweeView
import com.hyphenate.EMMessageListener
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMConversation
import com.hyphenate.chat.EMMessage
import com.hyphenate.chat.EMTextMessageBody
import com.hyphenate.easeui.utils.EaseUserUtils
import com.zalnetra.hxlsdx.R
import com.zalnetra.hxlsdx.ui.chat.ChatActivity
import org.jetbrains.anko.support.v4.startActivity

/**
 * Function:聊天 (one-to-one conversations, newest first; a tap opens the chat with that user)
 */
class ChatConversationFragment : RecyclerFragment() {

    private val mData = ArrayList<EMConversation>()
    /**
     * Each row shows the other user's name and avatar via EaseUserUtils, the last message's text
     * (or the body's string form when it is not text), and its time.
     */
    private val adapter = object : HFRecyclerAdapter<EMConversation>(mData, R.layout.item_conversation) {
        override fun onBind(holder: ViewHolder, position: Int, data: EMConversation) {
            val last = data.lastMessage
            EaseUserUtils.setUserInfo(data.conversationId(), holder.bind(R.id.tv_name), holder.bind<SimpleDraweeView>(R.id.iv_avatar))
            holder.setText(R.id.tv_content, (last.body as? EMTextMessageBody)?.message ?: last.body.toString())
            holder.setText(R.id.tv_time, last.msgTime.toShortTime())
        }
    }

    private val msgListener = object : EMMessageListener {
        override fun onMessageReceived(messages: MutableList<EMMessage>) = refreshLater()
        override fun onMessageDelivered(message: MutableList<EMMessage>) = refreshLater()
    }

    override fun getMode() = SwipeRefreshRecyclerLayout.Mode.Top

    override fun setAdapter(): RecyclerView.Adapter<*> {
        adapter.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
            override fun onItemClick(view: View?, position: Int) {
                // Passes the conversation id as userId, with chatType 1.
                startActivity<ChatActivity>("userId" to mData[position].conversationId(), "chatType" to 1)
            }
        })
        return adapter
    }

    override fun onFirstVisibleToUser() {
        addEmptyView("暂无聊天")
        // Added once, here, and removed only in onDestroy.
        EMClient.getInstance().chatManager().addMessageListener(msgListener)
        pullDownRefresh()
    }

    override fun onVisibleToUser() {
        super.onVisibleToUser()
        pullDownRefresh()
    }

    override fun pullDownRefresh() {
        super.pullDownRefresh()
        mData.clear()
        EMClient.getInstance().chatManager().allConversations.values
                .filterTo(mData) { it.lastMessage?.chatType == EMMessage.ChatType.Chat }
        mData.sortByDescending { it.lastMessage.msgTime }
        adapter.notifyDataSetChanged()
        setRefreshing(false)
    }

    private fun refreshLater() {
        // Moves listener callbacks onto the UI thread and skips them once the fragment no longer
        // has a view.
        activity?.runOnUiThread { if (view != null) pullDownRefresh() }
    }

    override fun onDestroy() {
        EMClient.getInstance().chatManager().removeMessageListener(msgListener)
        super.onDestroy()
    }
}
