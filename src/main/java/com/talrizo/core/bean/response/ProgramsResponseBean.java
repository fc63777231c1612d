package com.talrizo.core.bean.response;

public class ProgramsResponseBean extends ResponseBean {

    public ProgramsResponseBean() {
    }
}
