package com.talrizo.core.bean.response;

public class UserRelationsResponse extends ResponseBean {

    public UserRelationsResponse() {
    }
}
