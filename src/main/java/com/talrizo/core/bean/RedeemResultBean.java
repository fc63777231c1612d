/*
 * Carries the outcome of a redeem call: a message and a URL in rfUrl, both set and read through
 * plain accessors.
 */
package com.talrizo.core.bean;

public class RedeemResultBean extends BaseBean {

    private String rfUrl;
    private String message;

    public String getMessage() {
        return message;
    }

    public String getRfUrl() {
        return rfUrl;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setRfUrl(String rfUrl) {
        this.rfUrl = rfUrl;
    }
    
}
