/*
 * Response body for a membership purchase, returning the payment order as a PayMemberBean next to
 * the inherited status and message.
 */
package com.talrizo.core.bean.response;

import com.talrizo.core.bean.PayMemberBean;

/**
 * 购买会员返回消息体
 *
 */
public class PayMemberResponseBean extends ResponseBean {

    private PayMemberBean payMember; // 支付订单信息

    public PayMemberBean getPayMember() {
        return payMember;
    }

    public void setPayMember(PayMemberBean payMember) {
        this.payMember = payMember;
    }

}
