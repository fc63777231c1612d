/*
 * Fetches a single mall address by the int id given at construction, sent as the id parameter.
 */
package com.talrizo.core.api.mall.address;

import android.content.Context;

import com.talrizo.core.api.mall.MallRequest;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;

import java.util.Set;

public class AddressGet extends MallRequest {

    int id;

    public AddressGet(Context context, int id) {
        super(context);
        this.id=id;
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> parames) {
        // The id is sent as decimal text (7 becomes "7"), with no check of its value.
        ActionRequest.addToParames(parames, "id", "" + id);
    }

    @Override
    public String getSubUrl() {
        return "/address/get";
    }
}
