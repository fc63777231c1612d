package com.talrizo.core.bean.struct;

import com.talrizo.core.bean.BaseBean;

public class StructuredTrainBean extends BaseBean {

    public StructuredTrainBean() {
    }
}
