/*
 * Builds a request on EcRequest to /getTclTvPaymentInfo2 for one order, whose id is fixed at
 * construction.
 */
package com.talrizo.core.http.billing.payment.tcl;

import android.content.Context;

import com.talrizo.core.api.commerce.EcRequest;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;

import java.util.Set;

public class TclTvPaymentInfo2Action extends EcRequest {

    long orderId;
    public TclTvPaymentInfo2Action(Context context, long orderId) {
        super(context);
        this.orderId = orderId;
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> entries) {
        // The only parameter is order_id, the long written as a decimal string, so 77 gives "77".
        ActionRequest.addToParames(entries, "order_id", "" + orderId);
    }

    @Override
    public String getSubUrl() {
        return "/getTclTvPaymentInfo2";
    }
}
