/*
 * Form-based counterpart of the commerce base: a FormRequest whose constructor points the base URL
 * at the current server's commerce service.
 */
package com.talrizo.core.api.commerce;

import android.content.Context;

import com.talrizo.core.base.FormRequest;
import com.talrizo.core.business.config.ServerManager;

public abstract class EcRequest extends FormRequest {
    /**
     * 使用商城服务地址
     */
    public EcRequest(Context context) {
        super(context);
        this.setBaseUrl(ServerManager.getInstance().getCurrentServer().getServiceEc());
    }
}
