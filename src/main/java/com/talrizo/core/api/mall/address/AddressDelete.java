/*
 * Asks the mall service to delete one address, identified by the int id given at construction.
 */
package com.talrizo.core.api.mall.address;

import android.content.Context;

import com.talrizo.core.api.mall.MallRequest;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;

import java.util.Set;

public class AddressDelete extends MallRequest {

    int id;

    public AddressDelete(Context context, int id) {
        super(context);
        this.id=id;
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> parames) {
        // The id is sent as decimal text (42 becomes "42"); no range check is done here.
        ActionRequest.addToParames(parames, "id", "" + id);
    }

    @Override
    public String getSubUrl() {
        return "/address/delete";
    }
}
