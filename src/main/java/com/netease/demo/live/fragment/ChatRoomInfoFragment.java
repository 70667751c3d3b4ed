/*
 * Shows a live room's host, audience head list and audience count, using one of two layouts
 * depending on whether the viewer is an audience member or the broadcaster. Arguments stored by
 * getInstance are read in onCreateView, then onViewCreated binds the views, starts a server fetch
 * of the chat room and registers a change listener. The fetch runs on a new thread and posts its
 * result to the UI thread, where it replaces memberList, which is the list MemberAdapter draws
 * from, and updates the count. Member joins and exits trigger the same fetch again, and the
 * listener is removed in onDestroy.
 */
package com.netease.demo.live.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.hyphenate.EMChatRoomChangeListener;
import com.hyphenate.chat.EMChatRoom;
import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.utils.EaseUserUtils;
import com.hyphenate.exceptions.HyphenateException;
import com.netease.demo.live.R;
import com.netease.demo.live.activity.LiveRoomActivity;
import com.netease.demo.live.base.BaseFragment;
import com.netease.demo.live.fragment.adapter.MemberAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 主播，观众，聊天室信息
 */
public class ChatRoomInfoFragment extends BaseFragment {

    /**
     * Bound only for the audience layout and left null for the broadcaster, so every use of
     * teacherImg and teacherName sits behind an isAudience check.
     */
    private SimpleDraweeView teacherImg;
    private TextView teacherName;
    private TextView tv_people_count;
    private RecyclerView rv_audience;

    private MemberAdapter adapter;

    /**
     * Defaults to true, but onCreateView overwrites it from the arguments, where a missing key
     * reads as false.
     */
    private boolean isAudience = true;
    /**
     * Shared with the adapter, which draws from this same list; it is cleared and refilled only on
     * the UI thread, each time followed by notifyDataSetChanged.
     */
    private List<String> memberList = new ArrayList<>();
    private String chatroomId;
    private EMChatRoomChangeListener chatRoomChangeListener;
    /**
     * Starts empty rather than null so that onMemberExited can call equals on it before the first
     * fetch has completed.
     */
    private String owner = "";

    /**
     * Stores both values in the argument bundle rather than in fields, so they survive fragment
     * recreation and are read back in onCreateView.
     */
    public static ChatRoomInfoFragment getInstance(boolean isAudience, String chatroomId) {
        ChatRoomInfoFragment chatRoomInfoFragment = new ChatRoomInfoFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isAudience", isAudience);
        bundle.putString("chatroomId", chatroomId);
        chatRoomInfoFragment.setArguments(bundle);
        return chatRoomInfoFragment;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (null != bundle) {
            isAudience = bundle.getBoolean("isAudience", false);
            chatroomId = bundle.getString("chatroomId");
        }
        // The two roles inflate different layouts, so initView must look up only the views that
        // exist in the chosen one.
        return inflater.inflate(isAudience ? R.layout.fragment_chatroom_info_audience
                : R.layout.fragment_chatroom_info_capture, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView also starts the first fetch, before the listener exists.
        initView();
        addChatRoomChangeListener();
    }

    private void initView() {
        if (isAudience) {
            teacherImg = (SimpleDraweeView) findViewById(R.id.teacherImg);
            teacherName = (TextView) findViewById(R.id.teacherName);
        }
        tv_people_count = (TextView) findViewById(R.id.tv_people_count);
        rv_audience = (RecyclerView) findViewById(R.id.rv_audience);
        // Horizontal list; the third argument turns on reverse layout for the audience only, so
        // there the heads are laid out from the opposite end.
        rv_audience.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, isAudience));

        adapter = new MemberAdapter(rv_audience, R.layout.item_member_head, memberList);
        rv_audience.setAdapter(adapter);
        getChatRoomInfo();
    }

    /**
     * 获取聊天室详细信息(owner, member)
     */
    public void getChatRoomInfo() {
        // Each call starts its own thread for the blocking server call, so overlapping join and
        // exit events can run several fetches whose results apply in the order they finish.
        new Thread(new Runnable() {
            @Override
            public void run() {
                //从服务器获取聊天室详情
                try {
                    final EMChatRoom emChatRoom = EMClient.getInstance().chatroomManager()
                            .fetchChatRoomFromServer(chatroomId, true);
                    // The fragment may already be detached when the fetch returns; without an
                    // activity the result is dropped. The activity is read once, as the fragment
                    // may detach meanwhile.
                    final Activity activity = getActivity();
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (emChatRoom != null) {
                                    owner = emChatRoom.getOwner();
                                    // Only the broadcaster side writes the count into
                                    // LiveRoomActivity.peopleNum; the cast relies on that activity
                                    // hosting this fragment.
                                    if (!isAudience) {
                                        ((LiveRoomActivity) activity).peopleNum = emChatRoom.getMemberCount() - 1;
                                    }

                                    List<String> members = emChatRoom.getMemberList();
                                    memberList.clear();
                                    if (isAudience) {
                                        EaseUserUtils.getUser(emChatRoom.getOwner(), teacherName, teacherImg);
                                    }
                                    // Shows the member count minus one; for example, a count of 5
                                    // displays 5 - 1 = 4 as "4人". Locale.CHINA fixes the digit
                                    // formatting.
                                    tv_people_count.setText(String.format(Locale.CHINA, "%d人", emChatRoom.getMemberCount() - 1));
                                    // A null or empty member list leaves memberList empty after
                                    // the clear above, so the row of heads is emptied.
                                    if (members != null && members.size() > 0) {
                                        memberList.addAll(members);
                                    }
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        });
                    }
                } catch (HyphenateException e) {
                    // The failure toast is posted to the UI thread, and only while the fragment is
                    // still attached.
                    e.printStackTrace();
                    final Activity activity = getActivity();
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showToast("获取聊天室成员失败！");
                            }
                        });
                    }
                }
            }
        }).start();
    }

    private void addChatRoomChangeListener() {
        chatRoomChangeListener = new EMChatRoomChangeListener() {
            @Override
            public void onChatRoomDestroyed(String roomId, String roomName) {

            }

            @Override
            public void onMemberJoined(String roomId, String participant) {
                getChatRoomInfo();
            }

            @Override
            public void onMemberExited(String roomId, String roomName, String participant) {
                // Refreshes only while the fragment is attached, and skips the refresh when the
                // leaving user is the stored owner.
                if (null != getActivity()) {
                    if (!owner.equals(participant)) {
                        getChatRoomInfo();
                    }
                }
            }

            @Override
            public void onRemovedFromChatRoom(String roomId, String roomName, String participant) {

            }

            @Override
            public void onMuteListAdded(String chatRoomId, List<String> mutes, long muteExpire) {

            }

            @Override
            public void onMuteListRemoved(String chatRoomId, List<String> mutes) {

            }

            @Override
            public void onAdminAdded(String chatRoomId, String admin) {

            }

            @Override
            public void onAdminRemoved(String chatRoomId, String admin) {

            }

            @Override
            public void onOwnerChanged(String chatRoomId, String newOwner, String oldOwner) {

            }
        };
        // The listener is registered with the SDK-wide chat room manager, and no callback compares
        // roomId with chatroomId, so joins and exits reported for any room trigger a refetch of
        // this one.
        EMClient.getInstance().chatroomManager().addChatRoomChangeListener(chatRoomChangeListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers a fragment destroyed before onViewCreated ran, when no listener
        // was ever registered.
        if (chatRoomChangeListener != null) {
            EMClient.getInstance().chatroomManager().removeChatRoomChangeListener(chatRoomChangeListener);
        }

    }
}
