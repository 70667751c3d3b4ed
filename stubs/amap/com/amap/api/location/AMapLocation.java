// Stand-in for the AMap location fix (com.amap.api.location.AMapLocation).
package com.amap.api.location;

public class AMapLocation {
    /** Error code of a good fix; any other code means no fix. */
    public static final int LOCATION_SUCCESS = 0;
    /** Error code of a device that got no fix. */
    public static final int ERROR_CODE_FAILURE_LOCATION = 12;

    private final double latitude;
    private final double longitude;
    private final String address;
    private final int errorCode;

    AMapLocation(double latitude, double longitude, String address, int errorCode) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.address = address;
        this.errorCode = errorCode;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getAddress() {
        return address;
    }

    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        return "AMapLocation(" + latitude + "," + longitude + ", " + address + ", errorCode=" + errorCode + ")";
    }
}
