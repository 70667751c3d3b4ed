// Stand-in for the Hyphenate chat SDK's chat-room manager (com.hyphenate.chat): rooms kept in memory with
// their owner and members; joins and exits are reported to the change listeners on the calling thread.
// createChatRoom, memberJoined and memberExited let a test (or the start run) play the server and other users.
package com.hyphenate.chat;

import com.hyphenate.EMChatRoomChangeListener;
import com.hyphenate.EMValueCallBack;
import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatRoomManager {
    /** Error code of a room that does not exist. */
    public static final int CHATROOM_INVALID_ID = 701;

    private final Map<String, Room> rooms = new HashMap<>();
    private final List<EMChatRoomChangeListener> listeners = new CopyOnWriteArrayList<>();

    private static class Room {
        final String owner;
        final List<String> members = new ArrayList<>();

        Room(String owner) {
            this.owner = owner;
            members.add(owner);
        }
    }

    public void addChatRoomChangeListener(EMChatRoomChangeListener listener) {
        listeners.add(listener);
    }

    public void removeChatRoomChangeListener(EMChatRoomChangeListener listener) {
        listeners.remove(listener);
    }

    public synchronized EMChatRoom fetchChatRoomFromServer(String roomId, boolean fetchMembers) throws HyphenateException {
        Room room = rooms.get(roomId);
        if (room == null) {
            throw new HyphenateException(CHATROOM_INVALID_ID, "chat room " + roomId + " does not exist");
        }
        return new EMChatRoom(roomId, room.owner, fetchMembers ? room.members : new ArrayList<String>());
    }

    /** The logged-in user joins; a room not known yet is opened with the user as its owner. */
    public void joinChatRoom(String roomId, EMValueCallBack<EMChatRoom> callback) {
        String user = EMClient.getInstance().getCurrentUser();
        if (user == null) {
            if (callback != null) {
                callback.onError(201, "not logged in");
            }
            return;
        }
        synchronized (this) {
            if (!rooms.containsKey(roomId)) {
                rooms.put(roomId, new Room(user));
            }
        }
        memberJoined(roomId, user);
        if (callback != null) {
            try {
                callback.onSuccess(fetchChatRoomFromServer(roomId, true));
            } catch (HyphenateException e) {
                callback.onError(e.getErrorCode(), e.getDescription());
            }
        }
    }

    public void leaveChatRoom(String roomId) {
        memberExited(roomId, EMClient.getInstance().getCurrentUser());
    }

    /** Opens a room owned by {@code owner} (as the app's server does for a live course). */
    public synchronized EMChatRoom createChatRoom(String roomId, String owner) {
        Room room = new Room(owner);
        rooms.put(roomId, room);
        return new EMChatRoom(roomId, owner, room.members);
    }

    /** {@code username} joins the room; listeners hear onMemberJoined. */
    public void memberJoined(String roomId, String username) {
        synchronized (this) {
            Room room = rooms.get(roomId);
            if (room == null || room.members.contains(username)) {
                return;
            }
            room.members.add(username);
        }
        for (EMChatRoomChangeListener listener : listeners) {
            listener.onMemberJoined(roomId, username);
        }
    }

    /** {@code username} leaves the room; listeners hear onMemberExited. */
    public void memberExited(String roomId, String username) {
        synchronized (this) {
            Room room = rooms.get(roomId);
            if (room == null || !room.members.remove(username)) {
                return;
            }
        }
        for (EMChatRoomChangeListener listener : listeners) {
            listener.onMemberExited(roomId, roomId, username);
        }
    }

    synchronized void clear() {
        rooms.clear();
        listeners.clear();
    }
}
