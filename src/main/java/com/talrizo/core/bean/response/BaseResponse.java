package com.talrizo.core.bean.response;

public class BaseResponse extends ResponseBean {

    public BaseResponse() {
    }
}
