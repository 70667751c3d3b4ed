// Stand-in for the AMap location client (com.amap.api.location.AMapLocationClient), a device: each start
// reports one fix on the main looper, and with an interval set in its option, one more each interval until
// stopped. The fix is the one set in the system properties amap.fix.latitude,
// amap.fix.longitude and amap.fix.address (by tests and the start run); with none set it reports
// ERROR_CODE_FAILURE_LOCATION, as a device without a fix would.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
    private final Handler main = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option;
    private boolean started;

    public AMapLocationClient(Context context) {
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public boolean isStarted() {
        return started;
    }

    public void startLocation() {
        started = true;
        report(0);
    }

    private void report(long delayMs) {
        main.postDelayed(() -> {
            if (!started || listener == null) return;
            listener.onLocationChanged(fix());
            if (option != null && option.getInterval() > 0) report(option.getInterval());
        }, delayMs);
    }

    public void stopLocation() {
        started = false;
    }

    public void onDestroy() {
        started = false;
        listener = null;
    }

    private static AMapLocation fix() {
        String lat = System.getProperty("amap.fix.latitude");
        String lng = System.getProperty("amap.fix.longitude");
        if (lat == null || lng == null) {
            return new AMapLocation(0, 0, null, AMapLocation.ERROR_CODE_FAILURE_LOCATION);
        }
        return new AMapLocation(Double.parseDouble(lat), Double.parseDouble(lng),
                System.getProperty("amap.fix.address"), AMapLocation.LOCATION_SUCCESS);
    }
}
