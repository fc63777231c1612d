package com.talrizo.core.bean.response;

public class StatusResponseBean extends ResponseBean {

    public StatusResponseBean() {
    }
}
