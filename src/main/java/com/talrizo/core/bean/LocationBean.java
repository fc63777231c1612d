/*
 * Holds one position sample as mutable fields over BaseBean, with plain getters and setters and no
 * checks or conversions between fields.
 */
package com.talrizo.core.bean;

public class LocationBean extends BaseBean {

    /**
     * This integer coordinate and lat are kept apart, and nothing here derives one from the other,
     * so a caller must set both if both are read.
     */
    private int latDm6;
    private int lonDm6;
    /**
     * Boxed, so it can be null when unset, unlike speed, which reads as 0 until set.
     */
    private Integer serverSpeed;
    /**
     * serverTime is an int while time is a long, and no conversion between them happens in this
     * class.
     */
    private int serverTime;
    private float speed;
    private long time;
    private double lat;
    private double lon;
    private float accuracy;

    public LocationBean() {
    }

    public int getLatDm6() {
        return latDm6;
    }

    public void setLatDm6(int latDm6) {
        this.latDm6 = latDm6;
    }

    public int getLonDm6() {
        return lonDm6;
    }

    public void setLonDm6(int lonDm6) {
        this.lonDm6 = lonDm6;
    }

    public Integer getServerSpeed() {
        return serverSpeed;
    }

    public void setServerSpeed(Integer serverSpeed) {
        this.serverSpeed = serverSpeed;
    }

    public int getServerTime() {
        return serverTime;
    }

    public void setServerTime(int serverTime) {
        this.serverTime = serverTime;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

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

    public float getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(float accuracy) {
        this.accuracy = accuracy;
    }
}
