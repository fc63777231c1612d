/*
 * Links an int infoId to a long userId, with a Date updateTime. The Date is kept and returned by
 * reference, so changes made to it show through the bean.
 */
package com.talrizo.core.bean;

import java.util.Date;

public class UserFavBean extends BaseBean {

    private int infoId;
    private Date updateTime;
    private long userId;

    public UserFavBean() {
    }

    public int getInfoId() {
        return infoId;
    }

    public void setInfoId(int infoId) {
        this.infoId = infoId;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }
}
