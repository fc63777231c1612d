/*
 * Describes the click call for one billboard. It adds a single bid parameter holding the billboard
 * id and pairs it with the /clickBillboard path fragment.
 */
package com.talrizo.core.api.billboard;

import android.content.Context;

import com.talrizo.core.action.service.ServiceRequestWithCache;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;

import java.util.Set;

public class ClickBillboardRequest extends ServiceRequestWithCache {

    int billboardId;
    public ClickBillboardRequest(Context context, int billboardId) {
        super(context);
        this.billboardId = billboardId;
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> paramsSet) {
        // The int becomes text through string concatenation, so billboard 42 is sent as bid=42,
        // and 0 or a negative id is sent as given.
        ActionRequest.addToParames(paramsSet, "bid", ""+this.billboardId);
    }

    @Override
    public String getSubUrl() {
        return "/clickBillboard";
    }
}
