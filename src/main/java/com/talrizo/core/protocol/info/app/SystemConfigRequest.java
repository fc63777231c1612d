/*
 * Requests the path /systemConfig under the service-info base with a GET.
 */
package com.talrizo.core.protocol.info.app;

import android.content.Context;

import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.protocol.info.BaseInfoGetRequest;

import java.util.Set;

public class SystemConfigRequest extends BaseInfoGetRequest {
    public SystemConfigRequest(Context context) {
        super(context);
    }

    /**
     * Leaves params unchanged, so this request adds no parameters of its own.
     */
    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {
    }

    @Override
    public String getSubUrl() {
        return "/systemConfig";
    }
}
