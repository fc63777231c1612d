/*
 * Abstract base for SNS service requests built on BaseActionRequest; its constructor sets the base
 * URL to the current server's SNS address.
 */
package com.talrizo.core.action.request;

import android.content.Context;

import com.talrizo.core.base.BaseActionRequest;
import com.talrizo.core.business.config.ServerManager;

public abstract  class SnsBaseAction extends BaseActionRequest {
    public SnsBaseAction(Context context) {
        super(context);
        setBaseUrl(ServerManager.getInstance().getCurrentServer().getServiceSns());
    }
}
