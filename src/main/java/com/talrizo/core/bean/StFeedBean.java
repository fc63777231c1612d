/*
 * Holds one record of string, int and timestamp properties with no logic of its own. Every setter
 * stores its argument as given, so null strings and any int value are accepted, and unset fields
 * stay null or zero.
 */
package com.talrizo.core.bean;

import java.util.Date;

public class StFeedBean extends BaseBean {

    private String stDesc;
    private String stMatters;
    private int structId;
    private String stTitle;
    private int stTime;
    private String stPart;
    /**
     * createTime is a long while updateTime is a java.util.Date, so code that compares or
     * serializes the two timestamps has to handle each type separately.
     */
    private long createTime;
    private Date updateTime;

    public StFeedBean() {
    }

    public String getStDesc() {
        return stDesc;
    }

    public void setStDesc(String stDesc) {
        this.stDesc = stDesc;
    }

    public String getStMatters() {
        return stMatters;
    }

    public void setStMatters(String stMatters) {
        this.stMatters = stMatters;
    }

    public int getStructId() {
        return structId;
    }

    public void setStructId(int structId) {
        this.structId = structId;
    }

    public String getStTitle() {
        return stTitle;
    }

    public void setStTitle(String stTitle) {
        this.stTitle = stTitle;
    }

    public int getStTime() {
        return stTime;
    }

    public void setStTime(int stTime) {
        this.stTime = stTime;
    }

    public String getStPart() {
        return stPart;
    }

    public void setStPart(String stPart) {
        this.stPart = stPart;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    /**
     * The Date is kept by reference and the getter returns that same object, so mutating it
     * afterwards changes this bean as well.
     */
    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }
}
