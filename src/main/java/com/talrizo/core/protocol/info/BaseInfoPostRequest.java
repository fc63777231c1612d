/*
 * POST base whose base URL is set at construction to the current server's service-info address;
 * prepareRequest keeps it unless it is blank.
 */
package com.talrizo.core.protocol.info;

import android.content.Context;

import com.talrizo.core.business.server.ServerManager;
import com.talrizo.core.network.HttpPostRequest;

public abstract class BaseInfoPostRequest extends HttpPostRequest {

    public BaseInfoPostRequest(Context context) {
        super(context);
        setBaseUrl(ServerManager.getInstance().getCurrentServer().getServiceInfo());
    }

}
