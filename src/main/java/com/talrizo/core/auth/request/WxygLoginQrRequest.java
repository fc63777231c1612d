/*
 * Sends a uuid as the only parameter to "/wxyg/requestLoginQR". It mirrors WxLoginQrRequest except
 * that the path starts with wxyg instead of wxwd.
 */
package com.talrizo.core.auth.request;

import android.content.Context;

import com.talrizo.core.action.service.ServiceRequestWithCache;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;

import java.util.Set;

public class WxygLoginQrRequest extends ServiceRequestWithCache {
    String uuid;

    public WxygLoginQrRequest(Context context, String uuid) {
        super(context);
        this.uuid = uuid;

        // This runs after super(context), so the base URL set here is the one this request
        // carries.
        setBaseUrl("https://user.service.example/user");
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> set) {
       ActionRequest.addToParames(set, "uuid", uuid);
    }

    @Override
    public String getSubUrl() {
        return "/wxyg/requestLoginQR";
    }
}
