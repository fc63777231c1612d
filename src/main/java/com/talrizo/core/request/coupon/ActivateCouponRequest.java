/*
 * Builds the "/coupon/activate" request, sending the coupon id given at construction as the
 * "coupon_id" parameter.
 */
package com.talrizo.core.request.coupon;

import android.content.Context;

import com.talrizo.core.api.mall.MallActionBase;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;

import java.util.Set;

public class ActivateCouponRequest extends MallActionBase {

    int couponId;

    public ActivateCouponRequest(Context context, int couponId) {
        super(context);
        this.couponId = couponId;
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {
        // The int is turned into its decimal text by string concatenation, so an id of 42 is sent
        // as "42".
        ActionRequest.addToParames(params, "coupon_id", "" + couponId);
    }

    @Override
    public String getSubUrl() {
        return "/coupon/activate";
    }
}
