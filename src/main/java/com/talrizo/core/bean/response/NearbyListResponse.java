package com.talrizo.core.bean.response;

public class NearbyListResponse extends ResponseBean {

    public NearbyListResponse() {
    }
}
