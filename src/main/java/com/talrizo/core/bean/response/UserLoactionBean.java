package com.talrizo.core.bean.response;

import com.talrizo.core.bean.BaseBean;

public class UserLoactionBean extends BaseBean {

    private long id;
    private Long userId;

    public UserLoactionBean() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }
}
