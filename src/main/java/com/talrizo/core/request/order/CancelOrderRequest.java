/*
 * Builds the "/order/cmd/cancel" request, identifying the order by the serial id string given at
 * construction.
 */
package com.talrizo.core.request.order;

import android.content.Context;

import com.talrizo.core.api.mall.MallActionBase;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;

import java.util.Set;

public class CancelOrderRequest extends MallActionBase {

    String serialId;

    public CancelOrderRequest(Context context, String serialId) {
        super(context);
        this.serialId = serialId;
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {
        // The serial id is added as-is, without the "" concatenation the int-valued requests use,
        // so no text conversion happens.
        ActionRequest.addToParames(params, "serial_id", serialId);
    }

    @Override
    public String getSubUrl() {
        return "/order/cmd/cancel";
    }
}
