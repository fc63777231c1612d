/*
 * Builds a request on EcBaseRequest whose only own setting is the path
 * /cancelAliAutoSubDeviceOrder.
 */
package com.talrizo.core.http.billing.payment.alipay;

import android.content.Context;

import com.talrizo.core.api.commerce.EcBaseRequest;
import com.talrizo.core.bean.EntryBean;

import java.util.Set;

public class AlipayCancelAutoSubDeviceOrderAction extends EcBaseRequest {
    public AlipayCancelAutoSubDeviceOrderAction(Context context) {
        super(context);
    }

    @Override
    public String getSubUrl() {
        return "/cancelAliAutoSubDeviceOrder";
    }

    /**
     * Adds nothing to entries: unlike the payment-info requests in this package, no order_id or
     * other value is sent.
     */
    @Override
    protected void prepareParams(Set<EntryBean<String, String>> entries) {
    }
}
