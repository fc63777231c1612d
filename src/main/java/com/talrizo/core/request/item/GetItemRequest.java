/*
 * Builds the "/item/get" request for one item, sending its id as the "id" parameter.
 */
package com.talrizo.core.request.item;

import android.content.Context;

import com.talrizo.core.api.mall.MallRequest;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;

import java.util.Set;

public class GetItemRequest extends MallRequest {

    int itemId;
    public GetItemRequest(Context context, int itemId) {
        super(context);
        this.itemId = itemId;
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {
        // String concatenation turns the int into decimal text; a negative id such as -1 is sent
        // as "-1" with no range check.
        ActionRequest.addToParames(params, "id", "" + itemId);
    }

    @Override
    public String getSubUrl() {
        return "/item/get";
    }
}
