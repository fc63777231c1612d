/*
 * Builds the "/sku/get" request, sending the sku id as the "id" parameter; its path sits outside
 * the "/item" paths the other requests in this package use.
 */
package com.talrizo.core.request.item;

import android.content.Context;

import com.talrizo.core.api.mall.MallRequest;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;

import java.util.Set;

public class GetSkuRequest extends MallRequest {

    int skuId;

    public GetSkuRequest(Context context, int skuId) {
        super(context);
        this.skuId = skuId;
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {
        // The int becomes decimal text, so 15 is sent as "15".
        ActionRequest.addToParames(params, "id", "" + skuId);
    }

    @Override
    public String getSubUrl() {
        return "/sku/get";
    }
}
