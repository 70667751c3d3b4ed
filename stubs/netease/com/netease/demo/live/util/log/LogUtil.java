// Stand-in for the live demo module's LogUtil (com.netease.demo.live.util.log): logs to android.util.Log
// at or above the level given to init (nothing is written to the log folder).
package com.netease.demo.live.util.log;

import android.util.Log;

public class LogUtil {
    private static int level = Log.VERBOSE;

    public static void init(String path, int logLevel) {
        level = logLevel;
    }

    public static void i(String tag, String msg) {
        if (level <= Log.INFO) {
            Log.i(tag, msg);
        }
    }
}
