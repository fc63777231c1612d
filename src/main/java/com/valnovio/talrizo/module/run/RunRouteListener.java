package com.valnovio.talrizo.module.run;

import com.amap.api.location.AMapLocation;
import com.talrizo.core.bean.RouteBean;

/**
 * What RunService tells the run screens: each accepted fix (whether it starts a new track segment,
 * and the GPS signal grade 0..3) and the route totals as they change.
 */
public interface RunRouteListener {
    void onLocationUpdate(AMapLocation location, boolean isStartSegment, int gpsSignal);

    void onRouteUpdate(RouteBean route, int gpsSignal, boolean dataUpdateMode);
}
