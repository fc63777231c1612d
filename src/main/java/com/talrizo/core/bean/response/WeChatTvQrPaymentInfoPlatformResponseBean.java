/*
 * Response holding only a WeChatPaymentInfoBean under paynfo, the same field as the payment info
 * response but without its k string.
 */
package com.talrizo.core.bean.response;

import com.talrizo.core.bean.WeChatPaymentInfoBean;

public class WeChatTvQrPaymentInfoPlatformResponseBean extends ResponseBean {

    private WeChatPaymentInfoBean paynfo;

    public WeChatPaymentInfoBean getPaynfo() {
        return paynfo;
    }

    public void setPaynfo(WeChatPaymentInfoBean paynfo) {
        this.paynfo = paynfo;
    }
}
