/*
 * Builds the "/coupon/getAll" request; it carries no parameters of its own, so the prepareParams
 * override adds nothing to the set.
 */
package com.talrizo.core.request.coupon;

import android.content.Context;

import com.talrizo.core.api.mall.MallRequest;
import com.talrizo.core.bean.EntryBean;

import java.util.Set;

public class GetAllCouponsRequest extends MallRequest {

    public GetAllCouponsRequest(Context context) {
        super(context);
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {
    }

    @Override
    public String getSubUrl() {
        return "/coupon/getAll";
    }
}
