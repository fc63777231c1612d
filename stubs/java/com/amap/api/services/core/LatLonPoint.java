/*
 * Stand-in for the AMap search SDK (com.amap.api.services), which Maven Central does not serve. Only the members
 * the project calls; written from the project's caller (location.util.PoiUtil).
 */
package com.amap.api.services.core;

public class LatLonPoint {
    private final double latitude;
    private final double longitude;

    public LatLonPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
