// Stand-in for the EaseUI kit's EaseUser (com.hyphenate.easeui.domain): a chat user's nickname and avatar.
package com.hyphenate.easeui.domain;

public class EaseUser {
    private final String nickname;
    private String avatar;

    public EaseUser(String nickname) {
        this.nickname = nickname;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public EaseUser setAvatar(String avatar) {
        this.avatar = avatar;
        return this;
    }
}
