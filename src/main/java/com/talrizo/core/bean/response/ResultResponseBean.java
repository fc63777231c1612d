package com.talrizo.core.bean.response;

public class ResultResponseBean extends ResponseBean {

    public ResultResponseBean() {
    }
}
