package com.talrizo.core.bean;

public class RunSegmentBean extends RouteSegBean {

    public RunSegmentBean() {
    }
}
