/*
 * Base for mall requests built on FormRequest. The constructor reads the current server's mall
 * service address once and sets it as the base URL.
 */
package com.talrizo.core.api.mall;

import android.content.Context;

import com.talrizo.core.base.FormRequest;
import com.talrizo.core.business.config.ServerManager;

public abstract class MallActionBase extends FormRequest {
    public MallActionBase(Context context) {
        super(context);
        this.setBaseUrl(ServerManager.getInstance().getCurrentServer().getServiceMall());
    }
}
