// Stand-in for the live demo module's AppCrashHandler (com.netease.demo.live.util.crash): the one instance the
// app asks for at start.
package com.netease.demo.live.util.crash;

import android.content.Context;

public class AppCrashHandler {
    private static AppCrashHandler instance;

    public static synchronized AppCrashHandler getInstance(Context context) {
        if (instance == null) {
            instance = new AppCrashHandler();
        }
        return instance;
    }
}
