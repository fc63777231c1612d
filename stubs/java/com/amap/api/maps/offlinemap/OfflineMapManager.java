/*
 * Stand-in for the AMap offline map manager (com.amap.api.maps.offlinemap), which Maven Central does not serve. Only
 * the members the project calls; written from the project's callers (module.run offline map screens).
 *
 * There is no offline map service: the manager knows no city, so every download fails with AMapException.
 */
package com.amap.api.maps.offlinemap;

import android.content.Context;

import com.amap.api.maps.AMapException;

public class OfflineMapManager {
    public OfflineMapManager(Context context) {
    }

    public void downloadByCityName(String cityName) throws AMapException {
        throw new AMapException("no offline map service: unknown city " + cityName);
    }

    public void pause() {
    }

    public void remove(String cityName) {
    }
}
