/*
 * Fetches products by id from /getProductByIds, adding one repeated id field for each supplied
 * product id.
 */
package com.talrizo.core.product;

import android.content.Context;

import com.talrizo.core.api.commerce.EcBaseRequest;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;

import java.util.Collection;
import java.util.Set;

public class ProductsByIdsAction extends EcBaseRequest {

    Collection<Long> productIds;

    public ProductsByIdsAction(Context context, Collection<Long> productIds) {
        super(context);
        this.productIds = productIds;
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {
        // A null collection sends no ids. Otherwise [10, 11] adds id=10 and id=11, and a null
        // element is sent as "null".
        if (productIds != null) {
            for (Long productId : productIds) {
                ActionRequest.addToParames(params, "id", "" + productId);
            }
        }
    }

    @Override
    public String getSubUrl() {
        return "/getProductByIds";
    }
}
