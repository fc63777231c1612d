/*
 * Creates an order through "/order/cmd/create" from cart entries and a pay way, adding address,
 * coupon and remark only when present. The cart list becomes JSON in the constructor and is kept
 * as a string, so the request reflects the entries as they were when it was built.
 */
package com.talrizo.core.request.order;

import android.content.Context;

import com.talrizo.core.api.mall.MallActionBase;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.bean.shop.ShopCart;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.util.JsonUtil;

import java.util.List;
import java.util.Set;

public class CreateOrderRequest extends MallActionBase {

    String entryJson;

    Integer couponId;

    Integer addressId;

    String payWay;

    String remark;

    public CreateOrderRequest(Context context, List<ShopCart.ShopCartEntry> cartEntries, Integer couponId, Integer addressId, String payWay, String remark) {
        super(context);
        this.entryJson = JsonUtil.toJsonString(cartEntries);
        this.couponId = couponId;
        this.addressId = addressId;
        this.payWay = payWay;
        this.remark = remark;
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {
        // Entry and pay_way are passed in one call as key and value pairs and are added on every
        // call, with no null check.
        ActionRequest.addToParames(params, "entry", this.entryJson, "pay_way", this.payWay);
        if(this.addressId!=null) ActionRequest.addToParames(params, "address_id", "" + this.addressId);
        if(this.couponId!=null) ActionRequest.addToParames(params, "coupon_id", "" + this.couponId);
        // A remark of only whitespace, such as "  ", is dropped, but a non-blank one is sent
        // untrimmed, so " note " keeps its spaces.
        if(this.remark!=null && this.remark.trim().length()>0) ActionRequest.addToParames(params, "remark", this.remark);
    }

    @Override
    public String getSubUrl() {
        return "/order/cmd/create";
    }
}
