// Stand-in for the Hyphenate chat SDK's EMClient (com.hyphenate.chat): a sign-in stand-in that accepts
// every login and calls back on the main looper's next turn (as the SDK's own thread would, after the
// caller's screen is up), and the in-memory chat, group and chat-room managers. init starts
// a fresh client, as a new app process would.
package com.hyphenate.chat;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.hyphenate.EMCallBack;

public class EMClient {
    private static final EMClient INSTANCE = new EMClient();

    private final EMChatManager chatManager = new EMChatManager();
    private final EMGroupManager groupManager = new EMGroupManager();
    private final EMChatRoomManager chatroomManager = new EMChatRoomManager();
    private volatile String currentUser;

    public static EMClient getInstance() {
        return INSTANCE;
    }

    public void init(Context context, EMOptions options) {
        currentUser = null;
        chatManager.clear(true);
        chatroomManager.clear();
    }

    public void login(String username, String password, EMCallBack callback) {
        currentUser = username;
        new Handler(Looper.getMainLooper()).post(callback::onSuccess);
    }

    public int logout(boolean unbindToken) {
        currentUser = null;
        chatManager.clear(false);
        return 0;
    }

    public boolean isLoggedInBefore() {
        return currentUser != null;
    }

    public String getCurrentUser() {
        return currentUser;
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    public EMGroupManager groupManager() {
        return groupManager;
    }

    public EMChatRoomManager chatroomManager() {
        return chatroomManager;
    }
}
