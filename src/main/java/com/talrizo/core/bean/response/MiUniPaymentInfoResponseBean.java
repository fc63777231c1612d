/*
 * Response body for a unified payment request, carrying the app id, fee, notify URL and outTradeNo
 * that a client needs to start payment, beside the inherited status fields.
 */
package com.talrizo.core.bean.response;

import java.math.BigDecimal;

/**
 * 小米的统一支付
 *
 */
public class MiUniPaymentInfoResponseBean extends ResponseBean {

    private String appId;

    /**
     * BigDecimal holds the amount exactly, with no binary floating-point rounding.
     */
    private BigDecimal fee;

    private String notifyUrl;

    private String outTradeNo;

    public String getAppId() {
        return appId;
    }

    public BigDecimal getFee() {
        return fee;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public String getOutTradeNo() {
        return outTradeNo;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setFee(BigDecimal fee) {
        this.fee = fee;
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    public void setOutTradeNo(String outTradeNo) {
        this.outTradeNo = outTradeNo;
    }
}
