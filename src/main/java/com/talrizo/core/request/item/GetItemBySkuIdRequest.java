/*
 * Builds the "/item/getBySkuId" request, passing the sku id under the key "id" rather than a
 * sku-specific key.
 */
package com.talrizo.core.request.item;

import android.content.Context;

import com.talrizo.core.api.mall.MallRequest;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;

import java.util.Set;

public class GetItemBySkuIdRequest extends MallRequest {

    int skuId;

    public GetItemBySkuIdRequest(Context context, int skuId) {
        super(context);
        this.skuId = skuId;
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {
        // The id goes out as decimal text, so a skuId of 7 becomes "7".
        ActionRequest.addToParames(params, "id", "" + skuId);
    }

    @Override
    public String getSubUrl() {
        return "/item/getBySkuId";
    }
}
