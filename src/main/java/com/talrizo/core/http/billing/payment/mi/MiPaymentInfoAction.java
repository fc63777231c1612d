/*
 * Builds the Xiaomi payment-info request for one order, handing EcRequest the single order_id
 * parameter and a fixed path.
 */
package com.talrizo.core.http.billing.payment.mi;

import android.content.Context;

import com.talrizo.core.api.commerce.EcRequest;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;

import java.util.Set;

/**
 * Fetches the Xiaomi (MiUni) payment info for an order.
 */
public class MiPaymentInfoAction extends EcRequest {

    long orderId;

    public MiPaymentInfoAction(Context context, long orderId) {
        super(context);
        this.orderId = orderId;
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> entries) {
        // The long becomes decimal text, so an id of 9 is sent as "9". Nothing else is added.
        ActionRequest.addToParames(entries, "order_id", "" + orderId);
    }

    @Override
    public String getSubUrl() {
        return "/getMiPaymentInfo";
    }
}
