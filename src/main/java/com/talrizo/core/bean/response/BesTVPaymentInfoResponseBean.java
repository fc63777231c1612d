/*
 * Response holding two strings, an extra value and an outTradeNo; both stay null until set, and
 * the class does no checking.
 */
package com.talrizo.core.bean.response;

public class BesTVPaymentInfoResponseBean extends ResponseBean {
    private String extra;
    private String outTradeNo;
    public BesTVPaymentInfoResponseBean(){
    }

    public String getExtra() {
        return extra;
    }

    public String getOutTradeNo() {
        return outTradeNo;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setOutTradeNo(String outTradeNo) {
        this.outTradeNo = outTradeNo;
    }
}
