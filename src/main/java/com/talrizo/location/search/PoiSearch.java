package com.talrizo.location.search;

import android.content.Context;

import com.talrizo.location.bean.PoiBean;
import com.talrizo.location.util.PoiUtil;

import java.util.List;

/**
 * POI search by page: startIndex is the page index (0 first, as the address screens' AddressAdapter
 * counts them) and count the page size. The listener gets the startIndex and count it asked for and
 * the page's results, through PoiUtil.
 */
public class PoiSearch {

    public interface PoiSearchListener {
        void onPoiSearchResult(boolean success, int startIndex, int totalCount, List<PoiBean> results);
    }

    public static void searchByKeyword(Context context, String keyword, String city, final int startIndex, final int count,
                                       final PoiSearchListener listener) {
        PoiUtil.searchPoi(context, keyword, city, startIndex, count, adapt(startIndex, count, listener));
    }

    public static void searchAround(Context context, double lat, double lon, final int startIndex, final int count,
                                    final PoiSearchListener listener) {
        PoiUtil.searchPoiNearby(context, lat, lon, startIndex, count, adapt(startIndex, count, listener));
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
