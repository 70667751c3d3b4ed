// Stand-in for the Hyphenate chat SDK's EMMessage (com.hyphenate.chat): one chat message (text, cmd or location),
// one-to-one or in a chat room.
package com.hyphenate.chat;

public class EMMessage {
    public enum Type { TXT, CMD, LOCATION }

    public enum ChatType { Chat, GroupChat, ChatRoom }

    public enum Direct { SEND, RECEIVE }

    private final Type type;
    private final Direct direct;
    private final long msgTime = System.currentTimeMillis();
    private String from;
    private final String to;
    private final EMMessageBody body;
    private ChatType chatType = ChatType.Chat;

    EMMessage(Type type, Direct direct, String from, String to, EMMessageBody body) {
        this.type = type;
        this.direct = direct;
        this.from = from;
        this.to = to;
        this.body = body;
    }

    /** A text message from the logged-in user to {@code username} (or to a room, after setChatType). */
    public static EMMessage createTxtSendMessage(String content, String username) {
        return new EMMessage(Type.TXT, Direct.SEND, EMClient.getInstance().getCurrentUser(), username,
                new EMTextMessageBody(content));
    }

    /** A place (as picked on the map) from the logged-in user to {@code username}. */
    public static EMMessage createLocationSendMessage(double latitude, double longitude, String locationAddress,
            String username) {
        return new EMMessage(Type.LOCATION, Direct.SEND, EMClient.getInstance().getCurrentUser(), username,
                new EMLocationMessageBody(locationAddress, latitude, longitude));
    }

    public Type getType() {
        return type;
    }

    public Direct direct() {
        return direct;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public EMMessageBody getBody() {
        return body;
    }

    public ChatType getChatType() {
        return chatType;
    }

    public void setChatType(ChatType chatType) {
        this.chatType = chatType;
    }

    /** The conversation the message belongs to: the room for room messages, else the other user. */
    public String conversationId() {
        if (chatType != ChatType.Chat) {
            return to;
        }
        return direct == Direct.SEND ? to : from;
    }

    @Override
    public String toString() {
        return "msg{from:" + from + ", to:" + to + " body:" + body + "}";
    }
}
