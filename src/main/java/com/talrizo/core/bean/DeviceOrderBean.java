/*
 * Holds one device order: an id, a status code, its creation time, and how many days and months of
 * membership it adds. createTime is a java.util.Date. The two membership amounts are Integers that
 * stay null when the order carries none.
 */
package com.talrizo.core.bean;

import java.util.Date;

public class DeviceOrderBean extends BaseBean {

    private Date createTime;
    private long id;
    private int status;
    private Integer addMemberTimeDay;
    private Integer addMemberTimeMonth;

    public DeviceOrderBean() {
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public Integer getAddMemberTimeDay() {
        return addMemberTimeDay;
    }

    public void setAddMemberTimeDay(Integer addMemberTimeDay) {
        this.addMemberTimeDay = addMemberTimeDay;
    }

    public Integer getAddMemberTimeMonth() {
        return addMemberTimeMonth;
    }

    public void setAddMemberTimeMonth(Integer addMemberTimeMonth) {
        this.addMemberTimeMonth = addMemberTimeMonth;
    }
}
