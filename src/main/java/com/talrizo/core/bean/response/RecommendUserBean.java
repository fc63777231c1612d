/*
 * BaseBean describing one recommended user by an int type code, a long user id and a reason
 * string.
 */
package com.talrizo.core.bean.response;

import com.talrizo.core.bean.BaseBean;

public class RecommendUserBean extends BaseBean {

    private int type;
    /**
     * A primitive long, so an unset user id reads 0 rather than null; the int type likewise reads
     * 0 and accepts any value.
     */
    private long userId;
    private String reason;

    public RecommendUserBean() {
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }
}
