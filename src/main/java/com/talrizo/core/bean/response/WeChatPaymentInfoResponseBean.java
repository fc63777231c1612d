/*
 * Response pairing a string k with a WeChatPaymentInfoBean under paynfo. Both are stored and
 * returned as given through plain accessors with no derived logic.
 */
package com.talrizo.core.bean.response;

import com.talrizo.core.bean.WeChatPaymentInfoBean;

public class WeChatPaymentInfoResponseBean extends ResponseBean {
    private String k;
    private WeChatPaymentInfoBean paynfo;

    public String getK() {
        return k;
    }

    public void setK(String k) {
        this.k = k;
    }

    public WeChatPaymentInfoBean getPaynfo() {
        return paynfo;
    }

    public void setPaynfo(WeChatPaymentInfoBean paynfo) {
        this.paynfo = paynfo;
    }
}
