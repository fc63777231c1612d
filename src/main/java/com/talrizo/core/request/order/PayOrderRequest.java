/*
 * Builds the "/order/cmd/pay" request for an order serial id, with an optional pay way.
 */
package com.talrizo.core.request.order;

import android.content.Context;

import com.talrizo.core.api.mall.MallActionBase;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;

import java.util.Set;

public class PayOrderRequest extends MallActionBase {

    String serialId;

    String payWay;

    public PayOrderRequest(Context context, String serialId, String payWay) {
        super(context);
        this.serialId = serialId;
        this.payWay = payWay;
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {
        ActionRequest.addToParames(params, "serial_id", serialId);
        // A null payWay leaves the parameter out; the key here is "payway", while the create
        // request uses "pay_way".
        if(payWay!=null) ActionRequest.addToParames(params, "payway", payWay);
    }

    @Override
    public String getSubUrl() {
        return "/order/cmd/pay";
    }
}
