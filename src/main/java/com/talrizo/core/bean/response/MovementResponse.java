package com.talrizo.core.bean.response;

public class MovementResponse extends ResponseBean {

    public MovementResponse() {
    }
}
