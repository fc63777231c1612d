/*
 * Builds a request on EcBaseRequest whose only own setting is the path
 * /loadAliNextAutoSubDeviceOrder.
 */
package com.talrizo.core.http.billing.payment.alipay;

import android.content.Context;

import com.talrizo.core.api.commerce.EcBaseRequest;
import com.talrizo.core.bean.EntryBean;

import java.util.Set;

public class AlipayNextAutoSubDeviceOrderAction extends EcBaseRequest {
    public AlipayNextAutoSubDeviceOrderAction(Context context) {
        super(context);
    }

    @Override
    public String getSubUrl() {
        return "/loadAliNextAutoSubDeviceOrder";
    }

    /**
     * Adds nothing to entries: unlike the payment-info requests in this package, no order_id or
     * other value is sent.
     */
    @Override
    protected void prepareParams(Set<EntryBean<String, String>> entries) {
    }
}
