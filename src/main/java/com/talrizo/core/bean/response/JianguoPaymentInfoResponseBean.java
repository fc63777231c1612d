/*
 * Response carrying five strings for a payment: an app id, a notify URL, a trade number and two
 * pay URLs, one for each payment method. Each is null until its setter runs.
 */
package com.talrizo.core.bean.response;

public class JianguoPaymentInfoResponseBean extends ResponseBean {
    private String appId;
    private String notifyUrl;
    private String outTradeNo;
    /**
     * The Alipay and WeChat URLs are held separately, so setting one leaves the other as it was.
     */
    private String payUrlAlipay;
    private String payUrlWechat;

    public JianguoPaymentInfoResponseBean(){
    }

    public String getAppId() {
        return appId;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public String getOutTradeNo() {
        return outTradeNo;
    }

    public String getPayUrlAlipay() {
        return payUrlAlipay;
    }

    public String getPayUrlWechat() {
        return payUrlWechat;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    public void setOutTradeNo(String outTradeNo) {
        this.outTradeNo = outTradeNo;
    }

    public void setPayUrlAlipay(String payUrlAlipay) {
        this.payUrlAlipay = payUrlAlipay;
    }

    public void setPayUrlWechat(String payUrlWechat) {
        this.payUrlWechat = payUrlWechat;
    }
}
