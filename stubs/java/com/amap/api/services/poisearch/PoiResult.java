/*
 * Stand-in for the AMap search SDK (com.amap.api.services), which Maven Central does not serve. Only the members
 * the project calls; written from the project's caller (location.util.PoiUtil).
 */
package com.amap.api.services.poisearch;

import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;

public final class PoiResult {
    private final ArrayList<PoiItem> pois;

    PoiResult(ArrayList<PoiItem> pois) {
        this.pois = pois;
    }

    public ArrayList<PoiItem> getPois() {
        return pois;
    }
}
