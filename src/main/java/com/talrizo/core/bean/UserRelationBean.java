package com.talrizo.core.bean;

public class UserRelationBean extends BaseBean {

    public UserRelationBean() {
    }
}
