/*
 * Stand-in for the AMap 3D map SDK (com.amap.api.maps), which Maven Central does not serve. Only the members the
 * project calls; written from the project's callers (module.run: RunMapActivity, RunFinishActivity and helpers).
 */
package com.amap.api.maps.model;

/** The smallest box holding the points given to its builder. */
public final class LatLngBounds {
    public final LatLng southwest;
    public final LatLng northeast;

    LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    public LatLng getCenter() {
        return new LatLng((southwest.latitude + northeast.latitude) / 2, (southwest.longitude + northeast.longitude) / 2);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private double minLat = Double.NaN, maxLat, minLon, maxLon;

        public Builder include(LatLng p) {
            if (Double.isNaN(minLat)) {
                minLat = maxLat = p.latitude;
                minLon = maxLon = p.longitude;
            } else {
                minLat = Math.min(minLat, p.latitude);
                maxLat = Math.max(maxLat, p.latitude);
                minLon = Math.min(minLon, p.longitude);
                maxLon = Math.max(maxLon, p.longitude);
            }
            return this;
        }

        public LatLngBounds build() {
            if (Double.isNaN(minLat)) throw new IllegalStateException("no point included");
            return new LatLngBounds(new LatLng(minLat, minLon), new LatLng(maxLat, maxLon));
        }
    }
}
