/*
 * Builds the Huawei payment-info request for one order. The tv flag only picks one of two paths in
 * getSubUrl; the parameters stay the same either way.
 */
package com.talrizo.core.http.billing.payment.huawei;

import android.content.Context;

import com.talrizo.core.api.commerce.EcRequest;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;

import java.util.Set;

/**
 * Fetches the Huawei payment info for an order, from the TV endpoint when tv is true.
 */
public class HuaWeiPaymentInfoAction extends EcRequest {

    long orderId;
    boolean tv;

    public HuaWeiPaymentInfoAction(Context context, long orderId) {
        // The two-argument form fixes tv to false, so it always targets the non-TV path.
        this(context, orderId, false);
    }

    public HuaWeiPaymentInfoAction(Context context, long orderId, boolean tv) {
        super(context);
        this.orderId = orderId;
        this.tv = tv;
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> entries) {
        ActionRequest.addToParames(entries, "order_id", "" + orderId);
    }

    @Override
    public String getSubUrl() {
        // tv is set once in the constructor, so every call on one instance returns the same path.
        return tv ? "/getHuaWeiTvPaymentInfo" : "/getHuaWeiPaymentInfo";
    }
}
