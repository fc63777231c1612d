/*
 * Abstract action-request base whose constructor sets the base URL to the info service address of
 * the server that is current at construction time.
 */
package com.talrizo.core.api.media;

import android.content.Context;

import com.talrizo.core.base.BaseActionRequest;
import com.talrizo.core.business.config.ServerManager;

public abstract class InfoBaseAction extends BaseActionRequest {
    public InfoBaseAction(Context context) {
        super(context);

        setBaseUrl(ServerManager.getInstance().getCurrentServer().getServiceInfo());
    }
}
