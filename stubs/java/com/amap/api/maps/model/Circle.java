/*
 * Stand-in for the AMap 3D map SDK (com.amap.api.maps), which Maven Central does not serve. Only the members the
 * project calls; written from the project's callers (module.run: RunMapActivity, RunFinishActivity and helpers).
 */
package com.amap.api.maps.model;

import java.util.List;

/** A circle on a map; remove() takes it off. */
public final class Circle {
    private final List<Object> overlays;
    final LatLng center;
    final double radius;

    /** overlays: the list of the map that shows it. */
    public Circle(List<Object> overlays, LatLng center, double radius) {
        this.overlays = overlays;
        this.center = center;
        this.radius = radius;
    }

    public void remove() {
        overlays.remove(this);
    }
}
