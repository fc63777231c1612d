/*
 * Queries a single device order by its id at /queryDeviceOrder on the commerce service.
 */
package com.talrizo.core.api.commerce.order;

import android.content.Context;

import com.talrizo.core.api.commerce.EcRequest;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;

import java.util.Set;

public class DeviceOrderQuery extends EcRequest {

    long orderId;

    public DeviceOrderQuery(Context context, long orderId) {
        super(context);
        this.orderId = orderId;
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {
        // Sent under device_order_id, not order_id as in the fail log; the long goes out in
        // decimal.
        ActionRequest.addToParames(params, "device_order_id", "" + orderId);
    }

    @Override
    public String getSubUrl() {
        return "/queryDeviceOrder";
    }

}
