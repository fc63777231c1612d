/*
 * Base for commerce requests built on BaseActionRequest; the constructor sets the base URL to the
 * current server's commerce service endpoint.
 */
package com.talrizo.core.api.commerce;

import android.content.Context;

import com.talrizo.core.base.BaseActionRequest;
import com.talrizo.core.business.config.ServerManager;

public abstract class EcBaseRequest extends BaseActionRequest {
    /**
     * 使用商城服务地址
     */
    public EcBaseRequest(Context context) {
        super(context);
        this.setBaseUrl(ServerManager.getInstance().getCurrentServer().getServiceEc());
    }
}
