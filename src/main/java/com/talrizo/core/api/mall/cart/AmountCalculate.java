/*
 * Asks the mall service to calculate an amount for cart entries, an optional coupon and a
 * province/city. The constructor turns the entries into one JSON string. prepareParams then sends
 * each of the four values only when it is non-null.
 */
package com.talrizo.core.api.mall.cart;

import android.content.Context;

import com.talrizo.core.api.mall.MallActionBase;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.bean.shop.ShopCart;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.util.JsonUtil;

import java.util.Collection;
import java.util.Set;

public class AmountCalculate extends MallActionBase {
    String entry;
    Integer couponId;
    String province, city;

    public AmountCalculate(Context context, Collection<ShopCart.ShopCartEntry> entries, Integer couponId, String province, String city) {
        super(context);
        // Converted to JSON here, once, so later changes to the collection do not reach this
        // request.
        this.entry = JsonUtil.toJsonString(entries);
        this.couponId = couponId;
        this.province = province;
        this.city = city;
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> parames) {
        if (this.entry != null) ActionRequest.addToParames(parames, "entry", this.entry);
        // For example, couponId 12 is sent as coupon_id "12"; a null couponId leaves the key out.
        if (this.couponId != null) ActionRequest.addToParames(parames, "coupon_id", this.couponId + "");
        if (this.province != null) ActionRequest.addToParames(parames, "province", this.province);
        if (this.city != null) ActionRequest.addToParames(parames, "city", this.city);
    }

    @Override
    public String getSubUrl() {
        return "/amount/calculate";
    }
}
