/*
 * Records which user took part in an info item and when, as plain fields over BaseBean.
 */
package com.talrizo.core.bean;

public class PartakeInfoBean extends BaseBean {

    private long updateTime;
    private int infoId;
    /**
     * Boxed Long, so it can be null, unlike infoId and updateTime, which default to 0.
     */
    private Long userId;

    public PartakeInfoBean() {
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

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }
}
