// Stand-in for the AMap map's location source (com.amap.api.maps.LocationSource), which the app implements.
package com.amap.api.maps;

public interface LocationSource {
    void activate(OnLocationChangedListener listener);

    void deactivate();

    /** Given to activate(); this tree never calls it. */
    interface OnLocationChangedListener {
    }
}
