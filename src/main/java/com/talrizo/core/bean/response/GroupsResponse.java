package com.talrizo.core.bean.response;

public class GroupsResponse extends ResponseBean {

    public GroupsResponse() {
    }
}
