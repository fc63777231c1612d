/*
 * Stand-in for the AMap location SDK (com.amap.api.location), which Maven Central does not serve. Only the members
 * the project calls; written from the project's callers (location.LocationManager, module.run.RunService).
 */
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
