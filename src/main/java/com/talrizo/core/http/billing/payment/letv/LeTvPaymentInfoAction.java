/*
 * Builds the LeTV payment-info request for one order, with an optional coupon instance id.
 * prepareParams always adds order_id and adds coupon_inst_id only when that id is set.
 */
package com.talrizo.core.http.billing.payment.letv;

import android.content.Context;

import com.talrizo.core.api.commerce.EcRequest;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;

import java.util.Set;

/**
 * Fetches the LeTV payment info for an order.
 */
public class LeTvPaymentInfoAction extends EcRequest {

    long orderId;
    String couponInstId;

    public LeTvPaymentInfoAction(Context context, long orderId, String couponInstId) {
        super(context);
        this.orderId = orderId;
        this.couponInstId = couponInstId;
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> entries) {
        // With orderId 5 and couponInstId null, the only parameter added is order_id="5". With
        // couponInstId "c1", both parameters are sent.
        ActionRequest.addToParames(entries, "order_id", "" + orderId);
        // coupon_inst_id is optional and left out when null
        if (couponInstId != null) ActionRequest.addToParames(entries, "coupon_inst_id", couponInstId);
    }

    @Override
    public String getSubUrl() {
        return "/getLeTvPaymentInfo";
    }
}
