package com.talrizo.core.bean;

public class FollowStatus extends UserStatBean {

    public FollowStatus() {
    }
}
