package com.talrizo.core.bean;

import java.util.Date;

public class PayMemberBean extends BaseBean {

    private Date failureTime;

    public PayMemberBean() {
    }

    /** 1 for a paying member; read directly by ContextManager. */
    public int vip;

    public Date getFailureTime() {
        return failureTime;
    }

    public void setFailureTime(Date failureTime) {
        this.failureTime = failureTime;
    }
}
