/*
 * Pairs an info id with a last-update time stored as a primitive long, which reads 0 until set.
 */
package com.talrizo.core.bean;

public class InfoPartakeBean extends BaseBean {

    private long updateTime;
    private int infoId;

    public InfoPartakeBean() {
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public int getInfoId() {
        return infoId;
    }

    public void setInfoId(int infoId) {
        this.infoId = infoId;
    }
}
