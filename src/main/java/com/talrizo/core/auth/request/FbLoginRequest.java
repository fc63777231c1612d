/*
 * Builds the login call that sends an fb id and token to "/fbLogin".
 */
package com.talrizo.core.auth.request;

import android.content.Context;

import com.talrizo.core.action.service.ServiceRequestWithCache;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;

import java.util.Set;

public class FbLoginRequest extends ServiceRequestWithCache {
    String fbId;
    String fbToken;
    public FbLoginRequest(Context context, String fbId, String fbToken) {
        super(context);
        this.fbId = fbId;
        this.fbToken = fbToken;
        // This call runs after super(context), so it runs once the superclass is built and gives
        // this request its own base URL.
        setBaseUrl("https://auth.service.example/auth");
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> set) {
        // The keys are in snake case, fb_id and fb_token, and the values are passed with no null
        // or blank check.
        ActionRequest.addToParames(set, "fb_id", fbId, "fb_token", fbToken);
    }

    @Override
    public String getSubUrl() {
        return "/fbLogin";
    }
}
