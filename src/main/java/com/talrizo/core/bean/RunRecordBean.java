/*
 * Describes one run: its route segments, time, distance, and kcal, goal, mode and spk values kept
 * as strings.
 */
package com.talrizo.core.bean;

import java.util.List;

public class RunRecordBean extends BaseBean {

    /**
     * Holds RouteSegBean items, whereas SavedRunRecordBean holds ServerRouteSeg and names its goal
     * field goal, not runGoal; nothing here converts between the two.
     */
    private List<RouteSegBean> segs;
    private long time;
    private double distance;
    /**
     * Kept as a String, so any arithmetic on it needs parsing first.
     */
    private String kcal;
    private String runGoal;
    private String mode;
    private String spk;

    public RunRecordBean() {
    }

    public List<RouteSegBean> getSegs() {
        return segs;
    }

    public void setSegs(List<RouteSegBean> segs) {
        this.segs = segs;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public String getKcal() {
        return kcal;
    }

    public void setKcal(String kcal) {
        this.kcal = kcal;
    }

    public String getRunGoal() {
        return runGoal;
    }

    public void setRunGoal(String runGoal) {
        this.runGoal = runGoal;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getSpk() {
        return spk;
    }

    public void setSpk(String spk) {
        this.spk = spk;
    }
}
