package com.talrizo.location.search;

import android.content.Context;

import com.talrizo.location.bean.PoiBean;
import com.talrizo.location.util.PoiUtil;

import java.util.List;

/**
 * POI search by item offset: startIndex counts items, so a page of count items starts at page startIndex / count.
 * The listener gets the startIndex and count it asked for and the page's results, through PoiUtil.
 */
public class PoiSearch {

    public interface PoiSearchListener {
        void onPoiSearchResult(boolean success, int startIndex, int totalCount, List<PoiBean> results);
    }

    public static void searchByKeyword(Context context, String keyword, String city, final int startIndex, final int count,
                                       final PoiSearchListener listener) {
        PoiUtil.searchPoi(context, keyword, city, page(startIndex, count), count, adapt(startIndex, count, listener));
    }

    public static void searchAround(Context context, double lat, double lon, final int startIndex, final int count,
                                    final PoiSearchListener listener) {
        PoiUtil.searchPoiNearby(context, lat, lon, page(startIndex, count), count, adapt(startIndex, count, listener));
    }

    private static int page(int startIndex, int count) {
        return count > 0 ? Math.max(0, startIndex) / count : 0;
    }

    private static PoiUtil.IPoiResultListener adapt(final int startIndex, final int count, final PoiSearchListener listener) {
        if (listener == null) return null;
        return new PoiUtil.IPoiResultListener() {
            @Override
            public void onPoiSearchResult(boolean success, int pageIndex, int pageSize, List<PoiBean> poiResult) {
                listener.onPoiSearchResult(success, startIndex, count, poiResult);
            }
        };
    }
}
