// Stand-in for the live demo module's ScreenUtil (com.netease.demo.live.util): init, which the app calls at
// start (nothing here reads the screen size).
package com.netease.demo.live.util;

import android.content.Context;

public class ScreenUtil {
    public static void init(Context context) {
    }
}
