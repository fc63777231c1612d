package com.talrizo.core.bean;

public class ResultBean extends BaseBean {

    public ResultBean() {
    }
}
