/*
 * Sends a uuid as the only parameter to the "/wxwd/checkUserLogin" sub-path, using a base URL set
 * in the constructor.
 */
package com.talrizo.core.auth.request;

import android.content.Context;

import com.talrizo.core.action.service.ServiceRequestWithCache;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;

import java.util.Set;

public class WxCheckUserLoginRequest extends ServiceRequestWithCache {
    String uuid;

    public WxCheckUserLoginRequest(Context context, String uuid) {
        super(context);
        this.uuid = uuid;
        // This runs after super(context) and gives the request its own base URL. The other wxwd
        // and wxyg requests set the same one.
        setBaseUrl("https://user.service.example/user");
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> set) {
        ActionRequest.addToParames(set, "uuid", uuid);
    }

    @Override
    public String getSubUrl() {
        return "/wxwd/checkUserLogin";
    }
}
