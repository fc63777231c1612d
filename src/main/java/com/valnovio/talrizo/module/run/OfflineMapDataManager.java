package com.valnovio.talrizo.module.run;

import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.amap.api.maps.offlinemap.OfflineMapManager;
import com.amap.api.maps.offlinemap.OfflineMapProvince;
import com.talrizo.core.app.AppManager;
import com.talrizo.core.app.NotificationCenter;
import com.talrizo.location.LocationManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The offline map screens' shared AMap OfflineMapManager (made by init, dropped by release), its
 * province list, the city the user is in, and the screens that hear its download events.
 */
public class OfflineMapDataManager implements OfflineMapManager.OfflineMapDownloadListener {
    /** A screen that hears the manager's download, update and removal events. */
    public interface OfflineMapCallback extends OfflineMapManager.OfflineMapDownloadListener {
    }

    private static final OfflineMapDataManager INSTANCE = new OfflineMapDataManager();

    private OfflineMapManager manager;
    private ArrayList<OfflineMapProvince> provinces;
    private String currentCityName;
    private final List<OfflineMapCallback> listeners = new ArrayList<OfflineMapCallback>();

    public static OfflineMapDataManager getInstance() {
        return INSTANCE;
    }

    public void init() {
        if (manager == null) manager = new OfflineMapManager(AppManager.getInstance().getAppContext(), this);
    }

    public void release() {
        if (manager != null) manager.destroy();
        manager = null;
        provinces = null;
    }

    public OfflineMapManager getManager() {
        return manager;
    }

    public void addListener(OfflineMapCallback listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    /** Forgets the listening screens. */
    public void clear() {
        listeners.clear();
    }

    /**
     * Reloads the provinces from the manager and takes the city of the last location fix; the
     * downloaded list (NOTIFICATION_REFRESH_OFFLINE_MAP, with the city) and the current city row
     * (NOTIFICATION_REFRESH_OFFLINE_MAP_LOCATION) are redrawn.
     */
    public void refresh() {
        provinces = manager != null ? manager.getOfflineMapProvinceList() : null;
        LocationManager.LocationExt location = LocationManager.getInstance().getLastLocation();
        if (location != null && location.getCity() != null) currentCityName = location.getCity();
        NotificationCenter.getInstance().notify("NOTIFICATION_REFRESH_OFFLINE_MAP", currentCityName);
        NotificationCenter.getInstance().notify("NOTIFICATION_REFRESH_OFFLINE_MAP_LOCATION", currentCityName);
    }

    public ArrayList<OfflineMapProvince> getAllProvinces() {
        if (provinces == null && manager != null) provinces = manager.getOfflineMapProvinceList();
        return provinces != null ? provinces : new ArrayList<OfflineMapProvince>();
    }

    public String getCurrentCityName() {
        return currentCityName;
    }

    /** The city the user is in, from a location fix; a change redraws the current city row. */
    public void setCity(String city) {
        if (city == null || city.equals(currentCityName)) return;
        currentCityName = city;
        NotificationCenter.getInstance().notify("NOTIFICATION_REFRESH_OFFLINE_MAP_LOCATION", city);
    }

    public OfflineMapCity getCityByName(String name) {
        for (OfflineMapProvince p : getAllProvinces()) {
            for (OfflineMapCity c : p.getCityList()) {
                if (c.getCity().equals(name)) return c;
            }
        }
        return null;
    }

    @Override
    public void onDownload(int state, int completeCode, String cityName) {
        for (OfflineMapCallback l : new ArrayList<OfflineMapCallback>(listeners)) l.onDownload(state, completeCode, cityName);
    }

    @Override
    public void onCheckUpdate(boolean hasNew, String cityName) {
        for (OfflineMapCallback l : new ArrayList<OfflineMapCallback>(listeners)) l.onCheckUpdate(hasNew, cityName);
    }

    @Override
    public void onRemove(boolean success, String cityName, String describe) {
        for (OfflineMapCallback l : new ArrayList<OfflineMapCallback>(listeners)) l.onRemove(success, cityName, describe);
    }
}
