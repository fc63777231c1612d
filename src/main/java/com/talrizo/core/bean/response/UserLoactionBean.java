package com.talrizo.core.bean.response;

import com.talrizo.core.bean.BaseBean;

public class UserLoactionBean extends BaseBean {

    private long userId;
    private long id;

    public UserLoactionBean() {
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
