/*
 * Builds the "/coupon/redeem" request, sending the code given at construction as the "code"
 * parameter.
 */
package com.talrizo.core.request.coupon;

import android.content.Context;

import com.talrizo.core.api.mall.MallActionBase;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;

import java.util.Set;

public class RedeemCouponRequest extends MallActionBase {

    String code;

    public RedeemCouponRequest(Context context, String code) {
        super(context);
        this.code = code;
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {
        // Concatenating with "" means a null code is sent as the text "null" rather than left out.
        ActionRequest.addToParames(params, "code", "" + code);
    }

    @Override
    public String getSubUrl() {
        return "/coupon/redeem";
    }
}
