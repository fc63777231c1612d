package com.talrizo.core.bean;

public class UserRelationBean extends UserStatBean {

    public UserRelationBean() {
    }
}
