/*
 * Links a Sina id and name to a userId, alongside a myUserId.
 */
package com.talrizo.core.bean;

public class SinaRecordBean extends BaseBean {

    private String name;
    private long userId;
    /**
     * userId and myUserId are both longs that default to 0, so an unset id reads as 0, not null.
     */
    private long myUserId;
    private String sinaId;

    public SinaRecordBean() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getMyUserId() {
        return myUserId;
    }

    public void setMyUserId(long myUserId) {
        this.myUserId = myUserId;
    }

    public String getSinaId() {
        return sinaId;
    }

    public void setSinaId(String sinaId) {
        this.sinaId = sinaId;
    }
}
