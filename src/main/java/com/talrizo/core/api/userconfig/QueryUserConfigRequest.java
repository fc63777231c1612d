/*
 * Fetches user configuration from /queryUserConfig without any parameters of its own.
 * prepareParams adds nothing to the set, so the path fragment alone sets this call apart.
 */
package com.talrizo.core.api.userconfig;

import android.content.Context;

import com.talrizo.core.action.service.ServiceRequest;
import com.talrizo.core.bean.EntryBean;

import java.util.Set;

public class QueryUserConfigRequest extends ServiceRequest {
    public QueryUserConfigRequest(Context context) {
        super(context);
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> paramsSet) {
    }

    @Override
    public String getSubUrl() {
        return "/queryUserConfig";
    }
}
