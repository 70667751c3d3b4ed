// Part of the AMap search stand-in (com.amap.api.services): the place list its searches answer from, read
// from /amap-places.json on the class path ([{"name", "address", "lat", "lng"}]), and distances on the earth.
package com.amap.api.services.core;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class PlaceTable {
    /** Result code of a search that worked. */
    public static final int SUCCESS = 1000;
    private static List<PoiItem> places;

    private PlaceTable() {
    }

    static synchronized List<PoiItem> all() {
        if (places == null) {
            List<PoiItem> list = new ArrayList<>();
            try (InputStream in = PlaceTable.class.getResourceAsStream("/amap-places.json")) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                JSONArray array = new JSONArray(out.toString("UTF-8"));
                for (int i = 0; i < array.length(); i++) {
                    JSONObject p = array.getJSONObject(i);
                    list.add(new PoiItem(p.getString("name"), p.getString("address"),
                            new LatLonPoint(p.getDouble("lat"), p.getDouble("lng"))));
                }
            } catch (Exception e) {
                throw new IllegalStateException("cannot read /amap-places.json", e);
            }
            places = list;
        }
        return places;
    }

    /** The places within radius metres of the centre (all of them when radius is negative), nearest first. */
    public static List<PoiItem> near(final LatLonPoint centre, double radius) {
        List<PoiItem> found = new ArrayList<>();
        for (PoiItem p : all()) {
            if (radius < 0 || metres(centre, p.getLatLonPoint()) <= radius) found.add(p);
        }
        Collections.sort(found, new Comparator<PoiItem>() {
            @Override
            public int compare(PoiItem a, PoiItem b) {
                return Double.compare(metres(centre, a.getLatLonPoint()), metres(centre, b.getLatLonPoint()));
            }
        });
        return found;
    }

    static double metres(LatLonPoint a, LatLonPoint b) {
        double lat1 = Math.toRadians(a.getLatitude()), lat2 = Math.toRadians(b.getLatitude());
        double dLat = lat2 - lat1, dLng = Math.toRadians(b.getLongitude() - a.getLongitude());
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }
}
