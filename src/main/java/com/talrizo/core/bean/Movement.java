package com.talrizo.core.bean;

public class Movement extends BaseBean {

    public Movement() {
    }
}
