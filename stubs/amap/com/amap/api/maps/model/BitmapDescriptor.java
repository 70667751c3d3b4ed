// Stand-in for the AMap marker image (com.amap.api.maps.model.BitmapDescriptor): the resource it was made from.
package com.amap.api.maps.model;

public final class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
