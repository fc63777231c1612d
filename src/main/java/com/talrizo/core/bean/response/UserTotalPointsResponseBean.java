/*
 * Response carrying a user's total points as a primitive long, which reads as 0 until set.
 */
package com.talrizo.core.bean.response;

public class UserTotalPointsResponseBean extends ResponseBean {
    private long totalPoints;

    public UserTotalPointsResponseBean() {
    }

    public long getTotalPoints() {
        return this.totalPoints;
    }

    public void setTotalPoints(long totalPoints) {
        this.totalPoints = totalPoints;
    }
}
