package com.talrizo.core.bean;

public class FollowStatus extends BaseBean {

    public FollowStatus() {
    }
}
