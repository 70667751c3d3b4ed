package com.zalnetra.hxlsdx.utils;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

/**
 * One location fix through the AMap location client: each startLocation reports to its listener once,
 * a position through locationResult or the client's error code through onError.
 */
public class GaodeLocationUtil {
    private static GaodeLocationUtil instance;
    private Context context;

    private GaodeLocationUtil() {
    }

    public static synchronized GaodeLocationUtil getInstance(Context context) {
        if (instance == null) instance = new GaodeLocationUtil();
        instance.context = context.getApplicationContext();
        return instance;
    }

    public void startLocation(final AMapLocationSuccessListener listener) {
        final AMapLocationClient client = new AMapLocationClient(context);
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setNeedAddress(true);
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        client.setLocationOption(option);
        client.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation location) {
                client.stopLocation();
                if (location.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                    listener.locationResult(location);
                } else {
                    listener.onError(location.getErrorCode());
                }
            }
        });
        client.startLocation();
    }

    /** Kept in Java so Kotlin callers may override locationResult with AMapLocation or AMapLocation?. */
    public interface AMapLocationSuccessListener {
        void locationResult(AMapLocation amapLocation);

        void onError(int errorCode);
    }
}
