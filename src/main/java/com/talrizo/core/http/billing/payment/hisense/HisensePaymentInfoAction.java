package com.talrizo.core.http.billing.payment.hisense;

import android.content.Context;

import com.talrizo.core.api.commerce.EcRequest;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;

import java.util.Set;

/**
 * Fetches the Hisense TV payment info for an order; extra is the store's own data, passed on as is.
 */
public class HisensePaymentInfoAction extends EcRequest {

    long orderId;
    String extra;

    public HisensePaymentInfoAction(Context context, long orderId, String extra) {
        super(context);
        this.orderId = orderId;
        this.extra = extra;
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> entries) {
        ActionRequest.addToParames(entries, "order_id", "" + orderId);
        // extra is optional and left out when null
        if (extra != null) ActionRequest.addToParames(entries, "extra", extra);
    }

    @Override
    public String getSubUrl() {
        return "/getHisensePaymentInfo";
    }
}
