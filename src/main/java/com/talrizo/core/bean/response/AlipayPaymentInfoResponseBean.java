/*
 * Response bean that carries one string, payInfo, through a public no-argument constructor and a
 * plain getter and setter.
 */
package com.talrizo.core.bean.response;

public class AlipayPaymentInfoResponseBean extends ResponseBean {

    private String payInfo;

    public AlipayPaymentInfoResponseBean() {
    }

    public String getPayInfo() {
        return payInfo;
    }

    public void setPayInfo(String payInfo) {
        this.payInfo = payInfo;
    }
}
