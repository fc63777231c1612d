/*
 * Builds the "/item/getByCategory" request, sending the category id under the generic "id" key
 * like the other item requests.
 */
package com.talrizo.core.request.item;

import android.content.Context;

import com.talrizo.core.api.mall.MallRequest;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;

import java.util.Set;

public class GetItemsByCategoryRequest extends MallRequest {

    int categoryId;

    public GetItemsByCategoryRequest(Context context, int categoryId) {
        super(context);
        this.categoryId = categoryId;
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {
        // No range check happens here; the int is sent as text, so 0 goes out as "0".
        ActionRequest.addToParames(params, "id", "" + categoryId);
    }

    @Override
    public String getSubUrl() {
        return "/item/getByCategory";
    }
}
