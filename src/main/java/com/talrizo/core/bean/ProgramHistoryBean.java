/*
 * Tracks a user's progress in one program: the last daily entry reached and when that changed.
 */
package com.talrizo.core.bean;

import java.util.Date;

public class ProgramHistoryBean extends BaseBean {

    private int programId;
    /**
     * Holds a daily entry id, compared by value with ProgramDailyBean.getId.
     */
    private int lastDailyId;
    /**
     * A Date, null until set; the getter returns the same mutable object that was stored.
     */
    private Date updateTime;
    private long userId;

    public ProgramHistoryBean() {
    }

    public int getProgramId() {
        return programId;
    }

    public void setProgramId(int programId) {
        this.programId = programId;
    }

    public int getLastDailyId() {
        return lastDailyId;
    }

    public void setLastDailyId(int lastDailyId) {
        this.lastDailyId = lastDailyId;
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
