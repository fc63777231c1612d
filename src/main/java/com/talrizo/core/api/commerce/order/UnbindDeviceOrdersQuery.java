/*
 * Fetches the current user's orders that the checkout has not yet bound, via
 * /getUnbindDeviceOrders. No parameters are added here, so the request carries only what the base
 * class adds.
 */
package com.talrizo.core.api.commerce.order;

import android.content.Context;

import com.talrizo.core.api.commerce.EcRequest;
import com.talrizo.core.bean.EntryBean;

import java.util.Set;

/**
 * 查询用户在收银台未绑定的订单
 */
public class UnbindDeviceOrdersQuery extends EcRequest {

    public UnbindDeviceOrdersQuery(Context context) {
        super(context);
    }

    @Override
    public String getSubUrl() {
        return "/getUnbindDeviceOrders";
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {
    }
}
