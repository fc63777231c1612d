package com.talrizo.core.bean.response;

import com.talrizo.core.bean.BaseBean;

public class RecommendItem extends BaseBean {

    private String reason;
    private long userId;

    public RecommendItem() {
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }
}
