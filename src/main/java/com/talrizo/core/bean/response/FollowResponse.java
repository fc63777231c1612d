package com.talrizo.core.bean.response;

public class FollowResponse extends ResponseBean {

    public FollowResponse() {
    }
}
