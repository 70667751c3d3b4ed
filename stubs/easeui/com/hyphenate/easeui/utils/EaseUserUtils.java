// Stand-in for the EaseUI kit's EaseUserUtils (com.hyphenate.easeui.utils): asks the app's user-profile
// provider (EaseUI.setUserProfileProvider) for a chat id's user; the name shows the chat id until
// the provider gives a nickname.
package com.hyphenate.easeui.utils;

import android.widget.ImageView;
import android.widget.TextView;

import com.hyphenate.easeui.controller.EaseUI;
import com.hyphenate.easeui.domain.EaseUser;

public class EaseUserUtils {
    public static EaseUser getUser(String username, TextView textView, ImageView imageView) {
        EaseUI.EaseUserProfileProvider provider = EaseUI.getInstance().getUserProfileProvider();
        return provider == null ? null : provider.getUser(username, textView, imageView);
    }

    public static void setUserInfo(String username, TextView textView, ImageView imageView) {
        if (textView != null) {
            textView.setText(username);
        }
        EaseUser user = getUser(username, textView, imageView);
        if (textView != null && user != null && user.getNickname() != null) {
            textView.setText(user.getNickname());
        }
    }
}
