/*
 * Does the same mall base-URL setup as MallActionBase, but on top of BaseActionRequest. Subclasses
 * only add their own parameters and path.
 */
package com.talrizo.core.api.mall;

import android.content.Context;

import com.talrizo.core.base.BaseActionRequest;
import com.talrizo.core.business.config.ServerManager;

public abstract class MallRequest extends BaseActionRequest {
    public MallRequest(Context context) {
        super(context);
        this.setBaseUrl(ServerManager.getInstance().getCurrentServer().getServiceMall());
    }
}
