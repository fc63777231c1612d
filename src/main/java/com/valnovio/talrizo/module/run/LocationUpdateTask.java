/*
 * Applies one location fix to the run map: it records the mode in the shared callback, passes the
 * position to the activity, and then either zooms, recenters or extends the drawn route. Modes 0
 * and 3 prefer the service's last location and zoom to 18. Other modes use this fix and, only
 * while RunService reports running, either follow the user or append the fix to the track.
 */
package com.valnovio.talrizo.module.run;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.PolylineOptions;

class LocationUpdateTask implements Runnable {

    final LocationCallback callback;
    final AMapLocation location;
    final int mode;
    final boolean follow;

    LocationUpdateTask(LocationCallback callback, AMapLocation location, int mode, boolean follow) {
        this.callback = callback;
        this.location = location;
        this.mode = mode;
        this.follow = follow;
    }

    @Override
    public void run() {
        // A null fix returns before lastMode changes, so the next fix still compares against the
        // earlier mode.
        if (location == null) return;

        // Modes 0 and 3: no track is being recorded yet
        boolean runMode = mode == 3 || mode == 0;
        // This must be read before lastMode is overwritten, because it detects the switch from
        // mode 0 or 3 into recording.
        boolean wasRunMode = callback.lastMode == 3 || callback.lastMode == 0;
        callback.lastMode = mode;

        OfflineMapDataManager.getInstance().setCity(location.getCity());
        if (runMode) {

            // The service's stored location wins, and this fix is used only when that is null.
            if (RunService.getInstance() != null) {
                callback.activity.lastLocation = RunService.getInstance().getLastLocation();
            }
            if (callback.activity.lastLocation == null) {
                callback.activity.lastLocation = location;
            }
            callback.activity.notifyLocationChanged(callback.activity.lastLocation);
            callback.activity.aMap.animateCamera(CameraUpdateFactory.zoomTo(18));
        } else {
            callback.activity.lastLocation = location;
            callback.activity.notifyLocationChanged(callback.activity.lastLocation);
            if (RunService.isRunning()) {
                // On the first recording fix after mode 0 or 3, follow is forced on so the camera
                // recenters before any track is drawn.
                if (wasRunMode) {
                    callback.activity.autoFollow = true;
                }
                if (callback.activity.autoFollow) {
                    // autoFollow stays true until centerOnCurrentLocation returns true.
                    callback.activity.autoFollow = !callback.activity.centerOnCurrentLocation();
                } else {
                    // follow starts a fresh PolylineOptions, so earlier points are no longer part
                    // of the lines added from here on.
                    if (follow) {
                        callback.activity.routeOptions = new PolylineOptions();
                        callback.activity.routeOptions.width(16F).color(callback.activity.modeColor);
                    }
                    // The zoom to 18 happens only when no route object exists yet, not when follow
                    // restarts the route.
                    if (callback.activity.routeOptions == null) {
                        callback.activity.routeOptions = new PolylineOptions();
                        callback.activity.routeOptions.width(16F).color(callback.activity.modeColor);
                        callback.activity.aMap.animateCamera(CameraUpdateFactory.zoomTo(18));
                    }
                    LatLng cur = new LatLng(location.getLatitude(), location.getLongitude());
                    // Each call adds a new polyline built from every point gathered so far in
                    // routeOptions.
                    callback.activity.aMap.addPolyline(callback.activity.routeOptions.add(cur));
                }
            }
        }
    }
}
