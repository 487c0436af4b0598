// Stand-in for the AMap SDK, written from the app's callers.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.Places;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * Searches the stand-in's places (core.Places) and answers on the main looper. A place matches when
 * one of the "|"-separated keywords is in its name, address or type, and one of the types is in its
 * type (empty matches all); a bound keeps the places within its radius and may sort them by
 * distance; without a bound a city-limited query keeps its city. Pages start at 1.
 */
public class PoiSearch {
    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    /**
     * The match runs at once on the calling thread and only the answer is posted to the main
     * looper, always with CODE_AMAP_SUCCESS even when nothing matches; AMap searches on its own
     * thread and reports other codes when a search fails.
     */
    public void searchPOIAsyn() {
        ArrayList<PoiItem> found = search();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onPoiSearched(new PoiResult(query, found), AMapException.CODE_AMAP_SUCCESS);
        });
    }

    private ArrayList<PoiItem> search() {
        ArrayList<PoiItem> hits = new ArrayList<>();
        for (PoiItem item : Places.all()) {
            if (!anyIn(query.query, item.getTitle(), item.getSnippet(), item.getTypeDes())
                    || !anyIn(query.category, item.getTypeDes())
                    || (bound != null && Places.distance(bound.center, item.getLatLonPoint()) > bound.radius)
                    || (bound == null && query.cityLimit && !query.city.isEmpty()
                    && !query.city.equals(item.getCityCode()) && !query.city.equals(item.getAdCode())
                    && !item.getCityName().startsWith(query.city))) {
                continue;
            }
            hits.add(item);
        }
        if (bound != null && bound.distanceSort && query.distanceSort) {
            hits.sort(Comparator.comparingDouble(item -> Places.distance(bound.center, item.getLatLonPoint())));
        }
        int from = (Math.max(1, query.pageNum) - 1) * query.pageSize;
        return new ArrayList<>(hits.subList(Math.min(from, hits.size()), Math.min(from + query.pageSize, hits.size())));
    }

    private static boolean anyIn(String alternatives, String... fields) {
        if (alternatives == null || alternatives.trim().isEmpty()) return true;
        for (String word : alternatives.split("\\|")) {
            word = word.trim();
            if (word.isEmpty()) continue;
            for (String field : fields) {
                if (field != null && field.contains(word)) return true;
            }
        }
        return false;
    }

    public static class Query {
        final String query;
        final String category;
        final String city;
        int pageSize = 20;
        int pageNum = 1;
        boolean cityLimit;
        boolean distanceSort = true;

        public Query(String query, String category, String city) {
            this.query = query;
            this.category = category;
            this.city = city == null ? "" : city;
        }

        public void setPageSize(int size) {
            pageSize = Math.max(1, size);
        }

        public void setPageNum(int num) {
            pageNum = num;
        }

        public void setCityLimit(boolean limit) {
            cityLimit = limit;
        }

        public void setDistanceSort(boolean sort) {
            distanceSort = sort;
        }
    }

    public static class SearchBound {
        final LatLonPoint center;
        final int radius;
        final boolean distanceSort;

        public SearchBound(LatLonPoint center, int radiusInMeters, boolean isDistanceSort) {
            this.center = center;
            this.radius = radiusInMeters;
            this.distanceSort = isDistanceSort;
        }
    }

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }
}
