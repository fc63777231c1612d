/*
 * Stand-in for the AMap search SDK (com.amap.api.services), which Maven Central does not serve. Only the members
 * the project calls; written from the project's caller (location.util.PoiUtil).
 *
 * There is no search server: the POIs come from the JSON file named by the setting (system property)
 * "stub.amap.poiFile", an array of objects read by PoiItem; with no setting there are none. A search keeps the
 * POIs whose title, snippet or type description holds the keyword, whose city name, city code or ad code equals
 * the city, whose type description holds one of the "|"-separated types, and that lie within the bound's radius
 * (sorted by distance), then returns page pageNum (from 0) of pageSize items. Results arrive on the main looper
 * with code 0, or with code ERROR_DATA and no result when the file cannot be read.
 */
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import org.json.JSONArray;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PoiSearch {
    public static final int ERROR_DATA = 1900;

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);
    }

    public static class Query {
        final String keyword;
        final String type;
        final String city;
        int pageNum;
        int pageSize = 20;

        public Query(String keyword, String type, String city) {
            this.keyword = keyword;
            this.type = type;
            this.city = city;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }
    }

    public static class SearchBound {
        final LatLonPoint center;
        final int radiusInMeters;

        public SearchBound(LatLonPoint center, int radiusInMeters) {
            this.center = center;
            this.radiusInMeters = radiusInMeters;
        }
    }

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

    public void searchPOIAsyn() {
        final OnPoiSearchListener l = listener;
        PoiResult result = null;
        int code = 0;
        try {
            result = new PoiResult(search());
        } catch (Exception e) {
            code = ERROR_DATA;
        }
        final PoiResult r = result;
        final int c = code;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (l != null) l.onPoiSearched(r, c);
            }
        });
    }

    private ArrayList<PoiItem> search() throws Exception {
        List<PoiItem> found = new ArrayList<PoiItem>();
        String file = System.getProperty("stub.amap.poiFile");
        if (file != null && file.trim().length() > 0) {
            JSONArray all = new JSONArray(new String(Files.readAllBytes(new File(file.trim()).toPath()), StandardCharsets.UTF_8));
            for (int i = 0; i < all.length(); i++) {
                PoiItem item = new PoiItem(all.getJSONObject(i));
                if (matches(item)) found.add(item);
            }
        }
        if (bound != null) {
            Collections.sort(found, new Comparator<PoiItem>() {
                @Override
                public int compare(PoiItem a, PoiItem b) {
                    return Integer.compare(a.getDistance(), b.getDistance());
                }
            });
        }
        int from = Math.max(0, query.pageNum) * Math.max(0, query.pageSize);
        int to = Math.min(found.size(), from + Math.max(0, query.pageSize));
        return from < to ? new ArrayList<PoiItem>(found.subList(from, to)) : new ArrayList<PoiItem>();
    }

    private static boolean holds(String text, String part) {
        return text != null && text.contains(part);
    }

    private boolean matches(PoiItem item) {
        String k = query.keyword;
        if (k != null && k.length() > 0 && !holds(item.getTitle(), k) && !holds(item.getSnippet(), k) && !holds(item.getTypeDes(), k)) {
            return false;
        }
        String city = query.city;
        if (city != null && city.length() > 0 && !city.equals(item.getCityName()) && !city.equals(item.getCityCode())
                && !city.equals(item.getAdCode())) {
            return false;
        }
        if (query.type != null && query.type.length() > 0) {
            boolean any = false;
            for (String t : query.type.split("\\|")) {
                if (t.length() > 0 && holds(item.getTypeDes(), t)) any = true;
            }
            if (!any) return false;
        }
        if (bound != null) {
            LatLonPoint p = item.getLatLonPoint();
            if (p == null) return false;
            int d = (int) Math.round(distance(bound.center, p));
            if (d > bound.radiusInMeters) return false;
            item.setDistance(d);
        }
        return true;
    }

    /** Great-circle distance in metres. */
    static double distance(LatLonPoint a, LatLonPoint b) {
        double r = 6371000;
        double dLat = Math.toRadians(b.getLatitude() - a.getLatitude());
        double dLon = Math.toRadians(b.getLongitude() - a.getLongitude());
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(a.getLatitude()))
                * Math.cos(Math.toRadians(b.getLatitude())) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * r * Math.asin(Math.min(1, Math.sqrt(h)));
    }
}
