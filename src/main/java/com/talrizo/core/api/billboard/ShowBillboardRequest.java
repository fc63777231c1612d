/*
 * Describes the show call for one billboard. It adds a single bid parameter holding the billboard
 * id and pairs it with the /showBillboard path fragment.
 */
package com.talrizo.core.api.billboard;

import android.content.Context;

import com.talrizo.core.action.service.ServiceRequestWithCache;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;

import java.util.Set;

public class ShowBillboardRequest extends ServiceRequestWithCache {

    int billboardId;
    public ShowBillboardRequest(Context context, int billboardId) {
        super(context);
        this.billboardId = billboardId;
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> paramsSet) {
        // The int becomes text through string concatenation, so billboard 42 goes out as bid=42,
        // and no range check is made on the id.
        ActionRequest.addToParames(paramsSet, "bid", ""+this.billboardId);
    }

    @Override
    public String getSubUrl() {
        return "/showBillboard";
    }
}
