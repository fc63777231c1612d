/*
 * Fetches one order through "/order/view/get", identified by the serial id string given at
 * construction.
 */
package com.talrizo.core.request.order;

import android.content.Context;

import com.talrizo.core.api.mall.MallRequest;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;

import java.util.Set;

public class GetOrderRequest extends MallRequest {

    String serialId;

    public GetOrderRequest(Context context, String serialId) {
        super(context);
        this.serialId = serialId;
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {
        // Uses the same "serial_id" key as the cancel, pay and sign requests, so the same string
        // can be passed to each of them.
        ActionRequest.addToParames(params, "serial_id", serialId);
    }

    @Override
    public String getSubUrl() {
        return "/order/view/get";
    }
}
