// Stand-in for the EaseUI kit's EaseChatFragment (com.hyphenate.easeui.ui): a one-to-one chat screen for the
// arguments "chatType" and "userId": a title bar (back, the other user's name through the profile provider,
// a right icon whose listener the host sets), the conversation's messages, and an input with a send button
// that sends through the chat manager. Messages received while it shows appear at once. The location entry
// opens EaseMapActivity and sends the place picked there as a location message.
package com.hyphenate.easeui.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.R;
import com.hyphenate.easeui.utils.EaseSmileUtils;
import com.hyphenate.easeui.utils.EaseUserUtils;

import java.util.ArrayList;
import java.util.List;

public class EaseChatFragment extends Fragment {
    private static final int REQUEST_CODE_MAP = 1;
    protected int chatType;
    protected String toChatUsername;
    private View.OnClickListener rightLayoutClickListener;
    private View rightLayout;
    private ListView listView;
    private EditText input;
    private final List<EMMessage> messages = new ArrayList<>();
    private final MessageAdapter adapter = new MessageAdapter();

    private final EMMessageListener messageListener = new EMMessageListener() {
        @Override
        public void onMessageReceived(List<EMMessage> list) {
            // Refreshes on any received message; the kit's fragment refreshes only for messages in
            // this conversation and notifies about others.
            refreshOnUiThread();
        }

        @Override
        public void onMessageDelivered(List<EMMessage> list) {
            refreshOnUiThread();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ease_fragment_chat, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        chatType = args != null ? args.getInt("chatType", 1) : 1;
        toChatUsername = args != null ? args.getString("userId") : null;

        EaseUserUtils.setUserInfo(toChatUsername, (TextView) view.findViewById(R.id.ease_title), null);
        view.findViewById(R.id.ease_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        rightLayout = view.findViewById(R.id.ease_title_right);
        rightLayout.setOnClickListener(rightLayoutClickListener);

        listView = (ListView) view.findViewById(R.id.ease_message_list);
        listView.setAdapter(adapter);
        input = (EditText) view.findViewById(R.id.ease_input);
        view.findViewById(R.id.ease_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = input.getText().toString();
                if (text.trim().length() > 0) {
                    input.setText("");
                    sendTextMessage(text);
                }
            }
        });
        view.findViewById(R.id.ease_location).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(getActivity(), EaseMapActivity.class), REQUEST_CODE_MAP);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Sends even when the address is null, with 0 for a missing coordinate; the kit shows a
        // toast and sends nothing when the address is empty.
        if (requestCode == REQUEST_CODE_MAP && resultCode == Activity.RESULT_OK && data != null) {
            EMClient.getInstance().chatManager().sendMessage(EMMessage.createLocationSendMessage(
                    data.getDoubleExtra("latitude", 0), data.getDoubleExtra("longitude", 0),
                    data.getStringExtra("address"), toChatUsername));
            refresh();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        EMClient.getInstance().chatManager().addMessageListener(messageListener);
        refresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        EMClient.getInstance().chatManager().removeMessageListener(messageListener);
    }

    public void setRightLayoutClickListener(View.OnClickListener listener) {
        rightLayoutClickListener = listener;
        if (rightLayout != null) {
            rightLayout.setOnClickListener(listener);
        }
    }

    /**
     * The message is not given a chat type from chatType here; the kit's fragment marks group and
     * chat-room messages this way.
     */
    protected void sendTextMessage(String content) {
        EMClient.getInstance().chatManager().sendMessage(EMMessage.createTxtSendMessage(content, toChatUsername));
        refresh();
    }

    private void refreshOnUiThread() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refresh();
                }
            });
        }
    }

    private void refresh() {
        if (listView == null) {
            return;
        }
        // Can be null here, which leaves the list empty, and nothing is marked as read; the kit's
        // fragment creates the conversation when it opens and marks its messages as read.
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(toChatUsername);
        messages.clear();
        if (conversation != null) {
            messages.addAll(conversation.getAllMessages());
        }
        adapter.notifyDataSetChanged();
        listView.setSelection(messages.size() - 1);
    }

    private class MessageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public EMMessage getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(R.layout.ease_row_message, parent, false);
            EMMessage message = getItem(position);
            boolean sent = message.direct() == EMMessage.Direct.SEND;
            ((LinearLayout) row).setGravity(sent ? Gravity.END : Gravity.START);
            TextView content = (TextView) row.findViewById(R.id.ease_row_content);
            content.setBackgroundResource(sent ? R.drawable.ease_bubble_send : R.drawable.ease_bubble_receive);
            content.setTextColor(getResources().getColor(sent ? R.color.ease_text_send : R.color.ease_text_receive));
            content.setText(message.getBody() instanceof EMTextMessageBody
                    ? EaseSmileUtils.getSmiledText(parent.getContext(), ((EMTextMessageBody) message.getBody()).getMessage())
                    : String.valueOf(message.getBody()));
            return row;
        }
    }
}
