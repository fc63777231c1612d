package com.talrizo.core.bean;

import com.talrizo.core.bean.response.ResponseBean;

public class ResultBean extends ResponseBean {

    public ResultBean() {
    }
}
