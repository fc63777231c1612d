/*
 * Builds the "/order/cmd/sign" request, sending the order's serial id as the only parameter under
 * "serial_id".
 */
package com.talrizo.core.request.order;

import android.content.Context;

import com.talrizo.core.api.mall.MallActionBase;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;

import java.util.Set;

public class SignOrderRequest extends MallActionBase {

    String serialId;

    public SignOrderRequest(Context context, String serialId) {
        super(context);
        this.serialId = serialId;
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {
        // The string is added unchanged, with no null or empty check before it goes into the set.
        ActionRequest.addToParames(params, "serial_id", serialId);
    }

    @Override
    public String getSubUrl() {
        return "/order/cmd/sign";
    }
}
