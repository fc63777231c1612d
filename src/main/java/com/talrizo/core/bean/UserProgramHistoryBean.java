/*
 * Holds a userId and an id as longs and a time as a string. Nothing here parses time or checks its
 * format, so callers must convert it themselves.
 */
package com.talrizo.core.bean;

public class UserProgramHistoryBean extends BaseBean {

    private long userId;
    private long id;
    private String time;

    public UserProgramHistoryBean() {
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
