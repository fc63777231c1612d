package com.talrizo.core.bean.response;

public class SaveResponseBean extends ResponseBean {

    public SaveResponseBean() {
    }
}
