/*
 * Stand-in for the AMap 3D map SDK (com.amap.api.maps), which Maven Central does not serve. Only the members the
 * project calls; written from the project's callers (module.run: RunMapActivity, RunFinishActivity and helpers).
 */
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

/** A line on a map through the points its options held when it was added. */
public final class Polyline {
    final List<LatLng> points;

    public Polyline(List<LatLng> points) {
        this.points = new ArrayList<LatLng>(points);
    }
}
