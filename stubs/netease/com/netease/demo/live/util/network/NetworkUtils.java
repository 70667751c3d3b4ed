// Stand-in for the live demo module's NetworkUtils (com.netease.demo.live.util.network): whether the
// active network of the context given to DemoCache.setContext is connected.
package com.netease.demo.live.util.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.netease.demo.live.DemoCache;

public class NetworkUtils {
    /** {@code showTip} is the module's flag for a "no network" hint; the callers pass false. */
    public static boolean isNetworkConnected(boolean showTip) {
        ConnectivityManager cm = (ConnectivityManager) DemoCache.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
