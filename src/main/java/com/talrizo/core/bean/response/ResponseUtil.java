package com.talrizo.core.bean.response;

import com.talrizo.core.bean.BaseBean;

public class ResponseUtil extends BaseBean {

    public ResponseUtil() {
    }

    public static boolean isSuccess(ResponseBean response) {
        return ResponseBean.isSuccess(response);
    }
}
