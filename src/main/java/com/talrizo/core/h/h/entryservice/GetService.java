/*
 * Fetches an entry service by serial id; unlike the other entry-service requests it extends
 * MallRequest, and it sends only serial_id to /entry/service/get.
 */
package com.talrizo.core.h.h.entryservice;

import android.content.Context;

import com.talrizo.core.api.mall.MallRequest;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;

import java.util.Set;

public class GetService  extends MallRequest {

    String serialId;

    public GetService(Context context, String serialId) {
        super(context);
        this.serialId = serialId;
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {
        ActionRequest.addToParames(params, "serial_id", this.serialId);
    }

    @Override
    public String getSubUrl() {
        return "/entry/service/get";
    }
}
