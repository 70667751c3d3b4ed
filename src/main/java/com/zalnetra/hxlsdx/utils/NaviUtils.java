/*
 * Starts turn-by-turn navigation to a named point in an external map app through its URL scheme.
 * gotoOtherNavi first checks whether the app's package is installed and shows a toast if it is
 * not. gotoGaodeMapNavi launches directly and shows a toast on any failure.
 */
package com.zalnetra.hxlsdx.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.widget.Toast;

import java.util.List;

/**
 * <pre>
 *      调起高德地图导航
 *</pre>
 */
public class NaviUtils {

    /**
     * 调起高德地图导航功能，如果没安装高德地图，会进入异常
     */
    public static void gotoGaodeMapNavi(Context context, String storeName, double lat, double lon) {
        try {
            // The store name is URI-encoded, so spaces or & in it cannot break the query; lat and
            // lon are appended as plain double strings.
            String url = "androidamap://navi?sourceApplication=示例应用&poiname=" + Uri.encode(storeName) + "&lat=" + lat
                    + "&lon=" + lon + "&dev=0&style=2";
            // A malformed URL throws here, and with no handler app startActivity throws; the catch
            // below turns both into a toast.
            Intent intent = Intent.getIntent(url);
            context.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(context,
                    "调用地图软件出现异常，建议下载高德地图进行导航。",
                    Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * 判断高德地图是否安装，没安装就提示用户下载，安装了就调起高德地图进行导航
     */
    public static void gotoOtherNavi(Context context, String storeName, double lat, double lon) {
        boolean isInstallGaoDe = checkApkExist(context, "com.autonavi.minimap");
        if (isInstallGaoDe) {
            gotoGaodeMapNavi(context, storeName, lat, lon);
        } else {
            Toast.makeText(context,
                    "您的手机未安装高德地图软件，建议下载高德地图进行导航。",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Scans every installed package for a case-insensitive name match; on Android 11 and above,
     * the list holds only the packages this app is allowed to see.
     */
    public static boolean checkApkExist(Context context, String packageName) {
        List<PackageInfo> pinfoArray = context.getPackageManager().getInstalledPackages(0);
        for (int i = 0; i < pinfoArray.size(); i++) {
            if (pinfoArray.get(i).packageName.equalsIgnoreCase(packageName)) {
                return true;
            }
        }
        return false;
    }
}
