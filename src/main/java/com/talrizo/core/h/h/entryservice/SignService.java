/*
 * Posts a serial id to /entry/service/sign; the constructor keeps the id, and prepareParams adds
 * it as serial_id, the only param this request sends.
 */
package com.talrizo.core.h.h.entryservice;

import android.content.Context;

import com.talrizo.core.api.mall.MallActionBase;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;

import java.util.Set;

public class SignService  extends MallActionBase {

    String serialId;

    public SignService(Context context, String serialId) {
        super(context);
        this.serialId = serialId;
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {
        ActionRequest.addToParames(params, "serial_id", this.serialId);
    }

    @Override
    public String getSubUrl() {
        return "/entry/service/sign";
    }

}
