// Stand-in for the EaseUI kit's EaseUI controller (com.hyphenate.easeui.controller): starts the chat client
// and holds the app's user-profile provider, which EaseUserUtils asks for names and avatars.
package com.hyphenate.easeui.controller;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMOptions;
import com.hyphenate.easeui.domain.EaseUser;

public class EaseUI {
    private static final EaseUI INSTANCE = new EaseUI();

    private EaseUserProfileProvider userProvider;

    /** Gives the user (nickname, avatar) for a chat id, and may fill the given views itself. */
    public interface EaseUserProfileProvider {
        EaseUser getUser(String username, TextView textView, ImageView imageView);
    }

    public static EaseUI getInstance() {
        return INSTANCE;
    }

    public synchronized boolean init(Context context, EMOptions options) {
        userProvider = null;
        EMClient.getInstance().init(context, options);
        return true;
    }

    public void setUserProfileProvider(EaseUserProfileProvider provider) {
        userProvider = provider;
    }

    public EaseUserProfileProvider getUserProfileProvider() {
        return userProvider;
    }
}
