package com.talrizo.core.bean;

import java.util.List;

public class RunSegmentBean extends BaseBean {

    private List<LocationBean> locations;
    private String distance;
    private String time;
    private String kcal;

    public RunSegmentBean() {
    }

    public List<LocationBean> getLocations() {
        return locations;
    }

    public void setLocations(List<LocationBean> locations) {
        this.locations = locations;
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
