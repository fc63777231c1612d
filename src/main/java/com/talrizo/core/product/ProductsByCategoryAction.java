/*
 * Lists the products in one category from /listProducts through the commerce base request, sending
 * the category id.
 */
package com.talrizo.core.product;

import android.content.Context;

import com.talrizo.core.api.commerce.EcBaseRequest;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;

import java.util.Set;

public class ProductsByCategoryAction extends EcBaseRequest {

    long categoryId;

    public ProductsByCategoryAction(Context context, long categoryId) {
        super(context);
        this.categoryId = categoryId;
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {
        // categoryId is always sent; for example, 12 becomes category_id=12.
        ActionRequest.addToParames(params, "category_id", "" + categoryId);
    }

    @Override
    public String getSubUrl() {
        return "/listProducts";
    }
}
