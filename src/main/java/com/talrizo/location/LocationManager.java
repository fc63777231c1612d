/*
 * Keeps one shared AMap location client and turns its fixes into LocationExt values, which callers
 * get either from a cache or through one-shot callbacks. initClient must run before any request,
 * because startLocating and getCurrentLocation do nothing with a null client. requestLocationOnce
 * queues a weakly held callback and starts the client. When a fix arrives, the listener caches it,
 * hands it to every queued callback, empties the queue and stops the client unless the locating
 * flag is set. The queue is guarded by this object's monitor, while lastLocation is read and
 * written without it.
 */
package com.talrizo.location;

import android.content.Context;
import android.location.Location;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.talrizo.location.bean.BaseLocationBean;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class LocationManager {
    private static final LocationManager instance = new LocationManager();

    /**
     * Most recent converted fix, returned directly by getCurrentLocation. It is set to null when a
     * fix arrives that convertLocation rejects.
     */
    private LocationExt lastLocation;
    /**
     * Pending one-shot callbacks, held weakly so that a caller's callback is never kept alive from
     * here. The caller must keep its own strong reference, or the callback may be collected and
     * skipped.
     */
    private List<WeakReference<LocationCallback>> listeners = new ArrayList<WeakReference<LocationCallback>>();

    /**
     * Snapshot of one fix: the raw Location plus the area code, city, address and POI name copied
     * from the AMap result.
     */
    public static final class LocationExt extends BaseLocationBean implements LocationState {
        private String adCode;
        private String city;
        private Location location;

        private String address;
        private String poiName;

        public String getAdCode() {
            return adCode;
        }

        public String getAddress() {
            return address;
        }

        public String getCity() {
            return city;
        }

        public Location getLocation() {
            return location;
        }

        public String getPoiName() {
            return poiName;
        }

        public void setAdCode(String adCode) {
            this.adCode = adCode;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public void setLocation(Location location) {
            this.location = location;
        }

        public void setPoiName(String poiName) {
            this.poiName = poiName;
        }
    }

    //声明AMapLocationClient类对象
    public AMapLocationClient locationClient = null;

    //声明定位回调监听器
    public AMapLocationListener locationListener = new AMapLocationListener() {
        // Runs for each fix the client reports. Listeners are notified even when the fix is null;
        // they then receive the previous cached value, which may itself be null.
        @Override
        public void onLocationChanged(AMapLocation location) {
            if (location != null) {
                lastLocation = convertLocation(location);
            }

            notifyListeners();

            // Unless locating is set, the client is stopped after every fix, so each request ends
            // with that fix.
            try {
                if (! locating.get()) {
                    stopLocating();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Returns null for a null input or for one whose longitude is exactly 0.0. Otherwise it copies
     * the fields into a new LocationExt, so getLocation() on the result is non-null.
     */
    private LocationExt convertLocation(AMapLocation location) {
        if (location != null && (location.getLongitude() != 0.0 || location.getLongitude() != 0.0)) {
            LocationExt loc = new LocationExt();
            loc.setLocation(location);
            loc.setAdCode(location.getAdCode());
            loc.setCity(location.getCity());
            loc.setAddress(location.getAddress());
            loc.setPoiName(location.getPoiName());

            return loc;
        }
        return null;
    }

    public static LocationManager getInstance() {
        return instance;
    }

    /**
     * Copies and clears the queue under the lock, then calls back outside it. A callback that
     * calls requestLocationOnce again therefore lands in the next round rather than this one. Each
     * registered callback fires at most once, and entries whose referent has been collected are
     * dropped silently.
     */
    private void notifyListeners() {
        final List<WeakReference<LocationCallback>> ls;
        synchronized (this) {
            ls = new ArrayList<WeakReference<LocationCallback>>(listeners);
            listeners.clear();
        }
        LocationExt loc = lastLocation;
        for (WeakReference<LocationCallback> ref : ls) {
            LocationCallback cb = ref.get();
            if (cb != null) {
                cb.onLocationReceived(loc);
            }
        }

    }

    private void startLocating() {
        if (locationClient != null) {
            locationClient.startLocation();
        }
    }

    /**
     * Prefers the cached fix; otherwise it converts the client's last known location without
     * caching it. Any throwable is swallowed and null is returned.
     */
    public LocationExt getCurrentLocation() {
        try {
            if (lastLocation != null) {
                return lastLocation;
            }

            if (locationClient != null) {
                return convertLocation(locationClient.getLastKnownLocation());
            }
        } catch (Throwable tr) {}
        return null;
    }

    public LocationExt getLastLocation() {
        return getCurrentLocation();
    }

    /**
     * Configures a single battery-saving fix with address lookup, no Wi-Fi scanning, no sensors
     * and no mock locations; 45 * 1000 is an interval of 45000 ms. A second call reuses the
     * existing client and only replaces its listener and options, so the context from the first
     * call is the one kept.
     */
    public void initClient(Context context) {
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        option.setNeedAddress(true);
        option.setOnceLocation(true);
        option.setWifiActiveScan(false);

        option.setMockEnable(false);
        option.setWifiScan(false);
        option.setSensorEnable(false);

        option.setInterval(45 * 1000);
        option.setLocationCacheEnable(true);
        option.setGpsFirst(false);
        if (locationClient == null) {
            locationClient = new AMapLocationClient(context);
        }
        locationClient.setLocationListener(locationListener);
        locationClient.setLocationOption(option);
    }

    /**
     * Clears the flag before stopping, so the listener will also stop the client after any later
     * fix.
     */
    public void stopLocating() {
        locating.set(false);

        if (locationClient != null) {
            locationClient.stopLocation();//停止定位
        }
    }

    public static interface LocationCallback {
        void onLocationReceived(LocationExt location);
    }

    /**
     * With immediateReturn true and a cached fix, the callback runs synchronously on the caller's
     * thread and is not queued. Otherwise the reference is queued and the client is started; a
     * null reference still starts the client.
     */
    public void requestLocationOnce(WeakReference<LocationCallback> ref, boolean immediateReturn) {
        if (immediateReturn && lastLocation != null) {
            LocationCallback cb = ref == null ? null : ref.get();
            if (cb != null) {
                cb.onLocationReceived(lastLocation);
            }
        } else {
            synchronized (this) {
                if (ref != null) {
                    listeners.add(ref);
                }
            }
            startLocating();
        }
    }

    /**
     * Defaults to answering from the cache when a fix is already held.
     */
    public void requestLocationOnce(WeakReference<LocationCallback> ref) {
        requestLocationOnce(ref, true);
    }

    /**
     * Read by the listener after each fix to decide whether the client keeps running; stopLocating
     * sets it to false.
     */
    AtomicBoolean locating = new AtomicBoolean(false);
}
