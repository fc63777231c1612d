package com.talrizo.core.bean.response;

public class MovementsResponseBean extends ResponseBean {

    public MovementsResponseBean() {
    }
}
