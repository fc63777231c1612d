/*
 * Builds the request for the "/cart/get" sub URL; it adds no parameters of its own, so the
 * prepareParams override is left empty.
 */
package com.talrizo.core.request.cart;

import android.content.Context;

import com.talrizo.core.api.mall.MallRequest;
import com.talrizo.core.bean.EntryBean;

import java.util.Set;

public class GetCartRequest extends MallRequest {

    public GetCartRequest(Context context) {
        super(context);
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {
    }

    @Override
    public String getSubUrl() {
        return "/cart/get";
    }
}
