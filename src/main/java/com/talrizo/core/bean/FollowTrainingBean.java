/*
 * Pairs a user id with a total time as two primitive longs; the unit of totalTime is not set by
 * this class.
 */
package com.talrizo.core.bean;

public class FollowTrainingBean extends BaseBean {

    private long userId;
    private long totalTime;

    public FollowTrainingBean() {
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(long totalTime) {
        this.totalTime = totalTime;
    }
}
