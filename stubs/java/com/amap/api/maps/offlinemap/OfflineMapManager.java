/*
 * Stand-in for the AMap offline map manager (com.amap.api.maps.offlinemap), which Maven Central does not serve. Only
 * the members the project calls; written from the project's callers (module.run offline map screens).
 *
 * There is no offline map service: the manager knows no city, so its province list is empty, every download fails
 * with AMapException and a removal is reported to the listener as failed.
 */
package com.amap.api.maps.offlinemap;

import android.content.Context;

import com.amap.api.maps.AMapException;

import java.util.ArrayList;

public class OfflineMapManager {
    /** Download progress (state, percent, city), update checks and removals of city maps. */
    public interface OfflineMapDownloadListener {
        void onDownload(int state, int completeCode, String cityName);

        void onCheckUpdate(boolean hasNew, String cityName);

        void onRemove(boolean success, String cityName, String describe);
    }

    private OfflineMapDownloadListener listener;

    public OfflineMapManager(Context context, OfflineMapDownloadListener listener) {
        this.listener = listener;
    }

    public ArrayList<OfflineMapProvince> getOfflineMapProvinceList() {
        return new ArrayList<OfflineMapProvince>();
    }

    public void downloadByCityName(String cityName) throws AMapException {
        throw new AMapException("no offline map service: unknown city " + cityName);
    }

    public void pause() {
    }

    public void remove(String cityName) {
        if (listener != null) listener.onRemove(false, cityName, "no offline map of " + cityName);
    }

    public void destroy() {
        listener = null;
    }
}
