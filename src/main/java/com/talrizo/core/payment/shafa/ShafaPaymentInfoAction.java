/*
 * Requests payment details for a single order from getShafaPaymentInfo through the commerce
 * request base, passing the order id.
 */
package com.talrizo.core.payment.shafa;

import android.content.Context;

import com.talrizo.core.api.commerce.EcRequest;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;

import java.util.Set;

public class ShafaPaymentInfoAction extends EcRequest {

    long orderId;

    public ShafaPaymentInfoAction(Context context, long orderId) {
        super(context);
        this.orderId = orderId;
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {
        // The id is always sent; for example, orderId 77 yields order_id=77.
        ActionRequest.addToParames(params, "order_id", "" + orderId);
    }

    @Override
    public String getSubUrl() {
        return "/getShafaPaymentInfo";
    }
}
