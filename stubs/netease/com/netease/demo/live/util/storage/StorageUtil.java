// Stand-in for the live demo module's StorageUtil (com.netease.demo.live.util.storage): a storage root
// (the given path, else the app's external files folder, else its files folder) with one sub-folder
// per StorageType, made on first use.
package com.netease.demo.live.util.storage;

import android.content.Context;

import java.io.File;

public class StorageUtil {
    private static String root;

    public static void init(Context context, String rootPath) {
        if (rootPath == null) {
            File external = context.getExternalFilesDir(null);
            rootPath = (external != null ? external : context.getFilesDir()).getAbsolutePath();
        }
        root = rootPath.endsWith("/") ? rootPath : rootPath + "/";
    }

    public static String getDirectoryByDirType(StorageType type) {
        File dir = new File(root + type.getStoragePath());
        dir.mkdirs();
        return dir.getAbsolutePath() + "/";
    }
}
