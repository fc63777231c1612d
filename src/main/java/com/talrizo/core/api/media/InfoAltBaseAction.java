/*
 * Abstract form-request base whose constructor points each subclass at the info service address of
 * the server that is current when the request is built.
 */
package com.talrizo.core.api.media;

import android.content.Context;

import com.talrizo.core.base.FormRequest;
import com.talrizo.core.business.config.ServerManager;

public abstract class InfoAltBaseAction extends FormRequest {
    public InfoAltBaseAction(Context context) {
        super(context);

        setBaseUrl(ServerManager.getInstance().getCurrentServer().getServiceInfo());
    }
}
