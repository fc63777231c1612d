/*
 * Plain holder with a getter and setter per coordinate; each is 0.0 until set.
 */
package com.talrizo.location.bean;

/**
 * A point: latitude and longitude in degrees.
 */
public class GeoLocation extends Bean {
    private double lat;
    private double lon;

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }
}
