/*
 * Same SNS base-URL setup as SnsBaseAction, but built on FormRequest; subclasses add only a
 * sub-URL and their params.
 */
package com.talrizo.core.action.request;

import android.content.Context;

import com.talrizo.core.base.FormRequest;
import com.talrizo.core.business.config.ServerManager;

public abstract  class SnsPlainAction extends FormRequest {
    public SnsPlainAction(Context context) {
        super(context);
        setBaseUrl(ServerManager.getInstance().getCurrentServer().getServiceSns());
    }
}
