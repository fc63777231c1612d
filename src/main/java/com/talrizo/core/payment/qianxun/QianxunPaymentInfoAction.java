/*
 * Asks the commerce request base for the payment details of one order at getQianxunTvPaymentInfo,
 * sending only the order id.
 */
package com.talrizo.core.payment.qianxun;

import android.content.Context;

import com.talrizo.core.api.commerce.EcRequest;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;

import java.util.Set;

public class QianxunPaymentInfoAction extends EcRequest {

    private long orderId;

    public QianxunPaymentInfoAction(Context context, long orderId) {
        super(context);
        this.orderId = orderId;
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {
        // The order id is sent in decimal form; orderId 5001 becomes order_id=5001.
        ActionRequest.addToParames(params, "order_id", "" + this.orderId);
    }

    @Override
    public String getSubUrl() {
        return "/getQianxunTvPaymentInfo";
    }
}
