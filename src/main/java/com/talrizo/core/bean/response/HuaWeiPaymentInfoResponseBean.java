/*
 * Response wrapping a HuaWeiPaymentInfo bean, so the payment parameters travel as one nested
 * object rather than as fields of this class.
 */
package com.talrizo.core.bean.response;

import com.talrizo.core.bean.huawei.HuaWeiPaymentInfo;

public class HuaWeiPaymentInfoResponseBean extends ResponseBean {
    private HuaWeiPaymentInfo huaWeiPaymentInfo;
    public HuaWeiPaymentInfoResponseBean(){
    }

    public HuaWeiPaymentInfo getHuaWeiPaymentInfo() {
        return huaWeiPaymentInfo;
    }

    public void setHuaWeiPaymentInfo(HuaWeiPaymentInfo huaWeiPaymentInfo) {
        this.huaWeiPaymentInfo = huaWeiPaymentInfo;
    }
}
