// Stand-in for the live demo module's chat-room message fragment (com.netease.demo.live.fragment): the
// live room's message list, an HxChatRoomAdapter over the text messages of one chat room of the chat
// SDK; messages other members send arrive through the chat manager's listener, and sendMessage sends
// one as the signed-in user and adds it to the list.
package com.netease.demo.live.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.netease.demo.live.R;
import com.netease.demo.live.base.BaseFragment;
import com.netease.demo.live.fragment.adapter.HxChatRoomAdapter;

import java.util.ArrayList;
import java.util.List;

public class ChatRoomMessageFragment extends BaseFragment implements EMMessageListener {
    private final List<EMMessage> messages = new ArrayList<>();
    private RecyclerView recyclerView;
    private HxChatRoomAdapter adapter;
    private String chatroomId;

    public static ChatRoomMessageFragment getInstance(String chatroomId) {
        ChatRoomMessageFragment fragment = new ChatRoomMessageFragment();
        Bundle bundle = new Bundle();
        bundle.putString("chatroomId", chatroomId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        chatroomId = getArguments().getString("chatroomId");
        recyclerView = new RecyclerView(inflater.getContext());
        LinearLayoutManager layoutManager = new LinearLayoutManager(inflater.getContext());
        layoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new HxChatRoomAdapter(recyclerView, R.layout.item_chat_room_message, messages);
        recyclerView.setAdapter(adapter);
        EMClient.getInstance().chatManager().addMessageListener(this);
        return recyclerView;
    }

    @Override
    public void onDestroyView() {
        EMClient.getInstance().chatManager().removeMessageListener(this);
        super.onDestroyView();
    }

    /** Sends {@code content} to the room as the signed-in user and shows it in the list. */
    public void sendMessage(String content) {
        if (content == null || chatroomId == null) {
            return;
        }
        EMMessage message = EMMessage.createTxtSendMessage(content, chatroomId);
        message.setChatType(EMMessage.ChatType.ChatRoom);
        EMClient.getInstance().chatManager().sendMessage(message);
        add(message);
    }

    private void add(EMMessage message) {
        messages.add(message);
        adapter.notifyDataSetChanged();
        recyclerView.scrollToPosition(messages.size() - 1);
    }

    @Override
    public void onMessageReceived(final List<EMMessage> list) {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (EMMessage message : list) {
                    if (message.getChatType() == EMMessage.ChatType.ChatRoom && message.getType() == EMMessage.Type.TXT
                            && chatroomId.equals(message.getTo()) && adapter != null) {
                        add(message);
                    }
                }
            }
        });
    }
}
