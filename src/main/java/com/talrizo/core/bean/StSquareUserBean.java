/*
 * Holds two long ids, userId and the record's own id; both read zero until set and nothing checks
 * them.
 */
package com.talrizo.core.bean;

public class StSquareUserBean extends BaseBean {

    private long userId;
    private long id;

    public StSquareUserBean() {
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
}
