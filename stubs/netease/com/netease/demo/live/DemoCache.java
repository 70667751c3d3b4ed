// Stand-in for the live demo module's DemoCache (com.netease.demo.live): holds the application context
// for the module's static helpers (NetworkUtils).
package com.netease.demo.live;

import android.content.Context;

public class DemoCache {
    private static Context context;

    public static void setContext(Context context) {
        DemoCache.context = context.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
