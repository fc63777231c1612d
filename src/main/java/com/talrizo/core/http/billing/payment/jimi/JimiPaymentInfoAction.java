/*
 * Builds the Jimi payment-info request, sending one order id as order_id to a fixed path through
 * the two EcRequest hooks.
 */
package com.talrizo.core.http.billing.payment.jimi;

import android.content.Context;

import com.talrizo.core.api.commerce.EcRequest;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;

import java.util.Set;

/**
 * Fetches the Jimi payment info for an order.
 */
public class JimiPaymentInfoAction extends EcRequest {

    long orderId;

    public JimiPaymentInfoAction(Context context, long orderId) {
        super(context);
        this.orderId = orderId;
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> entries) {
        // The long becomes decimal text, so an id of 3001 is sent as "3001".
        ActionRequest.addToParames(entries, "order_id", "" + orderId);
    }

    @Override
    public String getSubUrl() {
        return "/getJimiPaymentInfo";
    }
}
