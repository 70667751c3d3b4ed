// Stand-in for the AMap geocoder (com.amap.api.services.geocoder.GeocodeSearch), a server: a reverse geocoding
// query is answered, on the main looper, from the stand-in's place list (PlaceTable): the places within the
// query's radius, nearest first, and as the formatted address the address of the nearest place of the list.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.PlaceTable;
import com.amap.api.services.core.PoiItem;

import java.util.List;

public class GeocodeSearch {
    public static final String AMAP = "autonavi";
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(RegeocodeQuery query) {
        final OnGeocodeSearchListener l = listener;
        if (l == null) return;
        List<PoiItem> all = PlaceTable.near(query.point, -1);
        String format = all.isEmpty() ? "" : all.get(0).getSnippet();
        final RegeocodeResult result = new RegeocodeResult(
                new RegeocodeAddress(format, PlaceTable.near(query.point, query.radius)));
        new Handler(Looper.getMainLooper()).post(() -> l.onRegeocodeSearched(result, PlaceTable.SUCCESS));
    }

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int code);

        void onGeocodeSearched(GeocodeResult result, int code);
    }
}
