/*
 * Describes a stored run: ServerRouteSeg segments, time, distance, and goal, mode, kcal and spk
 * strings.
 */
package com.talrizo.core.bean;

import java.util.List;

public class SavedRunRecordBean extends BaseBean {

    /**
     * The setter stores the given list and the getter returns that same list, which is null until
     * set.
     */
    private List<ServerRouteSeg> segs;
    private String goal;
    private String mode;
    private String kcal;
    private String spk;
    /**
     * distance is a double and time a long, as in RunRecordBean, so values copy across directly.
     */
    private double distance;
    private long time;

    public SavedRunRecordBean() {
    }

    public List<ServerRouteSeg> getSegs() {
        return segs;
    }

    public void setSegs(List<ServerRouteSeg> segs) {
        this.segs = segs;
    }

    public String getGoal() {
        return goal;
    }

    public void setGoal(String goal) {
        this.goal = goal;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getKcal() {
        return kcal;
    }

    public void setKcal(String kcal) {
        this.kcal = kcal;
    }

    public String getSpk() {
        return spk;
    }

    public void setSpk(String spk) {
        this.spk = spk;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
