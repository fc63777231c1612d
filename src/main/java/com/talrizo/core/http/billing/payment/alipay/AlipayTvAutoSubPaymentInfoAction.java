/*
 * Builds a request on EcRequest to /getAlipayTvPaymentInfoSub for one order and an optional coupon
 * instance. Both values are stored by the constructor and read only when prepareParams builds the
 * parameters.
 */
package com.talrizo.core.http.billing.payment.alipay;

import android.content.Context;

import com.talrizo.core.api.commerce.EcRequest;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;

import java.util.Set;

public class AlipayTvAutoSubPaymentInfoAction extends EcRequest {
    public AlipayTvAutoSubPaymentInfoAction(Context context, long orderId, String couponInstId) {
        super(context);
        this.orderId = orderId;
        this.couponInstId = couponInstId;
    }

    long orderId;
    String couponInstId;

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> entries) {
        ActionRequest.addToParames(entries, "order_id", "" + orderId);
        // order_id is always sent. A null couponInstId leaves coupon_inst_id out entirely instead
        // of sending the text "null".
        if(couponInstId != null) ActionRequest.addToParames(entries, "coupon_inst_id", "" + couponInstId);
    }

    @Override
    public String getSubUrl() {
        return "/getAlipayTvPaymentInfoSub";
    }
}
