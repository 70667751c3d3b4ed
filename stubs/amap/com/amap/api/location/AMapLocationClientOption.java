// Stand-in for the AMap location client options (com.amap.api.location.AMapLocationClientOption): held; the client acts on the interval alone.
package com.amap.api.location;

public class AMapLocationClientOption {
    private boolean mockEnable;
    private boolean needAddress;
    /**
     * Zero unless set, so the client reports a single fix; AMap's option defaults to a 2000 ms
     * interval.
     */
    private long interval;
    private AMapLocationMode locationMode = AMapLocationMode.Hight_Accuracy;

    public void setMockEnable(boolean mockEnable) {
        this.mockEnable = mockEnable;
    }

    public void setNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public long getInterval() {
        return interval;
    }

    public void setLocationMode(AMapLocationMode locationMode) {
        this.locationMode = locationMode;
    }

    public enum AMapLocationMode {
        Battery_Saving, Device_Sensors, Hight_Accuracy
    }
}
