/*
 * Builds a request on EcRequest to /getAlipayPaymentInfo for one order, whose id is fixed at
 * construction and sent as order_id.
 */
package com.talrizo.core.http.billing.payment.alipay;

import android.content.Context;

import com.talrizo.core.api.commerce.EcRequest;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;

import java.util.Set;

public class AlipayPaymentInfoAction extends EcRequest {

    long orderId;

    public AlipayPaymentInfoAction(Context context, long orderId) {
        super(context);
        this.orderId = orderId;
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> entries) {
        // The long becomes a decimal string by concatenation, so 1024 gives "1024"; this parameter
        // is always sent.
        ActionRequest.addToParames(entries, "order_id", "" + orderId);
    }

    @Override
    public String getSubUrl() {
        return "/getAlipayPaymentInfo";
    }
}
