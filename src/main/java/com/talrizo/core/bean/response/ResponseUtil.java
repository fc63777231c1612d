package com.talrizo.core.bean.response;

import com.talrizo.core.bean.BaseBean;

public class ResponseUtil extends BaseBean {

    public ResponseUtil() {
    }
}
