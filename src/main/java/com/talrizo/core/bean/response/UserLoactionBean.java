/*
 * BaseBean for one entry of a nearby-users list, holding the entry's own long id, a nullable Long
 * user id and a distance.
 */
package com.talrizo.core.bean.response;

import com.talrizo.core.bean.BaseBean;

public class UserLoactionBean extends BaseBean {

    private long id;
    /**
     * Boxed, so an unset user id is null while the primitive id beside it reads 0.
     */
    private Long userId;
    /**
     * Metres from the asking user, as the nearby list gives it.
     */
    private double distance;

    public UserLoactionBean() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }
}
