/*
 * Stand-in for the AMap 3D map SDK (com.amap.api.maps), which Maven Central does not serve. Only the members the
 * project calls; written from the project's callers (module.run: RunMapActivity, RunFinishActivity and helpers).
 * It draws no map: it keeps the camera, the overlays and the settings it is given.
 */
package com.amap.api.maps;

import android.location.Location;

/** Where the map's "my location" comes from: activated when my-location is enabled. */
public interface LocationSource {
    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }

    void activate(OnLocationChangedListener listener);

    void deactivate();
}
