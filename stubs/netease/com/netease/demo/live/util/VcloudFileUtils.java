// Stand-in for the live demo module's VcloudFileUtils (com.netease.demo.live.util): the player's cache
// folder, made by init() under the app's cache folder.
package com.netease.demo.live.util;

import android.content.Context;

import java.io.File;

public class VcloudFileUtils {
    private static VcloudFileUtils instance;

    private final Context context;
    private File cacheDir;

    private VcloudFileUtils(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized VcloudFileUtils getInstance(Context context) {
        if (instance == null) {
            instance = new VcloudFileUtils(context);
        }
        return instance;
    }

    public void init() {
        cacheDir = new File(context.getCacheDir(), "vcloud");
        cacheDir.mkdirs();
    }
}
