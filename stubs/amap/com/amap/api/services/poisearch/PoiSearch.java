// Stand-in for the AMap place search (com.amap.api.services.poisearch.PoiSearch), a server: answers, on the main
// looper, the places of the stand-in's place list (PlaceTable) within the bound's radius of its centre whose name
// holds the keyword, nearest first, one page of the query's page size.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PlaceTable;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {
    private final Query query;
    private OnPoiSearchListener listener;
    private SearchBound bound;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public SearchBound getBound() {
        return bound;
    }

    public void searchPOIAsyn() {
        final OnPoiSearchListener l = listener;
        if (l == null) return;
        List<PoiItem> near = bound == null ? PlaceTable.near(new LatLonPoint(0, 0), -1)
                : PlaceTable.near(bound.centre, bound.radius);
        ArrayList<PoiItem> matching = new ArrayList<>();
        for (PoiItem p : near) {
            if (query.keyword == null || p.getTitle().contains(query.keyword)) matching.add(p);
        }
        int from = Math.min(matching.size(), Math.max(query.pageNum - 1, 0) * query.pageSize);
        int to = Math.min(matching.size(), from + query.pageSize);
        final PoiResult result = new PoiResult(new ArrayList<>(matching.subList(from, to)));
        new Handler(Looper.getMainLooper()).post(() -> l.onPoiSearched(result, PlaceTable.SUCCESS));
    }

    public static class Query {
        final String keyword;
        private int pageSize = 20;
        private int pageNum = 1;

        /**
         * The category and city are ignored in this stub, whereas the AMap query uses them in its
         * search.
         */
        public Query(String keyword, String ctgr, String city) {
            this.keyword = keyword;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public int getPageSize() {
            return pageSize;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }

        public int getPageNum() {
            return pageNum;
        }
    }

    public static class SearchBound {
        final LatLonPoint centre;
        final int radius;

        public SearchBound(LatLonPoint centre, int radius) {
            this.centre = centre;
            this.radius = radius;
        }
    }

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int code);

        void onPoiItemSearched(PoiItem item, int code);
    }
}
