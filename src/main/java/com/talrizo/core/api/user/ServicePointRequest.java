/*
 * Base for point-service requests. The constructor reads the current server's point service
 * address once and uses it as the base URL.
 */
package com.talrizo.core.api.user;

import android.content.Context;

import com.talrizo.core.base.BaseActionRequest;
import com.talrizo.core.business.config.ServerManager;

public abstract class ServicePointRequest extends BaseActionRequest {
    public ServicePointRequest(Context context) {
        super(context);
        this.setBaseUrl(ServerManager.getInstance().getCurrentServer().getServicePoint());
    }
}
