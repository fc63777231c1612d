/*
 * Base for advertising requests: the constructor points the base URL at the current server's
 * advertising service, so subclasses only supply a sub-path and parameters.
 */
package com.talrizo.core.api.advert;

import android.content.Context;

import com.talrizo.core.base.BaseActionRequest;
import com.talrizo.core.business.config.ServerManager;

public abstract class AdvBaseRequest extends BaseActionRequest {
    /**
     * 使用广告服务地址
     */
    public AdvBaseRequest(Context context) {
        super(context);
        this.setBaseUrl(ServerManager.getInstance().getCurrentServer().getServiceAdv());
    }
}
