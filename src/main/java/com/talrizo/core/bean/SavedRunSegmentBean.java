package com.talrizo.core.bean;

public class SavedRunSegmentBean extends BaseBean {

    private String distance;
    private String time;
    private String kcal;

    public SavedRunSegmentBean() {
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getKcal() {
        return kcal;
    }

    public void setKcal(String kcal) {
        this.kcal = kcal;
    }
}
