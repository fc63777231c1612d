/*
 * Base class for the video requests below: it points each request at the video service URL of the
 * current server.
 */
package com.talrizo.core.h.video;

import android.content.Context;

import com.talrizo.core.base.BaseActionRequest;
import com.talrizo.core.business.config.ServerManager;

public abstract class BaseVideoAction extends BaseActionRequest {
    public BaseVideoAction(Context context) {
        super(context);
        // The URL is read once, in the constructor, so each request uses whichever server is
        // current at the moment it is created.
        setBaseUrl(ServerManager.getInstance().getCurrentServer().getServiceVideo());
    }
}
