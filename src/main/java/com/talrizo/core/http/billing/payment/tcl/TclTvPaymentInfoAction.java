/*
 * Holds one order id and hands it to EcRequest as the single order_id parameter, with the path
 * fixed by getSubUrl.
 */
package com.talrizo.core.http.billing.payment.tcl;

import android.content.Context;

import com.talrizo.core.api.commerce.EcRequest;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;

import java.util.Set;

/**
 * Deprecated. It sends the same single order_id as TclTvPaymentInfo2Action, but to
 * /getTclTvPaymentInfo.
 */
@Deprecated
public class TclTvPaymentInfoAction extends EcRequest {

    long orderId;
    public TclTvPaymentInfoAction(Context context, long orderId) {
        super(context);
        this.orderId = orderId;
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> entries) {
        // The id is sent as decimal text without any range check, so 0 goes out as "0".
        ActionRequest.addToParames(entries, "order_id", "" + orderId);
    }

    @Override
    public String getSubUrl() {
        return "/getTclTvPaymentInfo";
    }
}
