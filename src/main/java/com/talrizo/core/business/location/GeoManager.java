package com.talrizo.core.business.location;

import android.location.Location;

/**
 * Distances on the earth's surface between two coordinates.
 */
public class GeoManager {
    private static final GeoManager instance = new GeoManager();

    public static GeoManager getInstance() {
        return instance;
    }

    /**
     * Metres between two points given in degrees.
     */
    public double distanceBetween(double lat1, double lon1, double lat2, double lon2) {
        float[] results = new float[1];
        Location.distanceBetween(lat1, lon1, lat2, lon2, results);
        return results[0];
    }
}
