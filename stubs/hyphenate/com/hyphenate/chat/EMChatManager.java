// Stand-in for the Hyphenate chat SDK's chat manager (com.hyphenate.chat): conversations kept in memory;
// sent messages are stored and reported delivered, received ones stored and handed to the listeners on the
// calling thread. receive*Message let a test (or the start run) make a message arrive from another user.
package com.hyphenate.chat;

import com.hyphenate.EMMessageListener;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {
    private final Map<String, EMConversation> conversations = new LinkedHashMap<>();
    private final List<EMMessageListener> listeners = new CopyOnWriteArrayList<>();

    public void addMessageListener(EMMessageListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeMessageListener(EMMessageListener listener) {
        listeners.remove(listener);
    }

    /** Conversations live in memory only, so there is nothing to load. */
    public void loadAllConversations() {
    }

    public synchronized Map<String, EMConversation> getAllConversations() {
        return new LinkedHashMap<>(conversations);
    }

    /** The conversation with a user or room, or null when nothing was exchanged yet. */
    public synchronized EMConversation getConversation(String id) {
        return conversations.get(id);
    }

    public void sendMessage(EMMessage message) {
        if (message.getFrom() == null) {
            message.setFrom(EMClient.getInstance().getCurrentUser());
        }
        conversation(message.conversationId()).appendMessage(message);
        List<EMMessage> list = Collections.singletonList(message);
        for (EMMessageListener listener : listeners) {
            listener.onMessageDelivered(list);
        }
    }

    /** A text message from user {@code from} arrives in the one-to-one conversation with that user. */
    public EMMessage receiveTextMessage(String from, String text) {
        EMMessage message = new EMMessage(EMMessage.Type.TXT, EMMessage.Direct.RECEIVE, from,
                EMClient.getInstance().getCurrentUser(), new EMTextMessageBody(text));
        receive(message);
        return message;
    }

    /** A text message from member {@code from} arrives in chat room {@code roomId}. */
    public EMMessage receiveChatRoomMessage(String roomId, String from, String text) {
        EMMessage message = new EMMessage(EMMessage.Type.TXT, EMMessage.Direct.RECEIVE, from, roomId,
                new EMTextMessageBody(text));
        message.setChatType(EMMessage.ChatType.ChatRoom);
        receive(message);
        return message;
    }

    /** A command message with {@code action} arrives from user {@code from} (not kept in a conversation). */
    public EMMessage receiveCmdMessage(String from, String action) {
        EMMessage message = new EMMessage(EMMessage.Type.CMD, EMMessage.Direct.RECEIVE, from,
                EMClient.getInstance().getCurrentUser(), new EMCmdMessageBody(action));
        List<EMMessage> list = Collections.singletonList(message);
        for (EMMessageListener listener : listeners) {
            listener.onCmdMessageReceived(list);
        }
        return message;
    }

    private void receive(EMMessage message) {
        conversation(message.conversationId()).appendMessage(message);
        List<EMMessage> list = Collections.singletonList(message);
        for (EMMessageListener listener : listeners) {
            listener.onMessageReceived(list);
        }
    }

    private synchronized EMConversation conversation(String id) {
        EMConversation conversation = conversations.get(id);
        if (conversation == null) {
            conversation = new EMConversation(id);
            conversations.put(id, conversation);
        }
        return conversation;
    }

    synchronized void clear(boolean listenersToo) {
        conversations.clear();
        if (listenersToo) {
            listeners.clear();
        }
    }
}
