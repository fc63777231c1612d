package com.talrizo.core.bean.response;

import com.talrizo.core.bean.BaseBean;

public class NearbyItem extends BaseBean {

    private long userId;
    private double distance;

    public NearbyItem() {
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }
}
