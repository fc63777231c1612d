/*
 * Holds seven text values of a payment request as plain bean properties; nothing here computes or
 * checks them, so each value reads back exactly as it was set.
 */
package com.talrizo.core.bean;

public class WeChatPaymentInfoBean extends BaseBean {

    private String noncestr;
    /**
     * Kept as text rather than a number, so it is never parsed or range-checked here.
     */
    private String timestamp;
    /**
     * package is a reserved word in Java, so a field cannot carry that name.
     */
    private String packageValue;
    private String sign;
    private String appId;
    private String partnerId;
    private String prepayId;

    public WeChatPaymentInfoBean() {
    }

    public String getNoncestr() {
        return noncestr;
    }

    public void setNoncestr(String noncestr) {
        this.noncestr = noncestr;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getPackageValue() {
        return packageValue;
    }

    public void setPackageValue(String packageValue) {
        this.packageValue = packageValue;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public void setPartnerId(String partnerId) {
        this.partnerId = partnerId;
    }

    public String getPrepayId() {
        return prepayId;
    }

    public void setPrepayId(String prepayId) {
        this.prepayId = prepayId;
    }
}
