// Stand-in for the Hyphenate chat SDK's EMOptions (com.hyphenate.chat): client settings.
package com.hyphenate.chat;

public class EMOptions {
    private boolean autoLogin = true;

    public boolean isAutoLogin() {
        return autoLogin;
    }

    public void setAutoLogin(boolean autoLogin) {
        this.autoLogin = autoLogin;
    }
}
