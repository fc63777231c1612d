/*
 * Wraps a single Integer, dakaStatus, which reads null rather than zero until it is set.
 */
package com.talrizo.core.bean;

public class TvQRCodeBean extends BaseBean {

    private Integer dakaStatus;

    public TvQRCodeBean() {
    }

    public Integer getDakaStatus() {
        return dakaStatus;
    }

    public void setDakaStatus(Integer dakaStatus) {
        this.dakaStatus = dakaStatus;
    }
}
