/*
 * Sends cart entries and an optional coupon to the "/coupon/match" sub URL, adding each parameter
 * only when it has a value.
 */
package com.talrizo.core.request.coupon;

import android.content.Context;

import com.talrizo.core.api.mall.MallActionBase;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.bean.shop.ShopCart;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.util.JsonUtil;

import java.util.List;
import java.util.Set;

public class MatchCouponRequest extends MallActionBase {

    String entryJson;

    Integer couponId;

    public MatchCouponRequest(Context context, List<ShopCart.ShopCartEntry> cartEntries, Integer couponId) {
        super(context);
        // Serialized once here, so later edits to the list are not reflected in the request.
        this.entryJson = JsonUtil.toJsonString(cartEntries);
        this.couponId = couponId;
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {
        // "entry" is skipped when the JSON is null or empty, and "coupon" when the id is null, so
        // a null couponId sends only the entries.
        if(entryJson!=null && entryJson.length()>0) ActionRequest.addToParames(params, "entry", this.entryJson);
        if(couponId!=null) ActionRequest.addToParames(params, "coupon", couponId+"");
    }

    @Override
    public String getSubUrl() {
        return "/coupon/match";
    }
}
